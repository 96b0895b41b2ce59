// Stand-in for Minecraft's FluidState: a fluid kind with its amount, source flag and the block it stands as.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean falling;
    private final boolean source;

    FluidState(Fluid fluid, int amount, boolean falling, boolean source) {
        this.fluid = fluid;
        this.amount = amount;
        this.falling = falling;
        this.source = source;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isFalling() {
        return falling;
    }

    public float getOwnHeight() {
        return getAmount() / 9.0F;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean isSourceOfType(Fluid other) {
        return source && fluid == other;
    }

    /** The block this fluid stands as on its own: air, or water/lava with its level. */
    public BlockState createLegacyBlock() {
        if (isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState block = Fluids.LAVA.isSame(fluid) ? Blocks.LAVA.defaultBlockState() : Blocks.WATER.defaultBlockState();
        // A falling state always gets level 8 in this stub. Minecraft adds 8 to the flowing level
        // (8 - amount), so falling water of amount 3 is level 13 there.
        int level = source ? 0 : falling ? 8 : 8 - amount;
        return block.setValue(LiquidBlock.LEVEL, level);
    }

    @Override
    public String toString() {
        return fluid + (source ? "[source]" : "[amount=" + amount + (falling ? ",falling" : "") + "]");
    }
}
