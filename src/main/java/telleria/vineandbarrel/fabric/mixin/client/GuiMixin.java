/*
 * Cancels Gui.setScreen at its head whenever BlackoutClient.blocksScreen says so for the screen
 * being set, which may be null.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import telleria.vineandbarrel.tipsy.client.BlackoutClient;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops a screen opening while the blackout blocks it, before anything can be drawn.
 */
@Mixin(Gui.class)
abstract class GuiMixin {

    @Inject(method = "setScreen", at = @At("HEAD"),
            cancellable = true)
    private void vineandbarrel$screenOpening(@Nullable Screen screen, CallbackInfo callback) {
        // A cancelled call returns before any vanilla code runs, so the current screen stays as it
        // was.
        if (BlackoutClient.blocksScreen(screen)) callback.cancel();
    }
}
