// Stand-in for Minecraft's CraftingRecipe: only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** A crafting table recipe. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    /** What stays in the grid: each item's crafting remainder. */
    default List<ItemStack> getRemainingItems(CraftingInput input) {
        List<ItemStack> remaining = new ArrayList<>(input.size());
        for (int i = 0; i < input.size(); i++) {
            ItemStackTemplate remainder = input.getItem(i).getCraftingRemainder();
            remaining.add(remainder == null ? ItemStack.EMPTY : remainder.create());
        }
        return remaining;
    }
}
