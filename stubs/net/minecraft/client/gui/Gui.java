// Stand-in for Minecraft's Gui: the in-game overlay, which holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** Closes the old screen and opens the new one, sized to the window. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(minecraft.getWindowWidth(), minecraft.getWindowHeight());
    }
}
