// Stand-in for Minecraft's EffectsInInventory: the effect list beside an inventory screen (a mixin target; draws nothing).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class EffectsInInventory {
    private final AbstractContainerScreen<?> screen;

    public EffectsInInventory(AbstractContainerScreen<?> screen) {
        this.screen = screen;
    }

    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY) {
    }
}
