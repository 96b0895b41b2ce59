/*
 * Draws the kettle screen each frame from values the menu exposes. It draws the background texture
 * first, then a slice of the arrow sprite as wide as the scaled brew progress, then a gauge as
 * tall as servings over capacity, then one status line. The cold warning takes priority over the
 * makes-nothing line, so at most one line shows, and both sit at the same spot below the grid.
 */
package telleria.vineandbarrel.kettle.client;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.kettle.BrewKettleMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The kettle's screen: the 3x2 ingredient grid over the player's inventory, the brewing arrow,
 * the fill gauge, and a line when the kettle is cold or its ingredients make nothing, with the
 * brewing recipe book beside it.
 */
public class BrewKettleScreen extends AbstractRecipeBookScreen<BrewKettleMenu> {
    private static final Identifier TEXTURE = VineAndBarrel.id("textures/gui/brew_kettle.png");
    /** The brewing arrow, 24x17, drawn over its empty outline at (89, 25). */
    private static final int ARROW_X = 89;
    private static final int ARROW_Y = 25;
    private static final int ARROW_H = 17;
    /** The gauge beside the arrow, filled from the bottom. */
    private static final int GAUGE_X = 122;
    private static final int GAUGE_Y = 17;
    private static final int GAUGE_H = 36;
    private static final int INK = 0xFF404040;
    private static final int WARNING = 0xFFAA3030;

    public BrewKettleScreen(BrewKettleMenu menu, Inventory inventory, Component title) {
        super(menu, new BrewingRecipeBookComponent(menu), inventory, title);
    }

    /** The book button, left of the grid. */
    @Override
    protected ScreenPosition getRecipeBookButtonPosition() {
        return new ScreenPosition(this.leftPos + 5, this.topPos + 26);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
        // The filled arrow sits at (176, 15) in the texture. Only the first progress pixels of its
        // width are copied, so the arrow grows from left to right over its empty outline.
        int progress = this.menu.getBrewProgressScaled();
        if (progress > 0) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x + ARROW_X, y + ARROW_Y, 176, 15, progress, ARROW_H, 256, 256);
        }
        // Servings are scaled to the 36-pixel gauge with integer maths, and dividing by capacity
        // needs it nonzero. For example, 32 of 64 servings give 32 * 36 / 64 = 18 pixels. Fewer
        // servings than one pixel's worth round down to 0 and draw nothing.
        int level = this.menu.getServings() * GAUGE_H / this.menu.getCapacity();
        if (level > 0) {
            // The fill rises from the gauge's bottom edge by level pixels, 6 pixels wide, in a
            // fixed blue that does not follow the brew colour.
            graphics.fill(x + GAUGE_X, y + GAUGE_Y + GAUGE_H - level, x + GAUGE_X + 6, y + GAUGE_Y + GAUGE_H, 0xFF3F76E4);
        }
        if (!this.menu.isHeated()) {
            graphics.text(this.font, Component.translatable("container.vineandbarrel.brew_kettle.not_heated"),
                    x + 8, y + 60, WARNING, false);
        } else if (this.menu.ingredientsMakeNothing()) {
            graphics.text(this.font, Component.translatable("container.vineandbarrel.brew_kettle.makes_nothing"),
                    x + 8, y + 60, INK, false);
        }
    }
}
