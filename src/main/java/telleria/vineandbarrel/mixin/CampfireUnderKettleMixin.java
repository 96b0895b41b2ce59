/*
 * Cancels a campfire's particle spawning when KettleTags reports that a kettle hides its smoke,
 * leaving the campfire otherwise unchanged.
 */
package telleria.vineandbarrel.mixin;

import telleria.vineandbarrel.kettle.KettleTags;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the campfire's particles where a kettle above it hides the smoke.
 */
@Mixin(CampfireBlock.class)
public abstract class CampfireUnderKettleMixin {
	/**
	 * Static to match the static target; cancelling at the head skips the whole particle call for
	 * that tick, not only the smoke.
	 */
	@Inject(at = @At("HEAD"), method = "makeParticles", cancellable = true)
	private static void vineandbarrel$noSmokeThroughKettle(
			Level level, BlockPos pos, boolean isSignalFire, boolean alwaysGenerateSmoke, CallbackInfo ci) {
		// The signal-fire flag is passed along, but the always-generate-smoke flag is ignored
		// here.
		if (KettleTags.hidesCampfireSmoke(level, pos, isSignalFire)) {
			ci.cancel();
		}
	}
}
