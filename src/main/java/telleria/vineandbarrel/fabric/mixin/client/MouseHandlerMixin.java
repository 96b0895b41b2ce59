/*
 * Replaces the sensitivity value read in turnPlayer with what TipsyClient.mouseSensitivity returns
 * for it, so the mouse turn uses the adjusted number. The stored option itself is untouched.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Passes the mouse sensitivity option through the tipsy client when the mouse turns the player.
 */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {

    /**
     * Ordinal 0 is the first option read in turnPlayer, the sensitivity; the option's value is a Double.
     */
    @ModifyExpressionValue(method = "turnPlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/OptionInstance;get()Ljava/lang/Object;",
                    ordinal = 0))
    private Object vineandbarrel$sensitivity(Object sensitivity) {
        // The cast throws if the first option read there ever yields a non-Double.
        return TipsyClient.mouseSensitivity((Double) sensitivity);
    }
}
