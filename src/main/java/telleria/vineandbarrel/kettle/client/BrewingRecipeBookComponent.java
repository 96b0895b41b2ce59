/*
 * Sets up the recipe book beside the kettle screen with four tabs in a fixed order, the compass
 * search tab first. It also marks which menu slots count as the grid that placed recipes fill.
 */
package telleria.vineandbarrel.kettle.client;

import java.util.List;

import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleMenu;
import telleria.vineandbarrel.kettle.KettleRegistry;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Items;

/**
 * The brewing recipe book beside the kettle screen: the search tab, then the juices, worts and misc
 * tabs. The kettle's six ingredient slots are the grid recipes are placed into.
 */
public class BrewingRecipeBookComponent extends RecipeBookComponent<BrewKettleMenu> {
    public BrewingRecipeBookComponent(BrewKettleMenu menu) {
        // KettleClient.brewingSearch is read here at construction, so KettleClient.register must
        // run before any kettle screen opens.
        super(menu, List.of(
                new TabInfo(Items.COMPASS, KettleClient.brewingSearch),
                new TabInfo(BaseItems.APPLE_JUICE.get(), KettleRegistry.BREWING_JUICES.get()),
                new TabInfo(BaseItems.BARLEY_WORT_BOTTLE.get(), KettleRegistry.BREWING_WORTS.get()),
                new TabInfo(Items.HONEY_BOTTLE, KettleRegistry.BREWING_MISC.get())));
    }

    @Override
    protected boolean isCraftingSlot(Slot slot) {
        // Menu slots below INDEX_INVENTORY are the kettle's six ingredient slots. The player's
        // inventory slots start at that index, so they are never treated as grid.
        return slot.index < BrewKettleMenu.INDEX_INVENTORY;
    }
}
