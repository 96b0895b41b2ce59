/*
 * Lets blocks in a mod tag act as signal smoke sources under campfires, in addition to whatever
 * vanilla already accepts.
 */
package telleria.vineandbarrel.mixin;

import telleria.vineandbarrel.tag.VBTags;

import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks in the {@code CAMPFIRE_SIGNAL_SMOKE} tag count as a smoke source for campfires above them.
 */
@Mixin(CampfireBlock.class)
public abstract class CampfireSignalSmokeMixin {
	/**
	 * Checked at the head; a tagged block short-circuits the vanilla test.
	 */
	@Inject(at = @At("HEAD"), method = "isSmokeSource", cancellable = true)
	private void vineandbarrel$isSmokeSource(BlockState state, CallbackInfoReturnable<Boolean> cir) {
		// Only ever forces true, so untagged blocks still fall through to the vanilla rule and no
		// existing source is removed.
		if (state.is(VBTags.CAMPFIRE_SIGNAL_SMOKE)) {
			cir.setReturnValue(true);
		}
	}
}
