package telleria.vineandbarrel.mixin;

import telleria.vineandbarrel.tipsy.BlackoutPose;
import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Carries the tipsy client state on the avatar render state, so
 * {@link telleria.vineandbarrel.tipsy.client.TipsyClient} can write it and the models can read it back.
 */
@Mixin(AvatarRenderState.class)
public abstract class AvatarRenderStateMixin implements TipsyClient.BlackoutCarrier {
	/** The blackout pose, or null. */
	@Unique
	private BlackoutPose.@Nullable Body vineandbarrel$blackout;

	/**
	 * Written by TipsyClient and read back by the models. It stays 0 until first set.
	 */
	@Unique
	private float vineandbarrel$balance;

	/**
	 * Also 0 until set.
	 */
	@Unique
	private float vineandbarrel$windup;

	@Override
	public BlackoutPose.@Nullable Body vineandbarrel$blackout() {
		// A null result means no blackout pose applies.
		return vineandbarrel$blackout;
	}

	@Override
	public void vineandbarrel$setBlackout(BlackoutPose.@Nullable Body pose) {
		// Passing null clears the pose.
		vineandbarrel$blackout = pose;
	}

	@Override
	public float vineandbarrel$balance() {
		return vineandbarrel$balance;
	}

	@Override
	public void vineandbarrel$setBalance(float balance) {
		vineandbarrel$balance = balance;
	}

	@Override
	public float vineandbarrel$windup() {
		return vineandbarrel$windup;
	}

	@Override
	public void vineandbarrel$setWindup(float windup) {
		vineandbarrel$windup = windup;
	}
}
