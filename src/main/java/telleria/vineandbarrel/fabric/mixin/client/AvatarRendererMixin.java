/*
 * At the end of AvatarRenderer.extractRenderState, asks TipsyClient for the avatar's body pose
 * from the avatar and its filled-in state, and stores it under TipsySway.POSE.
 * LivingEntityRendererMixin later reads that key when the state is submitted.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import telleria.vineandbarrel.fabric.client.TipsySway;
import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the avatar's drunk body pose on its render state, once the vanilla values are extracted.
 */
@Mixin(AvatarRenderer.class)
abstract class AvatarRendererMixin {

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
            + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
            at = @At("TAIL"))
    private void vineandbarrel$bodyPose(Avatar avatar, AvatarRenderState state, float partialTick,
            CallbackInfo ci) {
        // Runs at TAIL, so the vanilla fields the pose may read from the state are already set.
        state.setData(TipsySway.POSE, TipsyClient.bodyPose(avatar, state));
    }
}
