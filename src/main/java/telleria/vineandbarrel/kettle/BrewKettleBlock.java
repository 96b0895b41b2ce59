/*
 * Defines the single kettle block: its state, placement, the neighbour updates that keep its
 * support current, and its interactions. All item uses go through useKettle, which finds the big
 * kettle the block belongs to through KettleMultiblock and acts on that kettle's controller block
 * entity. Swaps between waxed, scraped and weathered variants go through KettleMultiblock.restage
 * and keep the block entity. Ticking and the comparator signal come from BrewKettleBlockEntity,
 * with separate client and server tickers.
 */
package telleria.vineandbarrel.kettle;

import telleria.vineandbarrel.platform.Services;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.WeatheringCopper;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The single copper brew kettle. It brews on a heat source, is filled from with bottles and
 * buckets, joins seven others into a big kettle, takes a chimney of copper ingots, and is waxed
 * with honeycomb and scraped with an axe. This class is the waxed kettle; the unwaxed one that
 * weathers is {@link WeatheringBrewKettleBlock}.
 */
public class BrewKettleBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * NONE stands on an ordinary block, TRAY on a tray heat source, and HANDLE hangs below the
     * block it was placed against; only HANDLE survives neighbour updates from below.
     */
    public static final EnumProperty<KettleSupport> SUPPORT = EnumProperty.create("support", KettleSupport.class);
    /** The lid, lifted while a player has the kettle's screen open. */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    /** How full the sight glass shows, from {@link BrewKettleBlockEntity#fillLevel}. */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 4);
    /** Whether chimney pieces stand on the kettle. */
    public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Fixed per block instance, so each weathering stage is its own block.
     */
    private final WeatheringCopper.WeatherState weatherState;
    /**
     * Built once and shared by every state, whatever the facing, support, lid or fill.
     */
    private final VoxelShape shape;

    public BrewKettleBlock(WeatheringCopper.WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(properties);
        this.weatherState = weatherState;
        // The body inset two pixels on each side, up to the hood.
        this.shape = Block.box(2.0, 0.0, 2.0, 14.0, KettleGeometry.hoodTop(KettleShape.SINGLE), 14.0);
        // Defaults: facing north, standing, closed, empty, no chimney, dry; placement then sets
        // facing, support and waterlogging.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SUPPORT, KettleSupport.NONE)
                .setValue(OPEN, false)
                .setValue(FILL, 0)
                .setValue(EXTENDED, false)
                .setValue(WATERLOGGED, false));
    }

    /** Plain kettles are the waxed ones; {@link WeatheringBrewKettleBlock} is not. */
    public boolean isWaxed() {
        return true;
    }

    public WeatheringCopper.WeatherState getWeatherState() {
        return this.weatherState;
    }

    /** TRAY when the block below is a tray heat source, else NONE. */
    public static KettleSupport trayState(BlockGetter level, BlockPos pos) {
        // Used both at placement and when the block below changes, so the two agree on TRAY.
        return level.getBlockState(pos.below()).is(KettleTags.TRAY_HEAT_SOURCES) ? KettleSupport.TRAY : KettleSupport.NONE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SUPPORT, OPEN, FILL, EXTENDED, WATERLOGGED);
    }

    /** Faces the player; placed against a block's underside it hangs by its handle. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Clicking a block's underside gives the face DOWN, so the kettle hangs; any other face
        // checks the block below for a tray.
        KettleSupport support = context.getClickedFace() == Direction.DOWN
                ? KettleSupport.HANDLE : trayState(context.getLevel(), pos);
        // FACING is opposite the player's look, so the front faces them. Only a water source
        // counts for waterlogging, since flowing water is a different fluid type.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(SUPPORT, support)
                .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER);
    }

    /** A kettle set down beside others may complete a big kettle. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Joining runs only on the server.
        if (level instanceof ServerLevel server) {
            KettleMultiblock.tryJoin(server, pos);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Replaced by another kettle look outside a conversion (weathering, lightning): the
        // chimney pieces follow.
        if (!level.isClientSide() && !KettleMultiblock.isConverting()
                && oldState.getBlock() instanceof BrewKettleBlock && oldState.getBlock() != this) {
            // oldState being another kettle block, but not this one, excludes plain state changes
            // of the same block, and isConverting keeps this from running during a conversion
            // already underway. kettleOf returns null when the state resolves to no kettle, and
            // then nothing is restaged.
            KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
            if (kettle != null) {
                KettleMultiblock.restage(level, kettle, this);
            }
        }
    }

    /** Weathering, waxing and scraping swap the block but keep the same block entity. */
    @Override
    protected boolean shouldChangedStateKeepBlockEntity(BlockState oldState) {
        // Any kettle variant replacing another keeps the block entity and its contents; a
        // non-kettle block replacing it does not.
        return oldState.getBlock() instanceof BrewKettleBlock;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        if (state.getValue(WATERLOGGED)) {
            // Scheduling the water tick on every neighbour change lets the held water spread like
            // other waterlogged blocks.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // The tray follows the block below; a hanging kettle keeps its handle.
        if (direction == Direction.DOWN && state.getValue(SUPPORT) != KettleSupport.HANDLE) {
            // Only changes from below matter: placing a tray heat source under a standing kettle
            // turns NONE into TRAY, and removing it turns it back.
            return state.setValue(SUPPORT, trayState(level, pos));
        }
        return state;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // The waterlogged flag stands for a still water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Item use on this block and on the big kettle's parts goes through the one path in
        // useKettle.
        return useKettle(stack, state, level, pos, player, hand);
    }

    /** Sneaking with an empty hand hangs a single kettle by its handle or sets it back down. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Kettles with chimney pieces (EXTENDED) never toggle; they open the screen instead.
        if (player.isSecondaryUseActive() && !state.getValue(EXTENDED)) {
            if (!level.isClientSide()) {
                // A hanging kettle goes back to whatever trayState gives for the block below, and
                // any other kettle goes to HANDLE. Only the server changes the block, but both
                // sides return SUCCESS.
                KettleSupport support = state.getValue(SUPPORT) == KettleSupport.HANDLE
                        ? trayState(level, pos) : KettleSupport.HANDLE;
                level.setBlock(pos, state.setValue(SUPPORT, support), Block.UPDATE_ALL);
            }
            return InteractionResult.SUCCESS;
        }
        return openScreen(level, pos, player);
    }

    /**
     * A use of the kettle, or of any part of a big kettle: copper ingots build the chimney,
     * honeycomb waxes, an axe scrapes, and bottles and buckets are filled from the brew. Anything
     * else tries the empty hand, which opens the screen.
     */
    static InteractionResult useKettle(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand) {
        // A block that belongs to no kettle passes the click on untouched.
        KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
        if (kettle == null) {
            return InteractionResult.PASS;
        }
        // The wax and scrape mappings are keyed by the single-kettle variant, so every part of a
        // big kettle looks up the same target.
        Block single = KettleRegistry.singleOf(state.getBlock());
        if (stack.is(Items.COPPER_INGOT)) {
            // No room or no chimney to build on: the ingot is kept and the click passes on.
            if (!KettleMultiblock.extendChimney(level, kettle, player)) {
                return InteractionResult.PASS;
            }
            // Consumed on whichever side extendChimney succeeded; consume leaves the stack alone
            // for players with infinite materials.
            stack.consume(1, player);
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.HONEYCOMB)) {
            // When waxedOf gives null there is no waxed target, and the honeycomb falls through to
            // the checks below.
            Block waxed = KettleRegistry.waxedOf(single);
            if (waxed != null) {
                if (!level.isClientSide()) {
                    // restage is handed the whole kettle, not just the clicked block; the wax
                    // event then plays at the clicked position and one honeycomb is used.
                    KettleMultiblock.restage(level, kettle, waxed);
                    level.levelEvent(player, 3003, pos, 0);
                    stack.consume(1, player);
                }
                return InteractionResult.SUCCESS;
            }
        }
        if (stack.is(ItemTags.AXES)) {
            Block scraped = KettleRegistry.scrapedOf(single);
            if (scraped != null) {
                if (!level.isClientSide()) {
                    KettleMultiblock.restage(level, kettle, scraped);
                    level.playSound(null, pos, SoundEvents.AXE_SCRAPE, SoundSource.BLOCKS, 1.0f, 1.0f);
                    // The axe loses one durability point from the hand it was used in.
                    stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
                }
                return InteractionResult.SUCCESS;
            }
        }
        // The brew is served from the controller's block entity, so every part of a big kettle
        // serves the same contents.
        if (stack.is(KettleTags.KETTLE_CONTAINERS)
                && level.getBlockEntity(kettle.controller()) instanceof BrewKettleBlockEntity controller) {
            if (level.isClientSide()) {
                // The client does not serve, so it predicts from servings: SUCCESS when there is
                // something to serve, otherwise the empty-hand path.
                return controller.getServings() > 0 ? InteractionResult.SUCCESS : InteractionResult.TRY_WITH_EMPTY_HAND;
            }
            // An empty result means nothing was served, and the click falls through to
            // TRY_WITH_EMPTY_HAND.
            ItemStack filled = controller.serveInto(stack, player);
            if (!filled.isEmpty()) {
                // The filled container takes the empty one's place, or goes to the inventory.
                if (stack.isEmpty()) {
                    // With a single empty bottle in hand, it is used up and the filled one takes
                    // the hand; with several, the filled one goes to the inventory, or is dropped
                    // if that is full.
                    player.setItemInHand(hand, filled);
                } else if (!player.getInventory().add(filled)) {
                    player.drop(filled, false);
                }
                return InteractionResult.SUCCESS;
            }
        }
        // On this block, vanilla then calls useWithoutItem, which toggles the handle when sneaking
        // or opens the screen.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** Opens the kettle's screen on its controller; the click is taken on both sides. */
    static InteractionResult openScreen(Level level, BlockPos pos, Player player) {
        // The controller is found from any part's position; null means there is nothing to open,
        // and the click passes on.
        BrewKettleBlockEntity controller = KettleMultiblock.controller(level, pos);
        if (controller == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && player instanceof ServerPlayer server) {
            // The menu is opened at the controller's position, so every part shows the same
            // screen.
            Services.PLATFORM.openBlockMenu(server, controller, controller.getBlockPos());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One shape for every state, whether hanging, open or filled.
        return this.shape;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; support, fill and the other properties are kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // The signal comes from this position's block entity; a missing or different block entity
        // gives 0.
        return level.getBlockEntity(pos) instanceof BrewKettleBlockEntity kettle ? kettle.comparatorSignal() : 0;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrewKettleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Other types get no ticker, so the casts below always match.
        if (type != KettleRegistry.BREW_KETTLE_BE.get()) {
            return null;
        }
        // Client and server tick separately; the server ticker's ServerLevel cast holds because
        // this branch runs only when isClientSide is false.
        return level.isClientSide()
                ? (l, p, s, be) -> BrewKettleBlockEntity.clientTick(l, p, s, (BrewKettleBlockEntity) be)
                : (l, p, s, be) -> BrewKettleBlockEntity.serverTick((ServerLevel) l, p, s, (BrewKettleBlockEntity) be);
    }
}
