// Stand-in for Minecraft's CrossCollisionBlock: a post with arms to the four sides it connects to (fences, bars, panes).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CrossCollisionBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final double postWidth;
    private final double armWidth;
    private final double height;

    protected CrossCollisionBlock(double postWidth, double armWidth, double height, BlockBehaviour.Properties properties) {
        super(properties);
        this.postWidth = postWidth;
        this.armWidth = armWidth;
        this.height = height;
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    public static BooleanProperty property(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("No side property for " + direction);
        };
    }

    /** Whether this block reaches towards {@code neighbour} on {@code direction}. */
    protected abstract boolean connectsTo(BlockState neighbour, boolean sturdyFace, Direction direction);

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement sets only the side connections, so WATERLOGGED stays false even in water,
        // unlike Minecraft, which takes it from the fluid at the clicked position.
        return Block.updateFromNeighbourShapes(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // No water tick is scheduled for a waterlogged block here, unlike Minecraft, which
        // schedules one on every shape update.
        if (!directionToNeighbour.getAxis().isHorizontal()) return state;
        boolean sturdy = neighbourState.isFaceSturdy(level, neighbourPos, directionToNeighbour.getOpposite());
        return state.setValue(property(directionToNeighbour), connectsTo(neighbourState, sturdy, directionToNeighbour));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double lo = 8 - armWidth / 2;
        double hi = 8 + armWidth / 2;
        VoxelShape shape = Block.column(postWidth, 0, height);
        if (state.getValue(NORTH)) shape = Shapes.or(shape, Block.box(lo, 0, 0, hi, height, 8));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, Block.box(lo, 0, 8, hi, height, 16));
        if (state.getValue(WEST)) shape = Shapes.or(shape, Block.box(0, 0, lo, 8, height, hi));
        if (state.getValue(EAST)) shape = Shapes.or(shape, Block.box(8, 0, lo, 16, height, hi));
        return shape;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState result = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            result = result.setValue(property(rotation.rotate(direction)), state.getValue(property(direction)));
        }
        return result;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, WATERLOGGED);
    }
}
