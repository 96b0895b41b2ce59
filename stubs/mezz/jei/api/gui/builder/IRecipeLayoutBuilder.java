// Stand-in for JEI's IRecipeLayoutBuilder: only what this mod calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    /** Slots whose ingredients focus together. */
    void createFocusLink(IIngredientAcceptor<?>... slots);
}
