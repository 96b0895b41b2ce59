// Stand-in for Fabric API's FabricDataGenerator: packs of data providers (recorded, run by whoever holds them).
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;

/**
 * Unlike Fabric API's class, this stub does not extend DataGenerator and only collects packs and
 * providers.
 */
public final class FabricDataGenerator {
    private final FabricDataOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.registries = registries;
    }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    public List<Pack> packs() {
        return packs;
    }

    public final class Pack {
        private final List<DataProvider> providers = new ArrayList<>();

        public <T extends DataProvider> T addProvider(Factory<T> factory) {
            T provider = factory.create(output);
            providers.add(provider);
            return provider;
        }

        public <T extends DataProvider> T addProvider(RegistryDependentFactory<T> factory) {
            T provider = factory.create(output, registries);
            providers.add(provider);
            return provider;
        }

        public List<DataProvider> providers() {
            return providers;
        }

        @FunctionalInterface
        public interface Factory<T extends DataProvider> {
            T create(FabricDataOutput output);
        }

        @FunctionalInterface
        public interface RegistryDependentFactory<T extends DataProvider> {
            T create(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries);
        }
    }
}
