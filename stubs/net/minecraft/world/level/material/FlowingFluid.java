// Stand-in for Minecraft's FlowingFluid: a fluid kind with a source state and flowing states of amount 1..8 (it doesn't spread here).
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class FlowingFluid extends Fluid {
    private final int tickDelay;
    private final boolean source;
    /** The other half of the source/flowing pair (water and flowing water). */
    private FlowingFluid other = this;
    private final FluidState sourceState;
    private final FluidState[] flowing = new FluidState[9];
    private final FluidState[] falling = new FluidState[9];

    protected FlowingFluid(String name, int tickDelay, boolean source) {
        super(name);
        this.tickDelay = tickDelay;
        this.source = source;
        this.sourceState = new FluidState(this, 8, false, true);
        for (int amount = 1; amount <= 8; amount++) {
            flowing[amount] = new FluidState(this, amount, false, false);
            falling[amount] = new FluidState(this, amount, true, false);
        }
    }

    static FlowingFluid pair(FlowingFluid source, FlowingFluid flowing) {
        source.other = flowing;
        flowing.other = source;
        return source;
    }

    public FlowingFluid getSource() {
        return source ? this : other;
    }

    public FlowingFluid getFlowing() {
        return source ? other : this;
    }

    @Override
    public FluidState defaultFluidState() {
        return source ? sourceState : flowing[8];
    }

    /**
     * isFalling is ignored here, while Minecraft sets the source state's falling flag from it.
     */
    public FluidState getSource(boolean isFalling) {
        return getSource().sourceState;
    }

    public FluidState getFlowing(int amount, boolean isFalling) {
        // Amounts are clamped here, so 0 gives amount 1, while Minecraft throws for a level
        // outside 1..8.
        int clamped = Math.max(1, Math.min(8, amount));
        return isFalling ? getFlowing().falling[clamped] : getFlowing().flowing[clamped];
    }

    @Override
    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == this || fluid == other;
    }
}
