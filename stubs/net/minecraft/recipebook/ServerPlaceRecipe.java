// Stand-in for Minecraft's ServerPlaceRecipe: only what this mod calls.
package net.minecraft.recipebook;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Places a recipe from the player's inventory into a grid, simplified: the grid goes back to the
 * inventory, then each ingredient in order takes its slot, with one batch (or, with max items, as
 * many as the inventory and the stack sizes allow).
 */
public final class ServerPlaceRecipe {
    private ServerPlaceRecipe() {
    }

    public static <R extends Recipe<?>> RecipeBookMenu.PostPlaceAction placeRecipe(CraftingMenuAccess<R> menu, int gridWidth,
            int gridHeight, List<Slot> inputGridSlots, List<Slot> slotsToClear, Inventory inventory, RecipeHolder<R> recipe,
            boolean useMaxItems, boolean allowDroppingItemsToClear) {
        // Grid slots are emptied one at a time, so a stack that does not fit ends the call with
        // the earlier slots already moved, whereas Minecraft tests the whole grid before it moves
        // anything. When dropping is allowed, a stack that does not fit is discarded here, while
        // Minecraft drops it at the player.
        for (Slot slot : slotsToClear) {
            ItemStack stack = slot.getItem().copy();
            if (!stack.isEmpty() && !inventory.add(stack) && !allowDroppingItemsToClear) {
                return RecipeBookMenu.PostPlaceAction.NOTHING;
            }
            slot.set(ItemStack.EMPTY);
        }
        menu.clearCraftingContent();
        List<Ingredient> ingredients = recipe.value().placementInfo().ingredients();
        if (ingredients.isEmpty() || ingredients.size() > inputGridSlots.size()) {
            return RecipeBookMenu.PostPlaceAction.NOTHING;
        }
        int batches = useMaxItems ? Integer.MAX_VALUE : 1;
        for (Ingredient ingredient : ingredients) {
            int uses = 0;
            for (Ingredient other : ingredients) {
                uses += other.equals(ingredient) ? 1 : 0;
            }
            int available = 0;
            int stackLimit = Integer.MAX_VALUE;
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (ingredient.test(stack)) {
                    available += stack.getCount();
                    stackLimit = Math.min(stackLimit, stack.getMaxStackSize());
                }
            }
            batches = Math.min(batches, Math.min(available / uses, stackLimit));
        }
        if (batches <= 0) {
            return RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE;
        }
        List<ItemStack> taken = new ArrayList<>();
        for (Ingredient ingredient : ingredients) {
            ItemStack placed = ItemStack.EMPTY;
            int needed = batches;
            for (int i = 0; i < inventory.getContainerSize() && needed > 0; i++) {
                ItemStack stack = inventory.getItem(i);
                if (ingredient.test(stack) && (placed.isEmpty() || ItemStack.isSameItemSameComponents(placed, stack))) {
                    ItemStack part = inventory.removeItem(i, Math.min(needed, stack.getCount()));
                    needed -= part.getCount();
                    if (placed.isEmpty()) {
                        placed = part;
                    } else {
                        placed.grow(part.getCount());
                    }
                }
            }
            taken.add(placed);
        }
        // Ingredient i always goes to grid slot i and gridWidth and gridHeight are ignored,
        // whereas Minecraft lays the items out by the recipe's shape.
        for (int i = 0; i < taken.size(); i++) {
            inputGridSlots.get(i).set(taken.get(i));
        }
        return RecipeBookMenu.PostPlaceAction.NOTHING;
    }

    /** The menu side of a placement. */
    public interface CraftingMenuAccess<T extends Recipe<?>> {
        void fillCraftSlotsStackedContents(StackedItemContents contents);

        void clearCraftingContent();

        boolean recipeMatches(RecipeHolder<T> recipe);
    }
}
