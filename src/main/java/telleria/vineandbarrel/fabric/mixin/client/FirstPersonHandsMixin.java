package telleria.vineandbarrel.fabric.mixin.client;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the first-person arms and held items while the tipsy client asks to hide them.
 */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class FirstPersonHandsMixin {

    @Inject(method = "submitHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void vineandbarrel$hideHands(CallbackInfo callback) {
        // Cancelling at HEAD skips both the arms and the held items for this call whenever
        // hidesHands() is true.
        if (TipsyClient.hidesHands()) callback.cancel();
    }
}
