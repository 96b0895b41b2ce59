/*
 * Injects into LocalPlayer.aiStep right after ClientInput.tick and passes the player and its input
 * to TipsyClient.onMovementInput every tick.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the local player's movement input to the tipsy client right after the keys are read each tick.
 */
@Mixin(LocalPlayer.class)
abstract class LocalPlayerMixin {

    @Inject(method = "aiStep",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/ClientInput;tick()V",
                    shift = At.Shift.AFTER))
    private void vineandbarrel$movementInput(CallbackInfo ci) {
        // Placed after the input tick, so the input already holds this tick's key state, and any
        // change lands before aiStep goes on to use it.
        LocalPlayer player = (LocalPlayer) (Object) this;
        TipsyClient.onMovementInput(player, player.input);
    }
}
