// Stand-in for Minecraft's DefaultTooltipPositioner: a tooltip beside the mouse, kept on screen.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {
    }

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        // Flip gives mouseX − 24 − width; Minecraft's gives mouseX − 12 − width.
        if (x + tooltipWidth > screenWidth) x = Math.max(mouseX - 24 - tooltipWidth, 4);
        if (y + tooltipHeight + 3 > screenHeight) y = screenHeight - tooltipHeight - 3;
        return new Vector2i(x, y);
    }
}
