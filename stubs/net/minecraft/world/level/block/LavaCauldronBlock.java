// Stand-in for Minecraft's LavaCauldronBlock: a cauldron full of lava.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * There is no entityInside override, whereas Minecraft's lava cauldron sets entities inside it on
 * fire.
 */
public class LavaCauldronBlock extends AbstractCauldronBlock {
    LavaCauldronBlock(BlockBehaviour.Properties properties, Supplier<CauldronInteraction.Dispatcher> interactions) {
        super(properties, interactions);
    }

    @Override
    public boolean isFull(BlockState state) {
        return true;
    }

    @Override
    protected double getContentHeight(BlockState state) {
        return 0.9375;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 3;
    }
}
