package telleria.vineandbarrel.mixin;

import com.mojang.blaze3d.audio.Channel;

import telleria.vineandbarrel.tipsy.client.DrunkEars;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells {@link DrunkEars} whether a source plays as a positioned world sound or as a flat one,
 * based on how the channel sets its attenuation.
 */
@Mixin(Channel.class)
abstract class ChannelMixin {
	/**
	 * The OpenAL source id of this channel, used as the key DrunkEars receives.
	 */
	@Shadow
	@Final
	private int source;

	/**
	 * At TAIL, this reports only after the channel has switched to linear attenuation, which marks
	 * a positioned world sound.
	 */
	@Inject(method = "linearAttenuation", at = @At("TAIL"))
	private void vineandbarrel$muffleWorldSound(final float maxDistance, final CallbackInfo ci) {
		DrunkEars.onWorldSound(this.source);
	}

	/**
	 * Disabled attenuation marks a flat, non-positioned sound.
	 */
	@Inject(method = "disableAttenuation", at = @At("TAIL"))
	private void vineandbarrel$clearFlatSound(final CallbackInfo ci) {
		DrunkEars.onFlatSound(this.source);
	}
}
