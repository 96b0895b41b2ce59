// Stand-in for Minecraft's AbstractButton: a widget pressed by a click.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // No click sound plays here, unlike Minecraft's widget.
        if (event.button() == 0 && isMouseOver(event.x(), event.y())) {
            onPress();
            return true;
        }
        return false;
    }
}
