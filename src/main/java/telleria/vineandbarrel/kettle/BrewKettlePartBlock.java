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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * One part of the multiblock kettle — every part is this same class, told apart
 * only by the {@link #PART} property. Interaction, breaking and the comparator
 * are forwarded to the kettle as a whole; only the controller part carries the
 * block entity.
 */
public class BrewKettlePartBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Part ids run from 0 to one less than the part count and are turned back into parts with
     * KettlePart.byId.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, KettlePart.count() - 1);
    public static final int MAX_LEVEL = 4;
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, MAX_LEVEL);
    public static final BooleanProperty EXTENDED = BrewKettleBlock.EXTENDED;
    /**
     * Whether the kettle stands on a tray; kept up to date on the bottom parts.
     */
    public static final BooleanProperty TRAY = BooleanProperty.create("tray");
    /**
     * Each part's shape, memoised by (part, facing).
     */
    private static final VoxelShape[][] SHAPES = new VoxelShape[KettlePart.count()][4];
    private final WeatheringCopper.WeatherState weatherState;

    public BrewKettlePartBlock(WeatheringCopper.WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(properties);
        this.weatherState = weatherState;
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, 0)
                .setValue(TRAY, false)
                .setValue(LEVEL, 0)
                .setValue(EXTENDED, false));
    }

    public static KettlePart part(BlockState state) {
        return KettlePart.byId(state.getValue(PART));
    }

    public WeatheringCopper.WeatherState getWeatherState() {
        return this.weatherState;
    }

    // Kettle parts always count as waxed.
    public boolean isWaxed() {
        return true;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, TRAY, LEVEL, EXTENDED);
    }

    @Override
    public MutableComponent getName() {
        // The name comes from the matching single kettle block, so every part shows the same name.
        return KettleRegistry.singleOf(this).getName();
    }

    // Interaction on any part is handled as interaction with the whole kettle.

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player,
            InteractionHand hand, BlockHitResult hit) {
        return BrewKettleBlock.useKettle(stack, state, level, pos, player, hand);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return BrewKettleBlock.openScreen(level, pos, player);
    }

    // A player breaking an intact kettle splits it into single kettles, which
    // drop (unless the player prevents drops) carrying their share of the contents.
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server) {
            // Splitting happens only when every part is still in place and the controller is
            // found. When the player prevents drops, the single kettles are not dropped.
            KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
            BrewKettleBlockEntity controller = KettleMultiblock.controller(level, pos);
            if (kettle != null && controller != null && KettleMultiblock.isIntact(level, kettle))
                KettleMultiblock.split(server, kettle, controller, state.getBlock(), pos,
                        !player.preventsBlockDrops());
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // A non-controller part removed some other way while the rest is still
    // intact splits the kettle too, without drops from the split itself.
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        BlockState now = level.getBlockState(pos);
        // True when the same part id is back at this position, meaning the part was replaced
        // rather than removed.
        boolean sameplace = now.getBlock() instanceof BrewKettlePartBlock
                && now.getValue(PART).equals(state.getValue(PART));
        // Not during a conversion, and not when the same part was put back in place.
        if (!KettleMultiblock.isConverting() && !sameplace && !part(state).isController()) {
            KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
            // The rest of the kettle must still be intact, and the controller position must still
            // hold the kettle's block entity.
            if (kettle != null && KettleMultiblock.restIntact(level, kettle, pos) && level.getBlockEntity(kettle.controller()) instanceof BrewKettleBlockEntity controller)
                KettleMultiblock.split(level, kettle, controller, state.getBlock(), pos, false);
        }
        // A removed chimney part lets the chimney pieces above check themselves.
        if (part(state).isChimney())
            KettleChimneyBlock.checkPiecesAbove(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack stack = new ItemStack(KettleRegistry.singleOf(this).asItem());
        Vec3 origin = params.getOptionalParameter(LootContextParams.ORIGIN);
        if (origin != null) {
            // The split leaves each single kettle's share of the contents pending at a block
            // position, and taking it here attaches it to this drop. BlockPos.containing floors
            // the loot origin back to that block.
            KettleContents share = KettleMultiblock.takePendingDrop(params.getLevel(), BlockPos.containing(origin));
            if (share != null)
                stack.set(KettleRegistry.KETTLE_CONTENTS.get(), share);
        }
        return List.of(stack);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Pick-block gives a plain single kettle without contents.
        return new ItemStack(KettleRegistry.singleOf(this).asItem());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // When a part is replaced by the same part of a different kettle block
        // (outside a conversion), the whole kettle is restaged to match it.
        if (!level.isClientSide() && !KettleMultiblock.isConverting()
                && oldState.getBlock() instanceof BrewKettlePartBlock && oldState.getBlock() != this
                && oldState.getValue(PART).equals(state.getValue(PART))) {
            KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
            if (kettle != null)
                KettleMultiblock.restage(level, kettle, KettleRegistry.singleOf(this));
        }
    }

    // The block entity is kept while one kettle part is swapped for another.
    @Override
    protected boolean shouldChangedStateKeepBlockEntity(BlockState oldState) {
        // Lets the controller keep its contents when a part is swapped for a different kettle
        // block, as during restaging.
        return oldState.getBlock() instanceof BrewKettlePartBlock;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Bottom parts track whether a tray is below them.
        if (direction == Direction.DOWN && part(state).isBottom())
            return state.setValue(TRAY, BrewKettleBlock.trayState(level, pos) == KettleSupport.TRAY);
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int id = state.getValue(PART);
        int facing = state.getValue(FACING).get2DDataValue();
        // Filled on first use. get2DDataValue gives 0 to 3 for the horizontal facings.
        VoxelShape shape = SHAPES[id][facing];
        if (shape == null)
            shape = SHAPES[id][facing] = computeShape(KettlePart.byId(id), state.getValue(FACING));
        return shape;
    }

    /**
     * The part's share of one box around the whole kettle: the kettle's footprint
     * inset by two pixels on each side, from the bottom up to the hood's top,
     * clipped to this part's block.
     */
    private static VoxelShape computeShape(KettlePart part, Direction facing) {
        KettleShape shape = part.shape();
        BlockPos at = KettlePart.offset(facing, part.x(), part.y(), part.z());
        BlockPos far = KettlePart.offset(facing, shape.size() - 1, 0, shape.size() - 1);
        // Example: for a kettle of size 2 with far at (1,0,1) and this part at (1,0,0), minX =
        // 16*(0-1)+2 = -14 and maxX = -14+32-4 = 14, so x is clipped to 0..14. In the same case
        // minZ = 2 and maxZ = 30, clipped to 2..16.
        double minX = 16 * (Math.min(0, far.getX()) - at.getX()) + 2.0;
        double minZ = 16 * (Math.min(0, far.getZ()) - at.getZ()) + 2.0;
        double maxX = minX + 16 * shape.size() - 4.0;
        double maxZ = minZ + 16 * shape.size() - 4.0;
        // The kettle bottom lies 16 pixels per layer below this part. With a hood top of 24, a
        // part in layer 1 gets minY -16 and maxY 8, so y spans 0..8.
        double minY = -16.0 * part.y();
        double maxY = minY + KettleGeometry.hoodTop(shape);
        double x0 = Math.max(0, minX);
        double x1 = Math.min(16, maxX);
        double z0 = Math.max(0, minZ);
        double z1 = Math.min(16, maxZ);
        double y0 = Math.max(0, minY);
        double y1 = Math.min(16, maxY);
        // A part whose share of the box is empty gets no shape.
        if (x1 <= x0 || z1 <= z0 || y1 <= y0)
            return Shapes.empty();
        return Block.box(x0, y0, z0, x1, y1, z1);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    // -- rotation / mirroring --

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring moves a part to the opposite side, so its id is swapped for its mirrored
        // counterpart as well as the facing being flipped.
        if (mirror == Mirror.NONE)
            return state;
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)))
                .setValue(PART, part(state).mirrored().id());
    }

    // -- comparator: any part forwards to the controller --

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction side) {
        // If no controller is found, the signal is 0.
        BrewKettleBlockEntity kettle = KettleMultiblock.controller(level, pos);
        return kettle != null ? kettle.comparatorSignal() : 0;
    }

    // -- block entity: only the controller part carries data --

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Other parts carry no block entity.
        return part(state).isController() ? new BrewKettleBlockEntity(pos, state) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the controller ticks, and only for the kettle's block entity type. Client and
        // server run different tick methods.
        if (type == KettleRegistry.BREW_KETTLE_BE.get() && part(state).isController())
            return level.isClientSide()
                    ? (l, p, s, be) -> BrewKettleBlockEntity.clientTick(l, p, s, (BrewKettleBlockEntity) be)
                    : (l, p, s, be) -> BrewKettleBlockEntity.serverTick((ServerLevel) l, p, s,
                            (BrewKettleBlockEntity) be);
        return null;
    }
}
