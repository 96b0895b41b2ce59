/*
 * A lattice block with two state properties: its horizontal axis, and whether it holds water. On
 * placement the axis comes from the lattice below through TrellisFrame, or else from the player's
 * facing, and water comes from the fluid already in the cell. The panel for the axis serves as
 * both outline and collision. VineOnTrellisBlock reuses AXIS, panel() and turned(), so changes to
 * them reach the vine as well.
 */
package telleria.vineandbarrel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A free-standing wooden lattice that vines climb. It runs along X or Z, lines up with a lattice
 * below it, and can hold water.
 */
public class TrellisBlock extends Block implements SimpleWaterloggedBlock {
    /** The lattice's direction; vines on a trellis carry the same property. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** The lattice: a full-size panel 2 pixels thick through the middle of the cell. */
    private static final VoxelShape PANEL_X = Block.box(0, 0, 7, 16, 16, 9);
    /**
     * PANEL_X spans the full X length and is 2 pixels thick in Z, from 7 to 9; PANEL_Z is the same
     * panel turned to span Z.
     */
    private static final VoxelShape PANEL_Z = Block.box(7, 0, 0, 9, 16, 16);

    public TrellisBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New trellises start along X and dry; getStateForPlacement overrides both.
        registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X).setValue(WATERLOGGED, false));
    }

    /** The lattice panel along an axis, the outline and collision of a trellis. */
    public static VoxelShape panel(Direction.Axis axis) {
        // Any axis other than Z gives the X panel.
        return axis == Direction.Axis.Z ? PANEL_Z : PANEL_X;
    }

    /**
     * Lines up with a lattice below (a trellis, a vine on one or a bush holding one); otherwise it
     * runs across the player's view.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // latticeAxis gives null when the block below holds no lattice, which selects the fallback
        // on the next line.
        Direction.Axis below = TrellisFrame.latticeAxis(context.getLevel().getBlockState(context.getClickedPos().below()));
        // Example: a player facing north has east as the clockwise direction, so the trellis runs
        // along X, across the player's view.
        Direction.Axis axis = below != null ? below : context.getHorizontalDirection().getClockWise().getAxis();
        // Only a water source counts: flowing water is a different fluid type, so it leaves the
        // trellis dry.
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return defaultBlockState().setValue(AXIS, axis).setValue(WATERLOGGED, water);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Keeps held water flowing into its neighbours.
        if (state.getValue(WATERLOGGED)) {
            // Scheduled at water's own delay on every neighbour change, so spreading keeps the
            // usual water timing.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged trellis reports a still water source; otherwise the parent's fluid state.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return panel(state.getValue(AXIS));
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never treat the trellis as passable, even though its panel leaves most of the cell
        // open.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return turned(state, rotation);
    }

    /** A state with {@link #AXIS} turned: only quarter turns swap the axis. */
    static BlockState turned(BlockState state, Rotation rotation) {
        // Half turns and no turn keep the axis, since a lattice along X still runs along X after
        // 180 degrees.
        if (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90) {
            // Works on any state that has AXIS, which is why VineOnTrellisBlock calls it too.
            return state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or setting them in the constructor would throw.
        builder.add(AXIS, WATERLOGGED);
    }
}
