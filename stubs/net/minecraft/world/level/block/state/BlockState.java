// Stand-in for Minecraft's BlockState: a block with property values; behaviour calls go to the block's hooks.
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public class BlockState extends StateHolder<Block, BlockState> {
    /** {"Name": "<block id>", "Properties": {"<name>": "<value>", ...}}; unknown properties are skipped. */
    public static final Codec<BlockState> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            return shape().decode(ops, input).map(pair -> Pair.of(fromParts(pair.getFirst()), pair.getSecond()));
        }

        @Override
        public <T> DataResult<T> encode(BlockState input, DynamicOps<T> ops, T prefix) {
            return shape().encode(toParts(input), ops, prefix);
        }
    };

    private static @Nullable Codec<Pair<Block, Map<String, String>>> shape;

    private static Codec<Pair<Block, Map<String, String>>> shape() {
        if (shape == null) {
            shape = Codec.mapPair(BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name"),
                    Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of())).codec();
        }
        return shape;
    }

    private static BlockState fromParts(Pair<Block, Map<String, String>> parts) {
        Block block = parts.getFirst();
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> entry : parts.getSecond().entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property != null) state = withParsed(state, property, entry.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withParsed(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.isPresent() ? state.setValue(property, parsed.get()) : state;
    }

    private static Pair<Block, Map<String, String>> toParts(BlockState state) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
            values.put(entry.getKey().getName(), nameOf(entry.getKey(), entry.getValue()));
        }
        return Pair.of(state.getBlock(), values);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property property, Comparable<?> value) {
        return property.getName(value);
    }

    public BlockState(Block owner, StateDefinition<Block, ?> definition, List<Comparable<?>> values) {
        super(owner, definition, values);
    }

    public Block getBlock() {
        return owner;
    }

    private BlockBehaviour.Properties props() {
        return owner.properties();
    }

    // === Identity ===

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.builtInRegistryHolder().is(tag);
    }

    public boolean is(HolderSet<Block> blocks) {
        return blocks.contains(owner.builtInRegistryHolder());
    }

    public boolean is(ResourceKey<Block> key) {
        return owner.builtInRegistryHolder().is(key);
    }

    public Holder<Block> getBlockHolder() {
        return owner.builtInRegistryHolder();
    }

    // === Properties read from the block's Properties ===

    public boolean isAir() {
        return props().isAir;
    }

    public boolean canBeReplaced() {
        return props().replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public boolean ignitedByLava() {
        return props().ignitedByLava;
    }

    public boolean isSolid() {
        // Here solidity comes from the solid, collision, replaceable and liquid flags. Minecraft
        // also honours a force-not-solid flag and otherwise judges solidity by the size of the
        // state's collision shape.
        return props().forceSolidOn || (props().hasCollision && !props().replaceable && !props().liquid);
    }

    /** Whether the block stops entities falling through (for heightmaps): here the same as isSolid. */
    public boolean blocksMotion() {
        // Minecraft also returns false here for cobweb and bamboo sapling, even though they count
        // as solid. This stub makes no such exception.
        return isSolid();
    }

    public boolean canOcclude() {
        return props().canOcclude;
    }

    public boolean liquid() {
        return props().liquid;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return props().destroyTime;
    }

    public boolean requiresCorrectToolForDrops() {
        return props().requiresCorrectToolForDrops;
    }

    public SoundType getSoundType() {
        return props().soundType;
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return props().mapColor;
    }

    public PushReaction getPistonPushReaction() {
        return props().pushReaction;
    }

    public NoteBlockInstrument instrument() {
        return props().instrument;
    }

    public int getLightEmission() {
        return props().lightEmission.applyAsInt(this);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    // === Hooks of the block ===

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getEntityInsideCollisionShape(BlockGetter level, BlockPos pos, Entity entity) {
        return owner.getEntityInsideCollisionShape(this, level, pos, entity);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return Block.isShapeFullBlock(getCollisionShape(level, pos));
    }

    /** True when one box of the collision shape covers the whole face on {@code direction}. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        // Minecraft tests the full face of the block's support shape, so several boxes may cover a
        // face together. Here only the collision shape is read, and a single box must span the
        // face on its own.
        double eps = 1.0E-7;
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            boolean touches = switch (direction) {
                case DOWN -> box.minY <= eps;
                case UP -> box.maxY >= 1 - eps;
                case NORTH -> box.minZ <= eps;
                case SOUTH -> box.maxZ >= 1 - eps;
                case WEST -> box.minX <= eps;
                case EAST -> box.maxX >= 1 - eps;
            };
            boolean coversX = box.minX <= eps && box.maxX >= 1 - eps;
            boolean coversY = box.minY <= eps && box.maxY >= 1 - eps;
            boolean coversZ = box.minZ <= eps && box.maxZ >= 1 - eps;
            boolean covers = switch (direction.getAxis()) {
                case X -> coversY && coversZ;
                case Y -> coversX && coversZ;
                case Z -> coversX && coversY;
            };
            if (touches && covers) return true;
        }
        return false;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public boolean isPathfindable(PathComputationType type) {
        return owner.isPathfindable(this, type);
    }

    public boolean hasAnalogOutputSignal() {
        return owner.hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
        return owner.getAnalogOutputSignal(this, level, pos, direction);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
        return owner.getCloneItemStack(level, pos, this, includeData);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return owner.mirror(this, mirror);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction directionToNeighbour,
                                  BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random);
    }

    /** Lets each of the six neighbours re-shape itself against this state (a neighbour that becomes air is destroyed). */
    public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags) {
        updateNeighbourShapes(level, pos, flags, 512);
    }

    /** As above; {@code recursionLeft} bounds the chain of shape updates this may start. */
    public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        for (Direction direction : Block.UPDATE_SHAPE_ORDER) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = level.getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(level, level, neighbourPos, direction.getOpposite(), pos, this,
                    level.getRandom());
            Block.updateOrDestroy(neighbour, updated, level, neighbourPos, flags, recursionLeft);
        }
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return owner.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        owner.entityInside(this, level, pos, entity, effectApplier, isPrecise);
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return owner.getDrops(this, params);
    }

    /** True when the block entity should stay when this state replaces {@code oldState}. */
    public boolean shouldChangedStateKeepBlockEntity(BlockState oldState) {
        return owner.shouldChangedStateKeepBlockEntity(oldState);
    }

    public @Nullable BlockEntity newBlockEntity(BlockPos pos) {
        return owner instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(pos, this) : null;
    }
}
