// Stand-in for Minecraft's RegistrySetBuilder: the registry bootstraps handed to data generation (recorded, not built).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;

public class RegistrySetBuilder {
    private final Map<ResourceKey<? extends Registry<?>>, RegistryBootstrap<?>> bootstraps = new LinkedHashMap<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        bootstraps.put(key, bootstrap);
        return this;
    }

    /** The recorded bootstraps by registry, in the order added. */
    public Map<ResourceKey<? extends Registry<?>>, RegistryBootstrap<?>> bootstraps() {
        return bootstraps;
    }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }
}
