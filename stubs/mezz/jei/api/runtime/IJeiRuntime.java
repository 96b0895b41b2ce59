// Stand-in for JEI's IJeiRuntime: only what this mod calls.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IIngredientListOverlay getIngredientListOverlay();

    IBookmarkOverlay getBookmarkOverlay();

    IRecipesGui getRecipesGui();

    IIngredientManager getIngredientManager();

    IJeiHelpers getJeiHelpers();
}
