/*
 * Runs a horizontal barrel block whose block state holds facing, bung, side links, stacking, a
 * tapping flag and a fill level, while its block entity holds the brew. Placement and neighbour
 * changes recompute the stacking and side-link flags through withConnections. A right-click with
 * an item is first sorted by useFor on both sides; then only the server calls the block entity's
 * tap, pour or takeBack, swaps the held item and emits a game event, or shows an action-bar hint.
 * The ticker sends the client to clientTick for bubbles, sound and drips, and sends the server to
 * AgingBarrelBlockEntity.serverTick.
 */
package telleria.vineandbarrel.barrel;

import telleria.vineandbarrel.advancement.VBAdvancements;
import telleria.vineandbarrel.drink.DrinkColors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Barrel block that links sideways to matching neighbours, stacks on other barrels and reports the
 * block entity's comparator signal.
 */
public class AgingBarrelBlock extends Block implements EntityBlock {

    /**
     * Front face of the barrel; only the four horizontal directions are allowed.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BungState> BUNG = EnumProperty.create("bung", BungState.class);
    /**
     * True when the neighbour on the counter-clockwise side of FACING is a joined barrel.
     */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    /**
     * True when the neighbour on the clockwise side of FACING is a joined barrel.
     */
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");

    /**
     * True whenever the block directly below is any AgingBarrelBlock.
     */
    public static final BooleanProperty STACKED = BooleanProperty.create("stacked");

    /**
     * Set to false again by tick; this class never sets it to true.
     */
    public static final BooleanProperty TAPPING = BooleanProperty.create("tapping");

