// Stand-in for JEI's IGuiHandlerRegistration: only what this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

public interface IGuiHandlerRegistration {
    /** A screen area that shows the recipe types when clicked. */
    void addRecipeClickArea(Class<?> screenClass, int x, int y, int width, int height, IRecipeType<?>... recipeTypes);
}
