// Stand-in for Minecraft's RecipeBookMenu: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.crafting.RecipeHolder;

/** A menu the recipe book can place recipes into. */
public abstract class RecipeBookMenu extends AbstractContainerMenu {
    public RecipeBookMenu(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    public abstract PostPlaceAction handlePlacement(boolean useMaxItems, boolean allowDroppingItemsToClear,
            RecipeHolder<?> recipe, ServerLevel level, Inventory inventory);

    public abstract void fillCraftSlotsStackedContents(StackedItemContents contents);

    public abstract RecipeBookType getRecipeBookType();

    public enum PostPlaceAction {
        NOTHING,
        PLACE_GHOST_RECIPE
    }
}