    /**
     * Ranges from 0 up to AgingBarrelBlockEntity.CAPACITY inclusive.
     */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, AgingBarrelBlockEntity.CAPACITY);

    /**
     * Stepped cask body whose long axis runs along Z from 1 to 15 pixels; three overlapping boxes
     * round off its cross-section.
     */
    private static final VoxelShape CASK_Z = Shapes.or(
            Block.box(4, 2, 1, 12, 15, 15),
            Block.box(2, 3, 1, 14, 14, 15),
            Block.box(1, 5, 1, 15, 12, 15));

    /**
     * Same cask as CASK_Z turned so that its long axis runs along X.
     */
    private static final VoxelShape CASK_X = Shapes.or(
            Block.box(1, 2, 4, 15, 15, 12),
            Block.box(1, 3, 2, 15, 14, 14),
            Block.box(1, 5, 1, 15, 12, 15));

    /**
     * Two rails, each 3 pixels tall, cross under a Z-axis cask at z 2 to 4 and z 12 to 14.
     */
    private static final VoxelShape CRADLE_Z = Shapes.or(
            Block.box(1, 0, 2, 15, 3, 4),
            Block.box(1, 0, 12, 15, 3, 14));

    private static final VoxelShape CRADLE_X = Shapes.or(
            Block.box(2, 0, 1, 4, 3, 15),
            Block.box(12, 0, 1, 14, 3, 15));

    // Chocks bearing a stacked cask.
    private static final VoxelShape CHOCKS = Shapes.or(
            Block.box(4.0, 0, 4.0, 5.5, 2.5, 5.5),
            Block.box(10.5, 0, 4.0, 12.0, 2.5, 5.5),
            Block.box(4.0, 0, 10.5, 5.5, 2.5, 12.0),
            Block.box(10.5, 0, 10.5, 12.0, 2.5, 12.0));

    /**
     * Full outline of an unstacked barrel: cask plus cradle, one shape per axis.
     */
    private static final VoxelShape SHAPE_Z = Shapes.or(CASK_Z, CRADLE_Z);
    private static final VoxelShape SHAPE_X = Shapes.or(CASK_X, CRADLE_X);

    // A stacked cask rests on chocks instead of a cradle.
    private static final VoxelShape STACKED_Z = Shapes.or(CASK_Z, CHOCKS);
    private static final VoxelShape STACKED_X = Shapes.or(CASK_X, CHOCKS);

    /**
     * The default is a north-facing, corked, empty barrel with no links and no stacking.
     */
    public AgingBarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(BUNG, BungState.CORK)
                .setValue(LEFT, false).setValue(RIGHT, false).setValue(STACKED, false)
                .setValue(TAPPING, false).setValue(FILL, 0));
    }

    /**
     * The mirror's rotation for the current facing is applied first; the rotate override only
     * turns FACING, so the link flags are then copied crosswise from the unmirrored state.
     */
    @Override protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring swaps the left and right connections.
        var mirrored = state.rotate(mirror.getRotation(state.getValue(FACING)));
        return mirror == Mirror.NONE ? mirrored
                : mirrored.setValue(LEFT, state.getValue(RIGHT)).setValue(RIGHT, state.getValue(LEFT));
    }


    /**
     * Faces the placer: a player looking north gets a barrel with FACING south, so its front
     * points back at them.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        var state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        return withConnections(state, context.getLevel(), context.getClickedPos());
    }

    /**
     * Every side except UP recomputes the state, so placing or breaking a barrel below flips
     * STACKED and can cut or restore side links.
     */
    @Override protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                               BlockPos pos, Direction direction, BlockPos neighborPos,
                                               BlockState neighborState, RandomSource random) {
        // Changes above do not affect stacking or side connections.
        return direction == Direction.UP ? state : withConnections(state, level, pos);
    }

    /**
     * Left is the counter-clockwise neighbour and right the clockwise one; for FACING north, LEFT
     * checks the west block and RIGHT checks the east block.
     */
    public static BlockState withConnections(BlockState state, LevelReader level, BlockPos pos) {
        var dir = state.getValue(FACING);
        boolean stacked = level.getBlockState(pos.below()).getBlock() instanceof AgingBarrelBlock;
        return state
                .setValue(STACKED, stacked)
                // Stacked barrels never join sideways.
                .setValue(LEFT,  joins(level.getBlockState(pos.relative(dir.getCounterClockWise())), dir, stacked))
                .setValue(RIGHT, joins(level.getBlockState(pos.relative(dir.getClockWise())), dir, stacked));
    }

    // Joins an unstacked barrel facing the same way, unless this one is stacked.
    private static boolean joins(BlockState side, Direction facing, boolean stacked) {
        // The neighbour's own STACKED flag is checked too, so a stacked barrel beside an unstacked
        // one links on neither side.
        return !stacked
                && side.getBlock() instanceof AgingBarrelBlock
                && side.getValue(FACING) == facing
                && !side.getValue(STACKED);
    }

    /**
     * Only the axis of FACING matters, so north and south share the Z shapes, and east and west
     * share the X shapes.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean alongZ = state.getValue(FACING).getAxis() == Direction.Axis.Z;
        if (state.getValue(STACKED)) return alongZ ? STACKED_Z : STACKED_X;
        return alongZ ? SHAPE_Z : SHAPE_X;
    }

    @Override protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override protected boolean isPathfindable(BlockState state, PathComputationType type) { return false; }

    // Facing is the front face; rotate it.
    @Override protected BlockState rotate(BlockState state, Rotation rotation) {
        // LEFT and RIGHT are relative to FACING, so they stay correct after a rotation and need no
        // change.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used in the default state must be registered here, or setValue on it
        // would fail.
        builder.add(FACING, BUNG, LEFT, RIGHT, STACKED, TAPPING, FILL);
    }

    @Override protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                                    Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand falls through to useWithoutItem, which shows the barrel's status.
        if (held.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!(level.getBlockEntity(pos) instanceof AgingBarrelBlockEntity barrel)) return InteractionResult.PASS;

        // The sort runs on the client as well, so it returns SUCCESS for exactly the clicks the
        // server will act on, without changing anything itself.
        Use use = useFor(barrel, held);
        if (use == Use.NONE) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        switch (use) {
            case TAP -> {
                // Both flags are read before tap is called, so the advancement trigger gets the
                // values from before this serving.
                boolean wasAged = barrel.stage() == BarrelStage.AGED;
                boolean wasHomeBrewed = barrel.isHomeBrewed();
                // tap gets a copy, so the player's stack is left unchanged until
                // createFilledResult uses up one item and hands over the drink.
                ItemStack drink = barrel.tap(held.copy(), player);
                if (drink.isEmpty()) {
                    hint(player, refusalToTap(barrel, held));
                    break;
                }
                if (player instanceof ServerPlayer sp) {
                    VBAdvancements.TAPPED_BARREL.get().trigger(sp, pos, wasAged, wasHomeBrewed);
                }
                player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, drink));
                level.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
            }
            case POUR -> {
                // A null result means nothing was poured and nothing happens; an empty stack means
                // no container comes back; any other stack replaces one held item.
                ItemStack container = barrel.pour(held.copy(), player);
                if (container == null) break;
                if (container.isEmpty()) {
                    // No container comes back, so the held item is used up.
                    held.consume(1, player);
                } else {
                    player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, container));
                }
                level.gameEvent(player, GameEvent.FLUID_PLACE, pos);
            }
            // A known base that the barrel turns down for now gets the reason shown instead.
            case REFUSE_POUR -> hint(player, BarrelStatus.refusal(barrel, barrel.pourRefusal(held)));
            case UNDO -> {
                // An empty result is taken as a failed take-back and gets only the bucketNeedsFour
                // hint.
                ItemStack base = barrel.takeBack(held.copy(), player);
                if (base.isEmpty()) {
                    hint(player, BarrelStatus.bucketNeedsFour());
                    break;
                }
                player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, base));
                level.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
            }
            // An empty bucket or bottle that is not a drink vessel, held while the barrel holds a
            // drink, gets the tapping refusal text.
            case WRONG_CONTAINER -> hint(player, refusalToTap(barrel, held));
            default -> {}
        }
        // SUCCESS is returned even after a refusal hint, so the click counts as handled.
        return InteractionResult.SUCCESS;
    }

    /**
     * What a held item means to the barrel; NONE lets the click pass on to default handling.
     */
    enum Use { NONE, TAP, POUR, REFUSE_POUR, UNDO, WRONG_CONTAINER }

    // Sorts a held item into what the barrel does with it.
    static Use useFor(AgingBarrelBlockEntity barrel, ItemStack held) {
        // The checks run in order: drink vessels always tap, even if they could also be poured.
        // Next, an accepted base pours, and any refusal other than NOT_A_BASE becomes REFUSE_POUR.
        // Only items that are not a base are then tried for undo, and finally for the
        // wrong-container hint.
        if (held.is(BarrelRegistry.DRINK_VESSELS)) return Use.TAP;

        var refusal = barrel.pourRefusal(held);
        if (refusal == AgingBarrelBlockEntity.Refusal.NONE) return Use.POUR;
        if (refusal != AgingBarrelBlockEntity.Refusal.NOT_A_BASE) return Use.REFUSE_POUR;

        if (barrel.undoServings(held) > 0) return Use.UNDO;
        return isEmptyContainer(held) && barrel.stage().isDrink() ? Use.WRONG_CONTAINER : Use.NONE;
    }

    private static boolean isEmptyContainer(ItemStack stack) {
        return stack.is(Items.BUCKET) || stack.is(Items.GLASS_BOTTLE);
    }

    // Why the barrel will not pour into what the player is holding.
    private static Component refusalToTap(AgingBarrelBlockEntity barrel, ItemStack held) {
        // EMPTY and FERMENTING have their own messages; any other stage names the needed vessel,
        // or falls back to the held item when vesselNeeded returns null.
        return switch (barrel.stage()) {
            case EMPTY -> Component.translatable("message.vineandbarrel.aging_barrel.nothing_to_tap");
            case FERMENTING -> BarrelStatus.stillFermenting(barrel);
            default -> {
                var vessel = barrel.vesselNeeded();
                yield BarrelStatus.wrongVessel(barrel.content(), vessel != null ? new ItemStack(vessel) : held);
            }
        };
    }

    // A hint on the Action Bar.
    private static void hint(Player player, Component message) { player.sendOverlayMessage(message); }

    /**
     * Only the server sends the status hint, but both sides return SUCCESS so the click is used
     * up.
     */
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                         BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AgingBarrelBlockEntity barrel) {
            hint(player, BarrelStatus.of(barrel));
        }
        return InteractionResult.SUCCESS;
    }

    // Clears TAPPING on the scheduled tick.
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The guard skips setBlock when the flag is already clear; UPDATE_ALL passes the change to
        // neighbours and clients.
        if (state.getValue(TAPPING)) level.setBlock(pos, state.setValue(TAPPING, false), Block.UPDATE_ALL);
    }

    @Override protected boolean hasAnalogOutputSignal(BlockState state) { return true; }

    @Override protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Falls back to 0 when there is no barrel block entity at the position.
        return level.getBlockEntity(pos) instanceof AgingBarrelBlockEntity barrel ? barrel.comparatorSignal() : 0;
    }

    // Pick-block keeps the brew.
    @Override protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // With includeData the clone comes from the block entity's getAsItem; otherwise it is the
        // plain block item.
        if (includeData && level.getBlockEntity(pos) instanceof AgingBarrelBlockEntity barrel) return barrel.getAsItem();
        return super.getCloneItemStack(level, pos, state, includeData);
    }

    /**
     * Comparators nearby are told first, because the signal they read came from the block entity
     * that is now gone.
     */
    @Override protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        level.updateNeighbourForOutputSignal(pos, this);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    // ── BlockEntity ──────────────────────────────────────────────────────────

    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every barrel position gets its own AgingBarrelBlockEntity.
        return new AgingBarrelBlockEntity(pos, state);
    }

    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker for other types, which also keeps the casts to AgingBarrelBlockEntity
        // below valid.
        if (type != BarrelRegistry.AGING_BARREL_BE.get()) return null;
        return level.isClientSide()
                ? (lvl, pos, st, be) -> clientTick(lvl, pos, st, (AgingBarrelBlockEntity) be)
                : (lvl, pos, st, be) -> AgingBarrelBlockEntity.serverTick((ServerLevel) lvl, pos, st, (AgingBarrelBlockEntity) be);
    }

    // Client effects: while it ferments the airlock bubbles and gurgles less as fermentation progresses,
    // and finished drinks drip from the tap.
    private static void clientTick(Level level, BlockPos pos, BlockState state, AgingBarrelBlockEntity barrel) {
        var random = level.getRandom();
        var stage = barrel.stage();

        if (state.getValue(BUNG) == BungState.AIRLOCK && stage == BarrelStage.FERMENTING) {
            // Progress is age divided by fermenting time and capped at 1; Math.max keeps the
            // divisor at least 1 when the time is 0.
            float progress = Math.min(1f, (float) barrel.age() / Math.max(1, barrel.contents().fermentingTime()));
            // Vigor drops from 1 to 0.2: with age 300 of 600, progress is 0.5 and vigor is 0.6, so
            // the bubble chance per tick is 0.072.
            float vigor = 1f - 0.8f * progress;
            // Bubbles rise from the airlock above the barrel.
            if (random.nextFloat() < 0.12f * vigor) {
                level.addParticle(BarrelRegistry.FERMENT_BUBBLE.get(),
                        pos.getX() + 0.5 + (random.nextFloat() - 0.5) * 0.04, pos.getY() + 1.1375, pos.getZ() + 0.5 + (random.nextFloat() - 0.5) * 0.04,
                        0, 0.02, 0);
            }
            // The gurgle is one tenth as likely as a bubble, plays at volume 0.35 and has a pitch
            // between 0.9 and 1.15.
            if (random.nextFloat() < 0.012f * vigor) {
                level.playLocalSound(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, BarrelRegistry.BARREL_FERMENT.get(),
                        SoundSource.BLOCKS, 0.35f, 0.9f + random.nextFloat() * 0.25f, false);
            }
        }

        // About one tick in 140 spawns a drip while the stage holds a drink.
        if (stage.isDrink() && random.nextInt(140) == 0) {
            var facing = state.getValue(FACING);
            // 8.5/16 from the centre places the drip half a pixel in front of the block's front
            // edge, along FACING.
            double o = 8.5 / 16;
            // OR-ing 0xFF000000 sets the alpha byte to full, so the particle is opaque whatever
            // the top byte of DrinkColors.of holds.
            level.addParticle(ColorParticleOption.create(BarrelRegistry.TAP_DRIP.get(), 0xFF000000 | DrinkColors.of(barrel.content())),
                    pos.getX() + 0.5 + facing.getStepX() * o, pos.getY() + 0.2375, pos.getZ() + 0.5 + facing.getStepZ() * o, 0, 0, 0);
        }
    }
}
