// Stand-in for Minecraft's ResourceManagerRegistryLoadTask: a registry load task reading from resources (target of the mod's mixin).
package net.minecraft.resources;

import com.mojang.serialization.Lifecycle;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.server.packs.resources.ResourceManager;

public class ResourceManagerRegistryLoadTask<T> extends RegistryLoadTask<T> {
    private final ResourceManager resourceManager;

    public ResourceManagerRegistryLoadTask(RegistryDataLoader.RegistryData<T> data, Lifecycle lifecycle,
                                           Map<ResourceKey<?>, Exception> loadingErrors, ResourceManager resourceManager) {
        super(new MappedRegistry<>(data.key()));
        this.resourceManager = resourceManager;
    }

    public ResourceManager resourceManager() {
        return resourceManager;
    }
}
