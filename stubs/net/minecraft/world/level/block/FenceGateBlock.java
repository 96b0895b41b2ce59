// Stand-in for Minecraft's FenceGateBlock: a gate, OPEN or shut, lowered IN_WALL between walls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty IN_WALL = BlockStateProperties.IN_WALL;

    public FenceGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(OPEN, false).setValue(IN_WALL, false));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline ignores IN_WALL, unlike Minecraft, where a gate set in a wall is drawn
        // lower.
        boolean alongX = state.getValue(FACING).getAxis() == net.minecraft.core.Direction.Axis.X;
        return alongX ? Block.box(6, 0, 0, 10, 16, 16) : Block.box(0, 0, 6, 16, 16, 10);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(OPEN)) return Shapes.empty();
        boolean alongX = state.getValue(FACING).getAxis() == net.minecraft.core.Direction.Axis.X;
        return alongX ? Block.box(6, 0, 0, 10, 24, 16) : Block.box(0, 0, 6, 16, 24, 10);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(OPEN, IN_WALL);
    }
}
