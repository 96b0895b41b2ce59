// Stand-in for JEI's IDrawable: only what this mod calls.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphicsExtractor guiGraphics, int xOffset, int yOffset);
}
