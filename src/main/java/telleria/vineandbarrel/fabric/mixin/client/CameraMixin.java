package telleria.vineandbarrel.fabric.mixin.client;

import telleria.vineandbarrel.tipsy.TipsyWobble;
import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the tipsy sway and roll to the rendered camera. The roll is applied only inside
 * {@code setRotation}'s quaternion while the wobble call runs, and reset afterwards.
 */
@Mixin(Camera.class)
abstract class CameraMixin {

    @Shadow private Entity entity;
    @Shadow private float yRot;
    @Shadow private float xRot;

    @Shadow protected abstract void setRotation(float yaw, float pitch);

    @Unique private float vineandbarrel$roll;

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void vineandbarrel$wobble(float partialTicks, CallbackInfo ci) {
        TipsyWobble.Angles angles = TipsyClient.cameraAngles(entity, partialTicks);
        // When there are no angles, the vanilla rotation stands and no second setRotation call is
        // made.
        if (angles.isNone()) return;
        vineandbarrel$roll = angles.roll();
        // The finally block resets the roll even if setRotation throws, so later vanilla
        // setRotation calls never pick up a stale roll.
        try {
            // The offsets are added to the yaw and pitch that alignWithEntity has just set.
            setRotation(yRot + angles.yaw(), xRot + angles.pitch());
        } finally {
            vineandbarrel$roll = 0;
        }
    }

    /**
     * Applies the pending roll, in degrees, to the camera quaternion; it is zero outside the wobble call.
     */
    @ModifyArg(method = "setRotation", index = 2,
            at = @At(value = "INVOKE",
                    target = "Lorg/joml/Quaternionf;rotationYXZ(FFF)Lorg/joml/Quaternionf;"))
    private float vineandbarrel$roll(float roll) {
        // Converts degrees to radians; for example, a 10 degree roll subtracts about 0.1745 from
        // the vanilla roll argument.
        return roll - vineandbarrel$roll * Mth.DEG_TO_RAD;
    }
}
