// Stand-in for Minecraft's Block: a block kind with its state definition, default state, shape helpers and drop helpers.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;
    /** The order in which neighbours are asked to re-shape. */
    public static final Direction[] UPDATE_SHAPE_ORDER =
            {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new ConcurrentHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private @Nullable Holder<Block> holder;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        this.defaultBlockState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** Copies the values of the properties this block shares with {@code state} onto the default state. */
    public final BlockState withPropertiesOf(BlockState state) {
        BlockState result = defaultBlockState();
        for (Property<?> property : state.getBlock().getStateDefinition().getProperties()) {
            if (result.hasProperty(property)) result = copyProperty(state, result, property);
        }
        return result;
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** Called after the block was placed by an entity (e.g. from BlockItem). */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, entity.damageSources().fall());
    }

    public void handlePrecipitation(BlockState state, Level level, BlockPos pos, Biome.Precipitation precipitation) {
    }

    public float getFriction() {
        return friction;
    }

    public SoundType getSoundType(BlockState state) {
        return state.getSoundType();
    }

    @Override
    public Item asItem() {
        return BlockItem.byBlock(this);
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    public String getDescriptionId() {
        if (properties.descriptionId() != null) return properties.descriptionId();
        ResourceKey<Block> id = properties.id();
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.BLOCK.getKey(this);
        return key != null ? "block." + key.getNamespace() + "." + key.getPath().replace('/', '.') : "block.unregistered";
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** This block's registry holder (tags and key); a direct holder before registration. */
    public Holder<Block> builtInRegistryHolder() {
        if (holder != null) return holder;
        Holder<Block> found = BuiltInRegistries.BLOCK.wrapAsHolder(this);
        if (found instanceof Holder.Reference<Block>) holder = found;
        return found;
    }

    @Override
    public String toString() {
        ResourceKey<Block> id = properties.id();
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (key != null ? key : getClass().getSimpleName()) + "}";
    }

    // === State ids ===

    public static int getId(@Nullable BlockState state) {
        // Ids are handed out on first request in call order, so they don't match Minecraft's and
        // can vary between runs; null still gives 0, but state 0 is air only if air's default
        // state was numbered first.
        if (state == null) return 0;
        synchronized (STATE_BY_ID) {
            return ID_BY_STATE.computeIfAbsent(state, s -> {
                STATE_BY_ID.add(s);
                return STATE_BY_ID.size() - 1;
            });
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATE_BY_ID) {
            // A state has an id only after getId has numbered it: with three states numbered,
            // stateById(5) gives air, as any unknown id does in Minecraft.
            return id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    // === Shapes ===

    /** A box in pixels (0..16). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** A box centred in the cell, {@code size} pixels wide on X and Z. */
    public static VoxelShape column(double size, double minY, double maxY) {
        return column(size, size, minY, maxY);
    }

    public static VoxelShape column(double sizeX, double sizeZ, double minY, double maxY) {
        double halfX = sizeX / 2.0;
        double halfZ = sizeZ / 2.0;
        return box(8.0 - halfX, minY, 8.0 - halfZ, 8.0 + halfX, maxY, 8.0 + halfZ);
    }

    /** Shapes for 0..endInclusive. */
    public static VoxelShape[] boxes(int endInclusive, IntFunction<VoxelShape> shape) {
        VoxelShape[] shapes = new VoxelShape[endInclusive + 1];
        for (int i = 0; i <= endInclusive; i++) shapes[i] = shape.apply(i);
        return shapes;
    }

    /**
     * True only when one box of the shape spans the whole cell within 1.0E-7, so a full cell whose
     * boxes each cover part of it gives false here, unlike Minecraft, which compares the whole
     * shape with a full cube.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        double eps = 1.0E-7;
        for (AABB box : shape.toAabbs()) {
            if (box.minX <= eps && box.minY <= eps && box.minZ <= eps
                    && box.maxX >= 1 - eps && box.maxY >= 1 - eps && box.maxZ >= 1 - eps) {
                return true;
            }
        }
        return false;
    }

    /** One shape per state, computed on first use; the ignored properties don't change the shape. */
    protected Function<BlockState, VoxelShape> getShapeForEachState(Function<BlockState, VoxelShape> shape,
                                                                    Property<?>... ignored) {
        Map<BlockState, VoxelShape> cache = new ConcurrentHashMap<>();
        return state -> cache.computeIfAbsent(state, s -> shape.apply(withDefaults(s, ignored)));
    }

    private BlockState withDefaults(BlockState state, Property<?>... ignored) {
        BlockState result = state;
        for (Property<?> property : ignored) {
            if (result.hasProperty(property)) result = copyProperty(defaultBlockState(), result, property);
        }
        return result;
    }

    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction direction) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, direction);
    }

    // === Neighbour shapes ===

    /** Re-shapes {@code state} against each of its six neighbours at {@code pos}. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighbourPos = pos.relative(direction);
            result = result.updateShape(level, level, pos, direction, neighbourPos, level.getBlockState(neighbourPos),
                    level.getRandom());
        }
        return result;
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags) {
        updateOrDestroy(oldState, newState, level, pos, flags, 512);
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags,
                                       int recursionLeft) {
        if (newState == oldState) return;
        if (newState.isAir()) {
            if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    // === Drops ===

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity entity, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(params);
    }

    /**
     * Unlike Minecraft, none of these overloads call spawnAfterBreak after popping the loot, so
     * nothing beyond the loot-table stacks, such as experience, appears.
     */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, null).forEach(stack -> popResource(level, pos, stack));
        }
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, blockEntity).forEach(stack -> popResource(server, pos, stack));
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, blockEntity, entity, tool).forEach(stack -> popResource(level, pos, stack));
        }
    }

    /** Rolls {@code lootTable} as a block interaction (no tool needed) and hands each stack to {@code output}. */
    public static boolean dropFromBlockInteractLootTable(ServerLevel level, ResourceKey<LootTable> lootTable, BlockPos pos,
                                                         BlockState state, @Nullable BlockEntity blockEntity,
                                                         @Nullable ItemStack tool, @Nullable Entity entity,
                                                         BiConsumer<ServerLevel, ItemStack> output) {
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.TOOL, tool)
                .create(LootContextParamSets.BLOCK_USE);
        List<ItemStack> drops = LootDataLoader.get(lootTable).getRandomItems(params);
        drops.forEach(stack -> output.accept(level, stack));
        return !drops.isEmpty();
    }

    /** Spawns the stack as an item entity near the centre of {@code pos} (server only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        double half = 0.25;
        // Jitter here is 0.25 times a value in -0.5..0.5, so at most ±0.125 per axis against
        // Minecraft's ±0.25, and every stack starts straight up at 0.2 instead of the item
        // entity's random push.
        double x = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * half;
        double y = pos.getY() + 0.5 + (level.getRandom().nextDouble() - 0.5) * half - 0.125;
        double z = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * half;
        spawn(level, x, y, z, stack, 0.0, 0.2, 0.0);
    }

    /** Spawns the stack just outside {@code face} of {@code pos}, moving away from it (server only). */
    public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
        double x = pos.getX() + 0.5 + face.getStepX() * 0.625;
        double y = pos.getY() + 0.5 + face.getStepY() * 0.625 - 0.125;
        double z = pos.getZ() + 0.5 + face.getStepZ() * 0.625;
        spawn(level, x, y, z, stack, face.getStepX() * 0.1, face.getStepY() * 0.1, face.getStepZ() * 0.1);
    }

    private static void spawn(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        // The block-drops game rule that Minecraft checks here is not read, so stacks appear even
        // when that rule is off.
        if (level.isClientSide() || stack.isEmpty()) return;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack, dx, dy, dz);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }
}
