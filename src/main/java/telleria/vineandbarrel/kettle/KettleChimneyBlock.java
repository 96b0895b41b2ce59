/*
 * Defines a copper chimney piece stacked above a kettle multiblock. Each piece records in THROUGH
 * how many blocks lie between it and its foot, and it survives only while that foot is a piece of
 * the same size and facing, or an extended kettle part with a chimney of its size; a change below
 * schedules a tick that breaks a piece that no longer stands. TOP and RISING are recomputed by
 * linked from the piece standing on it when the block above changes. Removing a piece relinks or
 * retracts its foot and schedules checks for pieces above it across a gap. Using a copper ingot
 * finds the kettle below and asks KettleMultiblock to extend the chimney.
 */
package telleria.vineandbarrel.kettle;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class KettleChimneyBlock extends Block {
    /**
     * Bounds the downward walk in kettleUnder to MAX + 1 steps.
     */
    public static final int MAX = 8;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Matched against KettleMultiblock.chimneyOf of a kettle foot and used to pick the collision
     * shape.
     */
    public static final IntegerProperty SIZE = IntegerProperty.create("size", 1, 3);
    public static final BooleanProperty TOP = BooleanProperty.create("top");
    public static final BooleanProperty FLASHING = BooleanProperty.create("flashing");
    /** The most blocks a piece may leave between itself and the block it
     * stands on. */
    public static final int MAX_THROUGH = 2;
    /**
     * The foot lies THROUGH + 1 blocks below, so a value of 2 puts it three blocks down.
     */
    public static final IntegerProperty THROUGH = IntegerProperty.create("through", 0, MAX_THROUGH);
    /** Set when the piece standing on this one spans {@link #MAX_THROUGH}
     * blocks. */
    public static final BooleanProperty RISING = BooleanProperty.create("rising");

    private final WeatheringCopper.WeatherState weatherState;
    private final boolean waxed;

    public KettleChimneyBlock(
        WeatheringCopper.WeatherState weatherState,
        boolean waxed,
        BlockBehaviour.Properties properties
    ) {
        super(properties);
        this.weatherState = weatherState;
        this.waxed = waxed;
        // A new piece starts facing north, size 1, as the top of its stack, with no gap below and
        // nothing rising above it.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(SIZE, 1)
            .setValue(TOP, true)
            .setValue(FLASHING, false)
            .setValue(THROUGH, 0)
            .setValue(RISING, false));
    }

    public WeatheringCopper.WeatherState getWeatherState() {
        return this.weatherState;
    }

    public boolean isWaxed() {
        return this.waxed;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SIZE, TOP, FLASHING, THROUGH, RISING);
    }

    @Override
    public MutableComponent getName() {
        // The display name is taken from the block KettleRegistry.singleOf returns for this one.
        return KettleRegistry.singleOf(this).getName();
    }

    /** True when at least two horizontal neighbours show a sturdy face toward {@code pos}. */
    public static boolean inRoof(final BlockGetter level, final BlockPos pos) {
        // Counts the four horizontal neighbours whose face toward pos is sturdy; two or more count
        // as being in a roof.
        int walls = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(direction);
            if (level.getBlockState(next).isFaceSturdy(level, next, direction.getOpposite())) {
                walls++;
            }
        }
        return walls >= 2;
    }

    /** Using a copper ingot on a piece extends the chimney of the kettle below. */
    @Override
    protected InteractionResult useItemOn(
        final ItemStack item,
        final BlockState state,
        final Level level,
        final BlockPos pos,
        final Player player,
        final InteractionHand hand,
        final BlockHitResult hitResult
    ) {
        // Other items fall through to the empty-hand interaction.
        if (!item.is(Items.COPPER_INGOT)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        // kettleUnder walks down the pieces to the first non-piece block; a null kettle there, or
        // a refused extension, leaves the item unused.
        KettleMultiblock.Kettle kettle = KettleMultiblock.kettleAt(level, kettleUnder(level, pos));
        if (kettle == null || !KettleMultiblock.extendChimney(level, kettle, player)) {
            return InteractionResult.PASS;
        }

        // The ingot is taken only on the server, while both sides report success.
        if (!level.isClientSide()) {
            item.consume(1, player);
        }

        return InteractionResult.SUCCESS;
    }

    /** The position this piece stands on, {@code through + 1} blocks below it. */
    public static BlockPos foot(final BlockState state, final BlockPos pos) {
        // A piece at y 70 with THROUGH 1 has its foot at y 68.
        return pos.below(state.getValue(THROUGH) + 1);
    }

    private static boolean standsOn(final BlockState state, final BlockState foot) {
        // A piece on a piece needs matching size and facing; any other foot must be an extended
        // kettle part whose chimney size equals this piece's.
        if (foot.getBlock() instanceof KettleChimneyBlock) {
            // Pieces stack on pieces of the same size and facing
            return foot.getValue(SIZE).equals(state.getValue(SIZE))
                && foot.getValue(FACING) == state.getValue(FACING);
        }
        // Otherwise the foot must be an extended kettle part with a chimney of this size
        return KettleMultiblock.chimneyOf(foot) == state.getValue(SIZE) && KettleMultiblock.isExtended(foot);
    }

    /** The piece standing on {@code foot}, if any. */
    @Nullable
    public static BlockPos pieceOn(final BlockGetter level, final BlockPos foot) {
        // Scans the three positions one to three blocks above the foot; a piece counts only if its
        // THROUGH equals its distance minus one, so it points back at this foot, and the lowest
        // match wins.
        BlockState under = level.getBlockState(foot);
        for (int through = 0; through <= MAX_THROUGH; through++) {
            BlockPos pos = foot.above(through + 1);
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof KettleChimneyBlock && state.getValue(THROUGH) == through && standsOn(state, under)) {
                return pos;
            }
        }
        return null;
    }

    /** Follows the pieces down from {@code pos} and returns the first position
     *  below them that holds no piece. */
    public static BlockPos kettleUnder(final BlockGetter level, final BlockPos pos) {
        BlockPos cursor = pos;
        BlockState state = level.getBlockState(cursor);
        // A position that is not a piece is returned unchanged; after MAX + 1 steps the cursor is
        // returned as is, even if it still holds a piece.
        for (int i = 0; i <= MAX && state.getBlock() instanceof KettleChimneyBlock; i++) {
            cursor = foot(state, cursor);
            state = level.getBlockState(cursor);
        }
        return cursor;
    }

    /** {@code state} with TOP and RISING set from the piece standing on it. */
    public static BlockState linked(final BlockGetter level, final BlockPos pos, final BlockState state) {
        BlockPos above = pieceOn(level, pos);
        // RISING is set only when the piece above sits across the widest allowed gap.
        boolean rising = above != null && level.getBlockState(above).getValue(THROUGH) == MAX_THROUGH;
        return state.setValue(TOP, above == null).setValue(RISING, rising);
    }

    /** Schedules a survival check for pieces standing on {@code pos} across a gap. */
    public static void checkPiecesAbove(final Level level, final BlockPos pos) {
        // A piece directly above (THROUGH 0) is a neighbour and gets the usual update through
        // updateShape; pieces across a gap are not adjacent, so each gets a one-tick check
        // instead.
        for (int through = 1; through <= MAX_THROUGH; through++) {
            BlockPos above = pos.above(through + 1);
            BlockState state = level.getBlockState(above);
            if (state.getBlock() instanceof KettleChimneyBlock && state.getValue(THROUGH) == through) {
                level.scheduleTick(above, state.getBlock(), 1);
            }
        }
    }

    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // The test looks at the foot, which may be up to three blocks below, not only the block
        // directly beneath.
        return standsOn(state, level.getBlockState(foot(state, pos)));
    }

    @Override
    protected BlockState updateShape(
        final BlockState state,
        final LevelReader level,
        final ScheduledTickAccess scheduledTickAccess,
        final BlockPos pos,
        final Direction directionToNeighbour,
        final BlockPos neighbourPos,
        final BlockState neighbourState,
        final RandomSource random
    ) {
        // The survival check is deferred by one tick instead of removing the block during the
        // shape update.
        if (directionToNeighbour == Direction.DOWN && !state.canSurvive(level, pos)) {
            scheduledTickAccess.scheduleTick(pos, this, 1);
        }

        // What stands above decides TOP and RISING
        if (directionToNeighbour == Direction.UP) {
            return linked(level, pos, state);
        }

        return state;
    }

    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        if (!state.canSurvive(level, pos)) {
            // Destroys with drops, so the piece yields its copper ingot.
            level.destroyBlock(pos, true);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(
        final BlockState state,
        final ServerLevel level,
        final BlockPos pos,
        final boolean movedByPiston
    ) {
        // While the multiblock is converting, the block below is left alone
        if (!KettleMultiblock.isConverting()) {
            // The foot, not the adjacent block, is relinked, since a gapped piece stands on a
            // block further down.
            BlockPos foot = foot(state, pos);
            BlockState below = level.getBlockState(foot);
            if (below.getBlock() instanceof KettleChimneyBlock) {
                BlockState linked = linked(level, foot, below);
                // Writing only when the state changed avoids a needless block update.
                if (linked != below) {
                    level.setBlock(foot, linked, Block.UPDATE_ALL);
                }
            } else if (KettleMultiblock.isExtended(below) && pieceOn(level, foot) == null) {
                // No piece stands on the kettle part any more
                level.setBlock(foot, KettleMultiblock.withExtended(below, false), Block.UPDATE_ALL);
            }
        }
        // Runs even while converting, so pieces left over a gap are still checked.
        checkPiecesAbove(level, pos);

        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    protected List<ItemStack> getDrops(final BlockState state, final LootParams.Builder params) {
        // One copper ingot drops whatever the piece's size or state.
        return List.of(new ItemStack(Items.COPPER_INGOT));
    }

    @Override
    protected ItemStack getCloneItemStack(
        final LevelReader level,
        final BlockPos pos,
        final BlockState state,
        final boolean includeData
    ) {
        return new ItemStack(Items.COPPER_INGOT);
    }

    protected VoxelShape getShape(
        final BlockState state,
        final BlockGetter level,
        final BlockPos pos,
        final CollisionContext context
    ) {
        int size = state.getValue(SIZE);
        // Units are sixteenths of a block: if chimneyHalfWidth gave 3, the width would be 3.5 and
        // a centred piece would span 4.5 to 11.5.
        double width = KettleGeometry.chimneyHalfWidth(size) + 0.5;
        double height = 16.0;
        double centerX = 8.0;
        double centerZ = 8.0;

        if (size == 2) {
            // Size 2 pieces are centred on the block corner toward the facing's diagonal
            BlockPos diagonal = KettlePart.offset(state.getValue(FACING), 1, 0, 1);
            // For size 2 the centre moves to a block corner, and the clamping below keeps only the
            // quarter of the square inside this block.
            centerX = diagonal.getX() > 0 ? 16.0 : 0.0;
            centerZ = diagonal.getZ() > 0 ? 16.0 : 0.0;
        }

        double minX = Math.max(0.0, centerX - width);
        double maxX = Math.min(16.0, centerX + width);
        double minZ = Math.max(0.0, centerZ - width);
        double maxZ = Math.min(16.0, centerZ + width);
        // Empty when clamping to the block leaves no area
        return maxX > minX && maxZ > minZ ? Block.box(minX, 0.0, minZ, maxX, height, maxZ) : Shapes.empty();
    }

    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // FACING is the only property that rotation or mirroring changes.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
