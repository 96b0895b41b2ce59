// Stand-in for Minecraft's LayeredCauldronBlock: a cauldron holding 1..3 levels of water or powder snow.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends AbstractCauldronBlock {
    public static final int MIN_FILL_LEVEL = 1;
    public static final int MAX_FILL_LEVEL = 3;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_CAULDRON;

    LayeredCauldronBlock(BlockBehaviour.Properties properties, Supplier<CauldronInteraction.Dispatcher> interactions) {
        super(properties, interactions);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, MIN_FILL_LEVEL));
    }

    @Override
    public boolean isFull(BlockState state) {
        return state.getValue(LEVEL) == MAX_FILL_LEVEL;
    }

    @Override
    protected double getContentHeight(BlockState state) {
        return (6.0 + state.getValue(LEVEL) * 3.0) / 16.0;
    }

    /** One level less, or an empty cauldron from the last level. */
    public static void lowerFillLevel(BlockState state, Level level, BlockPos pos) {
        int lower = state.getValue(LEVEL) - 1;
        // Sends no block-change game event, unlike Minecraft, whose lowerFillLevel emits one after
        // setting the block.
        level.setBlockAndUpdate(pos, lower == 0 ? Blocks.CAULDRON.defaultBlockState() : state.setValue(LEVEL, lower));
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return state.getValue(LEVEL);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
