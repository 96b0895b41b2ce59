// Stand-in for Fabric API's BlockApiLookup: providers registered per block or block entity type, asked by find.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class BlockApiLookup<A, C> {
    private static final Map<Identifier, BlockApiLookup<?, ?>> LOOKUPS = new ConcurrentHashMap<>();

    private final Identifier id;
    private final Map<Block, BlockApiProvider<A, C>> byBlock = new ConcurrentHashMap<>();
    private final Map<BlockEntityType<?>, BlockApiProvider<A, C>> byBlockEntity = new ConcurrentHashMap<>();

    private BlockApiLookup(Identifier id) {
        this.id = id;
    }

    /** The lookup of that id, made on first use. */
    @SuppressWarnings("unchecked")
    public static <A, C> BlockApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        // apiClass and contextClass are ignored here, so a second get with the same id but other
        // classes returns the first lookup; Fabric API throws for such a mismatch.
        return (BlockApiLookup<A, C>) LOOKUPS.computeIfAbsent(id, BlockApiLookup::new);
    }

    public Identifier getId() {
        return id;
    }

    public void registerForBlocks(BlockApiProvider<A, C> provider, Block... blocks) {
        for (Block block : blocks) {
            // A block that already has a provider makes this stub throw; Fabric API only logs a
            // warning and keeps the first provider.
            if (byBlock.putIfAbsent(block, provider) != null) {
                throw new IllegalArgumentException("A provider is already registered for " + block + " in " + id);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, @Nullable A> provider,
                                                             BlockEntityType<T> type) {
        BlockApiProvider<A, C> wrapped = (level, pos, state, blockEntity, context) ->
                blockEntity != null && blockEntity.getType() == type ? provider.apply((T) blockEntity, context) : null;
        if (byBlockEntity.putIfAbsent(type, wrapped) != null) {
            throw new IllegalArgumentException("A provider is already registered for " + type + " in " + id);
        }
    }

    public @Nullable A find(Level level, BlockPos pos, C context) {
        return find(level, pos, null, null, context);
    }

    /** Block providers are asked first, then the one of the block entity's type. */
    public @Nullable A find(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        BlockApiProvider<A, C> provider = byBlock.get(state.getBlock());
        if (provider != null) {
            A found = provider.find(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        if (blockEntity != null) {
            provider = byBlockEntity.get(blockEntity.getType());
            if (provider != null) return provider.find(level, pos, state, blockEntity, context);
        }
        return null;
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        @Nullable A find(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }
}
