// Stand-in for Minecraft's BlockEntity: per-block data at a position, saved and loaded through ValueInput/ValueOutput onto NBT.
package net.minecraft.world.level.block.entity;

import com.mojang.logging.LogUtils;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public abstract class BlockEntity {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        // The state isn't checked against the type here; the game's constructor rejects a block
        // state whose block the type doesn't accept.
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Marks the chunk dirty and tells comparators (through the level). */
    public void setChanged() {
        if (level != null) setChanged(level, worldPosition, blockState);
    }

    protected static void setChanged(Level level, BlockPos pos, BlockState state) {
        level.blockEntityChanged(pos);
        if (!state.isAir()) level.updateNeighbourForOutputSignal(pos, state.getBlock());
    }

    /** Called by the level just before this block entity's block is replaced. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    public ProblemReporter.PathElement problemPath() {
        return () -> "BlockEntity@" + worldPosition + "(" + type + ")";
    }

    // === Saving and loading ===

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Loads the custom fields and the stored components. */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
        components = input.read("components", DataComponentPatch.CODEC).map(BlockEntity::toMap).orElse(DataComponentMap.EMPTY);
    }

    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
        if (!components.isEmpty()) output.store("components", DataComponentPatch.CODEC, toPatch(components));
    }

    public final void saveWithId(ValueOutput output) {
        saveWithoutMetadata(output);
        Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        // An unregistered type simply writes no "id" here, whereas the game's BlockEntity throws
        // in that case.
        if (id != null) output.putString("id", id.toString());
    }

    public final void saveWithFullMetadata(ValueOutput output) {
        saveWithId(output);
        output.putInt("x", worldPosition.getX());
        output.putInt("y", worldPosition.getY());
        output.putInt("z", worldPosition.getZ());
    }

    public final void saveCustomOnly(ValueOutput output) {
        saveAdditional(output);
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        return save(registries, this::saveWithFullMetadata);
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        return save(registries, this::saveWithId);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        return save(registries, this::saveWithoutMetadata);
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        return save(registries, this::saveCustomOnly);
    }

    private CompoundTag save(HolderLookup.Provider registries, java.util.function.Consumer<ValueOutput> writer) {
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(problemPath(), LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, registries);
            writer.accept(output);
            return output.buildResult();
        }
    }

    /** Makes the block entity saved in {@code tag} (by its "id"), loaded with its components; null if unknown. */
    public static @Nullable BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        Identifier id = tag.getString("id").map(Identifier::tryParse).orElse(null);
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
        if (type == null) return null;
        // Errors thrown while creating or loading the entity propagate from this method; the
        // game's loadStatic catches them, logs them and returns null.
        BlockEntity entity = type.create(pos, state);
        if (entity == null) return null;
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(entity.problemPath(), LOGGER)) {
            entity.loadWithComponents(TagValueInput.create(reporter, registries, tag));
        }
        return entity;
    }

    // === Client sync (plain data) ===

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    // === Components ===

    public DataComponentMap components() {
        return components;
    }

    public void setComponents(DataComponentMap components) {
        this.components = components;
    }

    /** Reads the components this block entity understands; the rest stay in {@link #components()}. */
    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    /** Adds the components this block entity writes onto its item. */
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** Drops from the saved data what {@link #collectImplicitComponents} carries instead. */
    public void removeComponentsFromTag(ValueOutput output) {
    }

    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyComponents(stack::get, stack.getComponentsPatch());
    }

    /**
     * Lets applyImplicitComponents read from {@code defaults} overlaid with {@code patch}; the components
     * it doesn't read (from the patch) are kept in {@link #components()}.
     */
    public final void applyComponents(DataComponentGetter defaults, DataComponentPatch patch) {
        Set<DataComponentType<?>> read = new HashSet<>();
        applyImplicitComponents(new DataComponentGetter() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> @Nullable T get(DataComponentType<? extends T> componentType) {
                read.add(componentType);
                Optional<? extends T> patched = patch.get(componentType);
                if (patched != null) return patched.orElse(null);
                return defaults.get(componentType);
            }
        });
        DataComponentMap.Builder kept = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            if (entry.getValue().isPresent() && !read.contains(entry.getKey())) {
                setRaw(kept, entry.getKey(), entry.getValue().get());
            }
        }
        components = kept.build();
    }

    /** The components for this block entity's item: the kept ones plus the implicit ones. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setRaw(DataComponentMap.Builder builder, DataComponentType type, Object value) {
        builder.set(type, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataComponentPatch toPatch(DataComponentMap map) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (DataComponentType type : map.keySet()) builder.set(type, map.get(type));
        return builder.build();
    }

    private static DataComponentMap toMap(DataComponentPatch patch) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            entry.getValue().ifPresent(value -> setRaw(builder, entry.getKey(), value));
        }
        return builder.build();
    }
}
