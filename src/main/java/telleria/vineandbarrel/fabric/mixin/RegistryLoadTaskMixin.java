/*
 * Before a registry load task freezes its registry, passes that registry to
 * FabricGameTestRegistration.beforeFreeze, but only when the task is a
 * ResourceManagerRegistryLoadTask.
 */
package telleria.vineandbarrel.fabric.mixin;

import java.util.Map;

import telleria.vineandbarrel.fabric.FabricGameTestRegistration;

import net.minecraft.core.WritableRegistry;
import net.minecraft.resources.RegistryLoadTask;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceManagerRegistryLoadTask;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands each registry loaded from resources to the game test registration right before it freezes;
 * other load tasks pass untouched.
 */
@Mixin(RegistryLoadTask.class)
abstract class RegistryLoadTaskMixin {

    @Shadow @Final private WritableRegistry<?> registry;

    /**
     * Injected at HEAD so the registration sees the registry before freezing runs; the loading
     * errors map is not used.
     */
    @Inject(method = "freezeRegistry", at = @At("HEAD"))
    private void vineandbarrel$addGameTests(Map<ResourceKey<?>, Exception> loadingErrors,
            CallbackInfoReturnable<Boolean> callback) {
        // The cast through Object is needed because the mixin class is not a subtype of the target
        // at compile time.
        if ((Object) this instanceof ResourceManagerRegistryLoadTask) {
            FabricGameTestRegistration.beforeFreeze(registry);
        }
    }
}
