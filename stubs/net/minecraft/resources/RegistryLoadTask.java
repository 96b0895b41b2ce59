// Stand-in for Minecraft's RegistryLoadTask: loads one registry's data and freezes it (target of the mod's mixin).
package net.minecraft.resources;

import java.util.Map;
import net.minecraft.core.WritableRegistry;

public abstract class RegistryLoadTask<T> {
    private final WritableRegistry<T> registry;

    protected RegistryLoadTask(WritableRegistry<T> registry) {
        this.registry = registry;
    }

    public WritableRegistry<T> registry() {
        return registry;
    }

    /** Freezes the registry; returns whether there were no loading errors. */
    public boolean freezeRegistry(Map<ResourceKey<?>, Exception> loadingErrors) {
        registry.freeze();
        return loadingErrors.isEmpty();
    }
}
