// Stand-in for Minecraft's Renderable: something a screen draws each frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface Renderable {
    void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick);
}
