package telleria.vineandbarrel.block;

import java.util.function.Supplier;

import telleria.vineandbarrel.platform.hooks.PlayerDestroyHook;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A climbing crop that grows as a bush at its foot and climbs ropes,
 * trellises and makeshift supports through its rope, trellis and support
 * vine blocks.
 * <p>
 * The {@code support} property records what stands directly above the
 * bush, which decides the foliage look and shape. The {@code trellis}
 * property records a trellis sharing the bush's cell; such a trellis is
 * left behind when the bush goes away.
 */
public class ClimbingBushBlock extends ClimbingCropBlock implements PlayerDestroyHook {
    /**
     * Recomputed from the block above on placement and whenever the upper neighbour changes. It
     * drives the shape when no trellis shares the cell.
     */
    public static final EnumProperty<BushSupport> SUPPORT = EnumProperty.create("support", BushSupport.class);
    /**
     * The {@link BushTrellis trellis} standing in the bush's own cell, if any.
     */
    public static final EnumProperty<BushTrellis> TRELLIS = EnumProperty.create("trellis", BushTrellis.class);

    /** A sapling's hitbox: a thin pillar, half a block high, centred in the cell. */
    private static final VoxelShape SHAPE_SAPLING = Block.column(10.0, 0.0, 8.0);

    /** A growing bush's hitbox. */
    private static final VoxelShape SHAPE_GROWING = Block.column(14.0, 0.0, 16.0);

    /**
     * The shoot stances of a sapling under flat foliage: a low box
     * (x 3..13 × z 5..11 for X, z 3..13 × x 5..11 for Z).
     */
    private static final VoxelShape FOOT_SHOOT_X = Block.box(3, 0, 5, 13, 8, 11);
    private static final VoxelShape FOOT_SHOOT_Z = Block.box(5, 0, 3, 11, 8, 13);
    /** Full-height slabs under the flat foliage. */
    private static final VoxelShape FOOT_PLANES_X = Block.box(0, 0, 5, 16, 16, 11);
    private static final VoxelShape FOOT_PLANES_Z = Block.box(5, 0, 0, 11, 16, 16);
    /** The box of a bush wound around a rope. */
    private static final VoxelShape FOOT_WOUND = Block.column(12.0, 0.0, 16.0);
    /**
     * The cross-bars: X slab (x 0..16 × z 7..9) plus Z slab
     * (z 0..16 × x 7..9).
     */
    private static final VoxelShape FOOT_CROSS = Shapes.or(Block.box(0, 0, 7, 16, 16, 9), Block.box(7, 0, 0, 9, 16, 16));

    private final Supplier<? extends Block> ropeVine;
    private final Supplier<? extends Block> trellisVine;
    private final Supplier<? extends Block> supportVine;

    /**
     * The vines come as suppliers and are resolved on each call, so the blocks need not exist yet
     * when this one is built.
     */
    public ClimbingBushBlock(BlockBehaviour.Properties properties, Supplier<? extends Block> ropeVine, Supplier<? extends Block> trellisVine, Supplier<? extends Block> supportVine, Supplier<? extends Item> produce, ResourceKey<LootTable> harvestLoot) {
        super(properties, produce, harvestLoot);
        this.ropeVine = ropeVine;
        this.trellisVine = trellisVine;
        this.supportVine = supportVine;
        // A new bush starts with nothing above and no trellis in its cell.
        registerDefaultState(defaultBlockState().setValue(SUPPORT, BushSupport.NONE).setValue(TRELLIS, BushTrellis.NONE));
    }

    /** This block is its own bush. */
    @Override
    public ClimbingBushBlock bushBlock() {
        return this;
    }

    // === Vine blocks ===

    Block ropeVineBlock() {
        return ropeVine.get();
    }

    Block trellisVineBlock() {
        return trellisVine.get();
    }

    Block supportVineBlock() {
        return supportVine.get();
    }

    // === Placement and breaking ===

    /**
     * Places the bush with its support taken from the block above.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only the cell above is read, and TRELLIS stays NONE. Only plantedIn sets TRELLIS.
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        return defaultBlockState().setValue(SUPPORT, BushSupport.of(this, above));
    }

    /**
     * A bush planted into a trellis keeps that trellis, along its axis,
     * in its own cell.
     */
    public BlockState plantedIn(BlockState trellis, LevelReader level, BlockPos pos) {
        // The given trellis must carry TrellisBlock.AXIS. Its axis becomes the bush's TRELLIS
        // value.
        return defaultBlockState()
            .setValue(TRELLIS, BushTrellis.of(trellis.getValue(TrellisBlock.AXIS)))
            .setValue(SUPPORT, BushSupport.of(this, level.getBlockState(pos.above())));
    }

