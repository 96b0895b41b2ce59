// Stand-in for Minecraft's WallBlock: a post (UP) with LOW sides towards walls, bars, gates in line and sturdy faces.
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final EnumProperty<WallSide> EAST = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> NORTH = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> SOUTH = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST = BlockStateProperties.WEST_WALL;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(UP, true).setValue(NORTH, WallSide.NONE)
                .setValue(EAST, WallSide.NONE).setValue(SOUTH, WallSide.NONE).setValue(WEST, WallSide.NONE)
                .setValue(WATERLOGGED, false));
    }

    private static EnumProperty<WallSide> side(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("No side property for " + direction);
        };
    }

    private static boolean connectsTo(BlockState neighbour, boolean sturdyFace, Direction direction) {
        if (neighbour.getBlock() instanceof FenceGateBlock) {
            return neighbour.getValue(FenceGateBlock.FACING).getAxis() != direction.getAxis();
        }
        // Any sturdy face connects here; the game's WallBlock leaves out some blocks even when
        // their face is sturdy.
        return neighbour.getBlock() instanceof WallBlock || neighbour.getBlock() instanceof IronBarsBlock || sturdyFace;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return Block.updateFromNeighbourShapes(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Sides here are only ever NONE or LOW, and updates from above or below change nothing;
        // the game's WallBlock also uses TALL sides and looks at the block above when deciding UP.
        if (!directionToNeighbour.getAxis().isHorizontal()) return state;
        boolean sturdy = neighbourState.isFaceSturdy(level, neighbourPos, directionToNeighbour.getOpposite());
        BlockState result = state.setValue(side(directionToNeighbour),
                connectsTo(neighbourState, sturdy, directionToNeighbour) ? WallSide.LOW : WallSide.NONE);
        boolean northSouth = result.getValue(NORTH) != WallSide.NONE && result.getValue(SOUTH) != WallSide.NONE;
        boolean eastWest = result.getValue(EAST) != WallSide.NONE && result.getValue(WEST) != WallSide.NONE;
        boolean straight = northSouth != eastWest
                && (northSouth ? result.getValue(EAST) == WallSide.NONE && result.getValue(WEST) == WallSide.NONE
                        : result.getValue(NORTH) == WallSide.NONE && result.getValue(SOUTH) == WallSide.NONE);
        return result.setValue(UP, !straight);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getValue(UP) ? Block.column(8, 0, 16) : Shapes.empty();
        if (state.getValue(NORTH) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 0, 11, 14, 8));
        if (state.getValue(SOUTH) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 8, 11, 14, 16));
        if (state.getValue(WEST) != WallSide.NONE) shape = Shapes.or(shape, Block.box(0, 0, 5, 8, 14, 11));
        if (state.getValue(EAST) != WallSide.NONE) shape = Shapes.or(shape, Block.box(8, 0, 5, 16, 14, 11));
        return shape.isEmpty() ? Block.column(8, 0, 16) : shape;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH, EAST, SOUTH, WEST, WATERLOGGED);
    }
}
