/*
 * Hooks the end of HumanoidModel.setupAnim and hands the model and its render state to
 * TipsyClient.poseBlackout.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lays the blackout, balance and windup poses over a humanoid model once its vanilla animation is set up.
 */
@Mixin(HumanoidModel.class)
abstract class HumanoidModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void vineandbarrel$poseBlackout(HumanoidRenderState state, CallbackInfo ci) {
        // At TAIL, part rotations set here override the vanilla animation for this frame; the cast
        // reaches the model instance the mixin is applied to.
        TipsyClient.poseBlackout((HumanoidModel<?>) (Object) this, state);
    }
}
