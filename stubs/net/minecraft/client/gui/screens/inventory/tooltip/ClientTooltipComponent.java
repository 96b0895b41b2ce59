// Stand-in for Minecraft's ClientTooltipComponent: one part of a tooltip, measured and drawn on the client.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface ClientTooltipComponent {
    int getHeight(Font font);

    int getWidth(Font font);

    default void extractText(GuiGraphicsExtractor gui, Font font, int x, int y) {
    }

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor gui) {
    }
}
