/*
 * Brackets LivingEntityRenderer.submit with two hooks that share a flag on the render state. At
 * HEAD, beforeRenderLiving gets the state, the pose stored by AvatarRendererMixin under
 * TipsySway.POSE, and the pose stack, and its result is stored under TipsySway.PUSHED. At every
 * RETURN, afterRenderLiving gets that flag so it can pop only what was pushed.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import telleria.vineandbarrel.fabric.client.TipsySway;
import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tilts a living entity's whole submit by the drunk body pose stored on its render state, and pops
 * the tilt again afterwards.
 */
@Mixin(LivingEntityRenderer.class)
abstract class LivingEntityRendererMixin {

    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("HEAD"))
    private void vineandbarrel$beforeRenderLiving(LivingEntityRenderState state, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
        // The flag lives on the render state rather than in a field, so it travels with this
        // submit call. It records whether a push happened.
        state.setData(TipsySway.PUSHED,
                TipsyClient.beforeRenderLiving(state, state.getData(TipsySway.POSE), poseStack));
    }

    /**
     * Every return pops, so the pose stack stays balanced.
     */
    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("RETURN"))
    private void vineandbarrel$afterRenderLiving(LivingEntityRenderState state, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
        // Boolean.TRUE.equals turns a missing flag into false, so nothing is popped when the HEAD
        // hook stored nothing.
        TipsyClient.afterRenderLiving(Boolean.TRUE.equals(state.getData(TipsySway.PUSHED)), poseStack);
    }
}
