/*
 * Tooltip component for an aging barrel. It shows a headline, and when the barrel holds a drink,
 * the drink's icon on a row below with its name to the right. Height, width and drawing all share
 * one layout: a text row of lineHeight(font), then a 16-pixel item row when there is a drink. The
 * width is the wider of the headline and the name plus icon and margin.
 */
package telleria.vineandbarrel.barrel.client;

import telleria.vineandbarrel.barrel.AgingBarrelItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemStack;

public class BarrelTooltip implements ClientTooltipComponent {
    private static final int ITEM_SIZE = 16;
    private static final int MARGIN = 4;

    private final ItemStack drink;
    private final int servings;

    public BarrelTooltip(AgingBarrelItem.BarrelTooltipData data) {
        this.drink = data.drink();
        this.servings = data.servings();
    }

    private Component headline() {
        if (this.drink.isEmpty()) {
            return Component.translatable("tooltip.vineandbarrel.aging_barrel.empty");
        }

        // Only a count of exactly 1 uses the singular key; any other count goes to the plural key
        // with the count as its argument.
        return this.servings == 1
                ? Component.translatable("tooltip.vineandbarrel.aging_barrel.single_serving")
                : Component.translatable("tooltip.vineandbarrel.aging_barrel.many_servings", this.servings);
    }

    @Override
    public int getHeight(Font font) {
        // With a font line height of 9 this is 10 for an empty barrel and 26 with a drink.
        return this.drink.isEmpty() ? lineHeight(font) : lineHeight(font) + ITEM_SIZE;
    }

    @Override
    public int getWidth(Font font) {
        return this.drink.isEmpty()
                ? font.width(headline())
                : Math.max(font.width(headline()), font.width(this.drink.getHoverName()) + ITEM_SIZE + MARGIN);
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor gui) {
        if (!this.drink.isEmpty()) {
            gui.item(this.drink, x, y + lineHeight(font), 0);
        }
    }

    @Override
    public void extractText(GuiGraphicsExtractor gui, Font font, int x, int y) {
        // GRAY's value may be null; in that case the headline falls back to opaque white, and
        // ARGB.opaque forces full alpha otherwise.
        var gray = TextColor.GRAY.getValue();

        gui.text(font, headline(), x, y, gray == null ? 0xFFFFFFFF : ARGB.opaque(gray), this.drink.isEmpty());

        if (!this.drink.isEmpty()) {
            // The name is shifted right past the icon and margin, and down by the margin, to sit
            // beside the icon drawn in extractImage.
            gui.text(font, this.drink.getHoverName(), x + ITEM_SIZE + MARGIN, y + lineHeight(font) + MARGIN, 0xFFFFFFFF);
        }
    }

    private static int lineHeight(Font font) {
        return font.lineHeight + 1;
    }
}
