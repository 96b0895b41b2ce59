/*
 * Injects into submitArmWithItem just after its first pushPose. It passes the method's pose stack,
 * its first float argument as the partial tick, and the local arm to TipsyClient.windupHand.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Moves a first-person arm for the windup, inside the pose pushed for that arm.
 */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class FirstPersonArmMixin {

    /**
     * Placed after the first push, so the windup transform lands inside that arm's pose and is
     * undone by the matching pop. ordinal 0 selects the first float argument.
     */
    @Inject(method = "submitArmWithItem",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V",
                    ordinal = 0, shift = At.Shift.AFTER))
    private void vineandbarrel$windupHand(CallbackInfo ci, @Local(argsOnly = true) PoseStack poseStack,
            @Local(argsOnly = true, ordinal = 0) float partialTick, @Local HumanoidArm arm) {
        TipsyClient.windupHand(poseStack, arm == HumanoidArm.RIGHT, partialTick);
    }
}