    /** The trellis a trellised bush leaves behind; X-aligned when it has none. */
    public BlockState trellisState(BlockState bush) {
        Direction.Axis axis = bush.getValue(TRELLIS).axis();
        // The trellis vine must be a VineOnTrellisBlock, or this cast throws ClassCastException.
        return ((VineOnTrellisBlock) trellisVineBlock()).trellisState(axis == null ? Direction.Axis.X : axis);
    }

    /**
     * Using a trellis on an untrellised bush puts the trellis into its
     * cell; using a makeshift support turns the bush into a support vine
     * of the same age.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only an untrellised bush takes a trellis. A trellised bush skips both item branches and
        // goes to super.
        if (state.getValue(TRELLIS) == BushTrellis.NONE && stack.getItem() instanceof BlockItem item && item.getBlock() instanceof TrellisBlock) {
            // Line up with a trellis right above, else run across the player's view.
            BlockState above = level.getBlockState(pos.above());
            // hasProperty guards getValue on a block lacking AXIS. Turning clockwise puts the
            // panel across the view: a player facing north gets axis X.
            Direction.Axis axis = (above.getBlock() instanceof TrellisBlock || above.is(trellisVineBlock())) && above.hasProperty(TrellisBlock.AXIS)
                ? above.getValue(TrellisBlock.AXIS)
                : player.getDirection().getClockWise().getAxis();
            BlockState withTrellis = state.setValue(TRELLIS, BushTrellis.of(axis));
            // Fails when the added panel would overlap an entity, judged for this player's
            // collision context.
            if (!level.isUnobstructed(withTrellis, pos, CollisionContext.of(player))) {
                return InteractionResult.FAIL;
            }
            // Only the server changes the block and spends the item. The client returns SUCCESS
            // without touching the world.
            if (level instanceof ServerLevel) {
                level.setBlock(pos, withTrellis, Block.UPDATE_ALL);
                SoundType sound = item.getBlock().defaultBlockState().getSoundType();
                // Vanilla placement sound scaling: volume 1.0 and pitch 1.0 play at 1.0 and 0.8.
                level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
                level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, withTrellis));
                player.awardStat(Stats.ITEM_USED.get(item));
                stack.consume(1, player);
            }
            return InteractionResult.SUCCESS;
        }
        // The item's default state is only a first test. The deciding check runs on the
        // neighbour-updated state below.
        if (state.getValue(TRELLIS) == BushTrellis.NONE && stack.getItem() instanceof BlockItem supportItem && VineSupports.isMakeshift(supportItem.getBlock().defaultBlockState())) {
            // A block whose state depends on its neighbours is checked and placed in the form it
            // would take at this position.
            BlockState support = Block.updateFromNeighbourShapes(supportItem.getBlock().defaultBlockState(), level, pos);
            // If the updated form no longer counts as makeshift, nothing is placed and the use
            // falls through to super.
            if (VineSupports.isMakeshift(support)) {
                if (!level.isUnobstructed(support, pos, CollisionContext.of(player))) {
                    return InteractionResult.FAIL;
                }
                if (level instanceof ServerLevel) {
                    // The support vine takes over the bush's AGE, so growth is kept.
                    VineOnSupportBlock.place(level, pos, supportVineBlock().defaultBlockState().setValue(AGE, state.getValue(AGE)), support, true, false);
                    SoundType sound = support.getSoundType();
                    level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
                    // Reads the cell back, since place decides the final state.
                    level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, level.getBlockState(pos)));
                    player.awardStat(Stats.ITEM_USED.get(supportItem));
                    stack.consume(1, player);
                }
                return InteractionResult.SUCCESS;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * Breaking a trellised bush leaves its trellis standing in the cell.
     * Untrellised cells break normally.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid) {
        // An untrellised cell becomes the fluid's block, which is air when there is none. A
        // trellised cell keeps its trellis in place of the fluid's block.
        BlockState left = state.getValue(TRELLIS) == BushTrellis.NONE ? fluid.createLegacyBlock() : trellisState(state);
        // Same flags as a default break: an immediate redraw on the client, a normal update on the
        // server.
        return level.setBlock(pos, left, level.isClientSide() ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
    }

    /**
     * When a trellised bush is removed other than by a piston, its trellis
     * is put back into an empty or burning cell, waterlogged into a water
     * source, or dropped as an item when another fluid took the cell.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // A piston move carries the whole state, TRELLIS included, so nothing is restored here.
        if (state.getValue(TRELLIS) == BushTrellis.NONE || movedByPiston) return;
        // The cell has already changed, so this shows what replaced the bush.
        BlockState now = level.getBlockState(pos);
        FluidState fluid = now.getFluidState();
        if (now.isAir() || now.is(BlockTags.FIRE)) {
            // Nothing else holds the cell: the trellis stays.
            level.setBlock(pos, trellisState(state), Block.UPDATE_ALL);
        } else if (now.getBlock() instanceof LiquidBlock && fluid.is(FluidTags.WATER) && fluid.isSource()) {
            // A water source keeps the trellis, waterlogged.
            level.setBlock(pos, trellisState(state).setValue(TrellisBlock.WATERLOGGED, true), Block.UPDATE_ALL);
        } else if (!fluid.isEmpty()) {
            // Flowing water and other fluids drop the trellis as an item. A non-fluid block in the
            // cell gets no trellis at all.
            Block.popResource(level, pos, new ItemStack(trellisState(state).getBlock()));
        }
    }

    // === Updates and rotation ===

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // An unsupported bush keeps its state for now. The scheduled tick removes it.
        if (!state.canSurvive(level, pos)) {
            ticks.scheduleTick(pos, this, 1); // Pop off next tick, not mid-update.
            return state;
        }
        BlockState updated = super.updateShape(state, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random);
        // Skips the support update when super has already swapped the block out.
        if (directionToNeighbour == Direction.UP && updated.is(this)) {
            return updated.setValue(SUPPORT, BushSupport.of(this, neighbourState));
        }
        return updated;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Survival is checked again, since support may be back by the time the tick runs. Drops
        // are spawned.
        if (!state.canSurvive(level, pos)) level.destroyBlock(pos, true); // Destroy => "pop".
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // NONE and a half turn leave both axes as they were. Only quarter turns swap X and Z.
        if (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90) return state;
        BlockState turned = state.setValue(SUPPORT, switch (state.getValue(SUPPORT)) {
            case TRELLIS_X -> BushSupport.TRELLIS_Z;
            case TRELLIS_Z -> BushSupport.TRELLIS_X;
            case FACES_X -> BushSupport.FACES_Z;
            case FACES_Z -> BushSupport.FACES_X;
            // These looks are the same from every side.
            case NONE, ROPE, CROSS -> state.getValue(SUPPORT);
        });
        return turned.setValue(TRELLIS, switch (turned.getValue(TRELLIS)) {
            case X -> BushTrellis.Z;
            case Z -> BushTrellis.X;
            case NONE -> BushTrellis.NONE;
        });
    }

    // === Shapes ===

    /**
     * The outline follows the foliage look for the bush's age and support,
     * plus the trellis panel when the cell holds a trellis.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Age 0 always gives a small sapling or shoot box. Age 3 gives a full cube only for a
        // plain bush with no planes, rope or cross.
        int age = state.getValue(AGE);
        /* Flat foliage follows the bush's own trellis, else the support
         * above it. */
        Direction.Axis trellis = state.getValue(TRELLIS).axis();
        // The cell's own trellis wins over the support above: a Z trellis under an X support gives
        // Z planes.
        Direction.Axis planes = trellis != null ? trellis : switch (state.getValue(SUPPORT)) {
            case TRELLIS_X, FACES_X -> Direction.Axis.X;
            case TRELLIS_Z, FACES_Z -> Direction.Axis.Z;
            case NONE, ROPE, CROSS -> null;
        };
        VoxelShape bush = planes != null
            ? (planes == Direction.Axis.X
                ? (age == 0 ? FOOT_SHOOT_X : FOOT_PLANES_X) : (age == 0 ? FOOT_SHOOT_Z : FOOT_PLANES_Z))
            : (state.getValue(SUPPORT) == BushSupport.ROPE
                ? (age == 0 ? SHAPE_SAPLING : FOOT_WOUND)
                : (state.getValue(SUPPORT) == BushSupport.CROSS
                    ? (age == 0 ? SHAPE_SAPLING : FOOT_CROSS)
                    : switch (age) {
                        case 0 -> SHAPE_SAPLING;
                        case MAX_AGE -> Shapes.block();
                        default -> SHAPE_GROWING;
                    }));
        // The panel is added at every age, so the trellis can always be targeted.
        return trellis == null
            ? bush
            : Shapes.or(bush, TrellisBlock.panel(trellis));
    }

    /** A trellised bush collides like its trellis panel. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction.Axis trellis = state.getValue(TRELLIS).axis();
        // An untrellised bush keeps the crop's collision from super.
        return trellis != null ? TrellisBlock.panel(trellis) : super.getCollisionShape(state, level, pos, context);
    }

    /** A trellised bush is never pathfindable. */
    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // The panel blocks movement, so mobs must route around it.
        return state.getValue(TRELLIS) == BushTrellis.NONE && super.isPathfindable(state, type);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // super adds the inherited properties first. These two are added alongside them.
        builder.add(SUPPORT, TRELLIS);
    }

}
