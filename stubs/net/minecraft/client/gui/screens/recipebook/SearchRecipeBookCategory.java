// Stand-in for Minecraft's SearchRecipeBookCategory: the search tabs of recipe books.
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;
import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import telleria.vineandbarrel.fabric.FabricRecipeBook;

public enum SearchRecipeBookCategory implements ExtendedRecipeBookCategory {
    /**
     * The vanilla tabs get no categories here, so their search finds nothing, while Minecraft's
     * list the categories each one searches.
     */
    CRAFTING,
    FURNACE,
    BLAST_FURNACE,
    SMOKER,
    /** Added by the mod's enum mixin (SearchRecipeBookCategoryMixin); declared here because no mixin runtime applies it. */
    VINEANDBARREL_BREWING;

    private final List<RecipeBookCategory> includedCategories;

    SearchRecipeBookCategory(RecipeBookCategory... included) {
        this.includedCategories = List.of(included);
    }

    /** The brewing tab's come from the mod, as its mixin makes them. */
    public List<RecipeBookCategory> includedCategories() {
        return this == VINEANDBARREL_BREWING ? FabricRecipeBook.searchIncluded() : includedCategories;
    }
}
