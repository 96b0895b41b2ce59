// Stand-in for Fabric API's FabricTagProvider: generates the tags of one registry (recorded).
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public abstract class FabricTagProvider<T> implements DataProvider {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final CompletableFuture<HolderLookup.Provider> registries;
    /** Each tag's entries: resource keys from builder, values from valueLookupBuilder. */
    private final Map<TagKey<T>, List<Object>> tags = new LinkedHashMap<>();

    public FabricTagProvider(FabricDataOutput output, ResourceKey<? extends Registry<T>> registryKey,
            CompletableFuture<HolderLookup.Provider> registries) {
        this.registryKey = registryKey;
        this.registries = registries;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    protected Builder<ResourceKey<T>> builder(TagKey<T> tag) {
        return new Builder<>(tags.computeIfAbsent(tag, key -> new ArrayList<>()));
    }

    protected Builder<T> valueLookupBuilder(TagKey<T> tag) {
        return new Builder<>(tags.computeIfAbsent(tag, key -> new ArrayList<>()));
    }

    /** Collects the tags; the stand-in writes no files. */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenAccept(this::addTags);
    }

    public Map<TagKey<T>, List<Object>> tags() {
        return tags;
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey;
    }

    public static final class Builder<E> {
        private final List<Object> entries;

        Builder(List<Object> entries) {
            this.entries = entries;
        }

        /**
         * Only add exists here; Fabric's tag builders can also add other tags and optional
         * entries.
         */
        public Builder<E> add(E entry) {
            entries.add(entry);
            return this;
        }
    }

    public abstract static class ItemTagProvider extends FabricTagProvider<Item> {
        public ItemTagProvider(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, Registries.ITEM, registries);
        }
    }
}
