// Stand-in for JEI's IRecipeLayoutDrawable: only what this mod calls.
package mezz.jei.api.gui;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeLayoutDrawable<R> {
    IRecipeCategory<R> getRecipeCategory();

    R getRecipe();
}
