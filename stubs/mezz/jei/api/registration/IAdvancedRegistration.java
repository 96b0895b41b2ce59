// Stand-in for JEI's IAdvancedRegistration: only what this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.advanced.IRecipeButtonControllerFactory;

public interface IAdvancedRegistration {
    IJeiHelpers getJeiHelpers();

    void addRecipeButtonFactory(IRecipeButtonControllerFactory factory);
}
