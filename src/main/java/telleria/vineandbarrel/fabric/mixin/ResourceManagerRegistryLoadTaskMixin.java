/*
 * Hooks the end of each ResourceManagerRegistryLoadTask constructor. For the task whose registry
 * key is the biome registry, it hands the task's resource manager to
 * FabricWildCrops.loadingWorldgen.
 */
package telleria.vineandbarrel.fabric.mixin;

import com.mojang.serialization.Lifecycle;

import java.util.Map;

import telleria.vineandbarrel.fabric.FabricWildCrops;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceManagerRegistryLoadTask;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes the resource manager to the wild crops when the biome registry's load task is created.
 */
@Mixin(ResourceManagerRegistryLoadTask.class)
abstract class ResourceManagerRegistryLoadTaskMixin {

    @Inject(method = "<init>", at = @At("TAIL"))
    private void vineandbarrel$worldgenResources(RegistryDataLoader.RegistryData<?> data, Lifecycle lifecycle,
            Map<ResourceKey<?>, Exception> loadingErrors, ResourceManager resourceManager, CallbackInfo ci) {
        // Other registry keys are skipped, so loadingWorldgen runs once per biome load task
        // created, with that task's resource manager.
        if (data.key().equals(Registries.BIOME)) FabricWildCrops.loadingWorldgen(resourceManager);
    }
}
