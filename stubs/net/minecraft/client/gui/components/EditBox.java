// Stand-in for Minecraft's EditBox: a text field (only its type is used here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    /**
     * Stored as given, while Minecraft cuts the text to the box's maximum length and applies its
     * filter.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean capturesInput() {
        return isFocused();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
    }
}
