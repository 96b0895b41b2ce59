// Stand-in for Fabric API's FabricDynamicRegistryProvider: writes registry entries built for data generation (recorded).
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;

public abstract class FabricDynamicRegistryProvider implements DataProvider {
    private final CompletableFuture<HolderLookup.Provider> registries;

    /**
     * This stub ignores the output argument, unlike Fabric API's provider, which writes the
     * collected entries as JSON files under it.
     */
    public FabricDynamicRegistryProvider(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.registries = registries;
    }

    protected abstract void configure(HolderLookup.Provider registries, Entries entries);

    /** Collects the entries; the stand-in writes no files. */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenAccept(lookup -> configure(lookup, new Entries()));
    }

    public static final class Entries {
        private final List<Holder.Reference<?>> added = new ArrayList<>();

        public <T> void addAll(HolderLookup.RegistryLookup<T> registry) {
            registry.listElements().forEach(added::add);
        }

        public List<Holder.Reference<?>> added() {
            return added;
        }
    }
}
