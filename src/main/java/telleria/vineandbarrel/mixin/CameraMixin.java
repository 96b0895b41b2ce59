/*
 * Shifts the camera after vanilla has placed it on its entity, by the offset TipsyClient computes
 * for the current partial tick.
 */
package telleria.vineandbarrel.mixin;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Moves the camera when a pose calls for it. */
@Mixin(Camera.class)
public abstract class CameraMixin {
	@Shadow
	protected abstract void setPosition(Vec3 pos);
	@Shadow
	public abstract Vec3 position();

	/** Lay the camera down with the pose. */
	@Inject(at = @At("TAIL"), method = "alignWithEntity")
	private void vineandbarrel$lieDown(float partialTicks, CallbackInfo ci) {
		Vec3 offset = TipsyClient.cameraOffset((Camera) (Object) this, partialTicks);
		// This is an identity check, so only the exact Vec3.ZERO constant skips the move; an equal
		// but separate zero vector is added and changes nothing.
		if (offset != Vec3.ZERO) setPosition(position().add(offset));
	}
}
