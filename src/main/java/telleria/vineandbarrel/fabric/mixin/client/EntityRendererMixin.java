/*
 * Appends a call to TipsyClient.blackoutShadow at the end of EntityRenderer.finalizeRenderState
 * for every entity type, letting it adjust the state after vanilla has set the shadow.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shrinks or drops a blacked-out player's shadow after the render state's shadow is extracted.
 */
@Mixin(EntityRenderer.class)
abstract class EntityRendererMixin {

    @Inject(method = "finalizeRenderState", at = @At("TAIL"))
    private void vineandbarrel$blackoutShadow(Entity entity, EntityRenderState state, CallbackInfo ci) {
        // Runs for every entity; TipsyClient decides whether this one is affected.
        TipsyClient.blackoutShadow(entity, state);
    }
}
