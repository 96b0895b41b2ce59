package telleria.vineandbarrel.drink;

import java.util.List;
import java.util.function.Function;

import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.platform.hooks.PlayerDestroyHook;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Up to four mugs or glasses placed on a block, one per quadrant. The stacks live in
 * {@link PlacedDrinksBlockEntity}; the block state holds each spot's {@link PlacedDrink}.
 */
public class PlacedDrinksBlock extends Block implements EntityBlock, PlayerDestroyHook, SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public static final int SPOTS = 4;
    /**
     * The list index is the spot id used by spotAt, SPOT_ORIGIN and the block entity slots. With
     * seven values each plus WATERLOGGED, this gives 7^4 × 2 = 4802 states.
     */
    public static final List<EnumProperty<PlacedDrink>> SPOT = List.of(
            EnumProperty.create("spot_0", PlacedDrink.class),
            EnumProperty.create("spot_1", PlacedDrink.class),
            EnumProperty.create("spot_2", PlacedDrink.class),
            EnumProperty.create("spot_3", PlacedDrink.class));

    /** Corner of each spot's 4x4 footprint in pixels, indexed by spot id
     * ({@link #spotAt}, bit 0 = east half, bit 1 = south half). */
    public static final int[][] SPOT_ORIGIN = {{2, 2}, {10, 2}, {2, 10}, {10, 10}};

    private static final int MUG_HEIGHT = 5;
    private static final int GLASS_HEIGHT = 6;
    /**
     * This covers all four footprints, 2 to 14 on x and z, at mug height.
     */
    private static final VoxelShape EMPTY_SHAPE =
            Block.box(2.0, 0.0, 2.0, 14.0, MUG_HEIGHT, 14.0);
    private final Function<BlockState, VoxelShape> shapes;

    public PlacedDrinksBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = this.stateDefinition.any().setValue(WATERLOGGED, false);
        for (EnumProperty<PlacedDrink> spot : SPOT) state = state.setValue(spot, PlacedDrink.NONE);
        registerDefaultState(state);
        // Shapes are cached per state, and WATERLOGGED is ignored because it never changes the
        // shape.
        shapes = getShapeForEachState(PlacedDrinksBlock::shapeOf, WATERLOGGED);
    }

    /** Spot under a block-relative horizontal point. */
    public static int spotAt(double localX, double localZ) {
        // A value of exactly 0.5 counts as east or south. For example, (0.7, 0.2) gives 1 + 0 = 1.
        return (localX >= 0.5 ? 1 : 0) + (localZ >= 0.5 ? 2 : 0);
    }

    /** Spot under a hit position in the block at pos. */
    public static int spotAt(BlockPos pos, Vec3 hit) {
        return spotAt(hit.x - pos.getX(), hit.z - pos.getZ());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Held items pass on; an empty hand takes a drink out.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                BlockHitResult hit) {
        // The client only predicts success; the server takes the drink.
        if (!level.isClientSide()) {
            ItemStack taken = takeFrom(level, pos, spotAt(pos, hit.getLocation()));
            if (taken.isEmpty()) return InteractionResult.PASS;
            // If the inventory is full, the drink drops at the player instead.
            if (!player.getInventory().add(taken)) {
                player.drop(taken, false, Prediction.SERVER_ONLY);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Removes the drink from the preferred spot, or from the nearest occupied one. Clears that
     * spot, or removes the block if it was the last drink, and plays the take sound.
     * Returns the removed stack, or an empty stack if there was none.
     */
    public static ItemStack takeFrom(Level level, BlockPos pos, int preferredSpot) {
        if (!(level.getBlockEntity(pos) instanceof PlacedDrinksBlockEntity placed)) return ItemStack.EMPTY;
        int slot = -1;
        // This is the same nearest-first scan as in DrinkPlacing.addTo, but it looks for an
        // occupied spot.
        for (int candidate : nearestFirst(preferredSpot)) {
            if (!placed.getItem(candidate).isEmpty()) { slot = candidate; break; }
        }
        if (slot < 0) return ItemStack.EMPTY;

        ItemStack taken = placed.getItem(slot);
        // Clear the slot before counting, so that count() sees only what remains.
        placed.setItem(slot, ItemStack.EMPTY);
        PlacedDrink kind = PlacedDrink.of(taken);
        if (kind != null && kind.isMug()) {
            level.playSound(null, pos, SoundEvents.DECORATED_POT_HIT, SoundSource.BLOCKS, 0.6f, 1.1f);
        } else {
            level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.6f, 1.3f);
        }
        if (placed.count() == 0) {
            // When the last drink is gone, the whole block is removed, leaving water if
            // waterlogged. Otherwise only this spot's state goes back to NONE.
            level.removeBlock(pos, false);
        } else {
            level.setBlock(pos, level.getBlockState(pos).setValue(SPOT.get(slot), PlacedDrink.NONE), Block.UPDATE_ALL);
        }
        level.gameEvent(null, GameEvent.BLOCK_CHANGE, pos);
        return taken;
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player,
                                       ItemStack toolStack, boolean willHarvest, FluidState fluid) {
        // With more than one drink, breaking knocks out (and spills) only the aimed drink and
        // keeps the block.
        if (level.getBlockEntity(pos) instanceof PlacedDrinksBlockEntity placed && placed.count() > 1) {
            if (!level.isClientSide()) {
                // The break call carries no hit point, so the aimed point comes from casting the
                // player's view ray again within block reach.
                Vec3 aim = player.pick(player.blockInteractionRange(), 1.0f, false).getLocation();
                // Resolve the spot first so the spill shows where takeFrom actually removes the
                // drink.
                int hit = takenSpot(placed, spotAt(pos, aim));
                ItemStack knocked = takeFrom(level, pos, hit);
                spill(level, pos, hit, knocked);
                // Players with infinite materials get no drop.
                if (!knocked.isEmpty() && !player.hasInfiniteMaterials()) {
                    Block.popResource(level, pos, knocked);
                }
            }
            // Returning false keeps the block in place.
            return false;
        }
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PlacedDrinksBlockEntity placed) {
            // Spill what is left; in creative also clear it.
            for (int spot = 0; spot < SPOTS; spot++) {
                ItemStack drink = placed.getItem(spot);
                if (drink.isEmpty()) continue;
                spill(level, pos, spot, drink);
                if (player.hasInfiniteMaterials()) placed.setItem(spot, ItemStack.EMPTY);
            }
        }
        // This replaces the block with its fluid: water if waterlogged, air otherwise.
        return level.setBlock(pos, fluid.createLegacyBlock(),
                level.isClientSide() ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
    }

    /** The spot takeFrom will empty for the aimed one, or the aimed spot if all are empty. */
    private static int takenSpot(PlacedDrinksBlockEntity placed, int aimed) {
        // This must mirror the scan in takeFrom, or the spill would show at a different spot from
        // the drink that was removed.
        for (int slot : nearestFirst(aimed)) if (!placed.getItem(slot).isEmpty()) return slot;
        return aimed;
    }

    /** Splash sound and tinted drip particles at the spot when a full drink is knocked over. */
    private static void spill(Level level, BlockPos pos, int spot, ItemStack contents) {
        PlacedDrink kind = PlacedDrink.of(contents);
        // Only full drinks spill, and only on the server, because the particles are sent from
        // there.
        if (kind == null || !kind.isFull() || !(level instanceof ServerLevel server)) return;
        // This is the centre of the spot's 4x4 footprint. For example, spot 1 at {10, 2} gives x +
        // 0.75 and z + 0.25, with y at the vessel's rim.
        double x = pos.getX() + (SPOT_ORIGIN[spot][0] + 2) / 16.0;
        double y = pos.getY() + (kind.isMug() ? MUG_HEIGHT : GLASS_HEIGHT) / 16.0;
        double z = pos.getZ() + (SPOT_ORIGIN[spot][1] + 2) / 16.0;
        server.playSound(null, x, y, z, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.25f,
                1.6f + server.getRandom().nextFloat() * 0.2f);
        server.sendParticles(ColorParticleOption.create(BarrelRegistry.TAP_DRIP.get(),
                        0xFF000000 | DrinkColors.of(contents)),
                x, y, z, 8, 0.06, 0.02, 0.06, 0.08);
    }

    /** Spots to scan from a starting one: itself, then its two neighbours, then the diagonal.
     * Spot ids are bit fields, so a neighbour differs in one bit and the diagonal in both. */
    static int[] nearestFirst(int spot) {
        // spot must be 0 to 3, or the XORs leave that range. For example, spot 1 gives {1, 0, 3,
        // 2}.
        return new int[]{spot, spot ^ 1, spot ^ 2, spot ^ 3};
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The block below must be able to support something placed at the centre of its top face.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // This keeps the water in a waterlogged block flowing into its neighbours.
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // Only a change below can take away the support.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            // Losing the support removes the drinks, leaving water if waterlogged.
            return state.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.apply(state);
    }

    /** Union of the occupied spots' boxes; with no drinks, a low slab over all four spots. */
    private static VoxelShape shapeOf(BlockState state) {
        VoxelShape shape = Shapes.empty();
        for (int spot = 0; spot < SPOTS; spot++) {
            PlacedDrink drink = state.getValue(SPOT.get(spot));
            if (drink == PlacedDrink.NONE) continue;
            int x = SPOT_ORIGIN[spot][0];
            int z = SPOT_ORIGIN[spot][1];
            int height = drink.isMug() ? MUG_HEIGHT : GLASS_HEIGHT;
            shape = Shapes.or(shape, Block.box(x, 0, z, x + 4, height, z + 4));
        }
        return shape.isEmpty() ? EMPTY_SHAPE : shape.optimize();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) { return false; }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // The first drink resting here.
        if (level.getBlockEntity(pos) instanceof PlacedDrinksBlockEntity placed) {
            for (int spot = 0; spot < SPOTS; spot++) {
                // This returns the lowest-numbered occupied spot, not the aimed one.
                if (!placed.getItem(spot).isEmpty()) return placed.getItem(spot);
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        SPOT.forEach(builder::add);
        builder.add(WATERLOGGED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlacedDrinksBlockEntity(pos, state);
    }
}
