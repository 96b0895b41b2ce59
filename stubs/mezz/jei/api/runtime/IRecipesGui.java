// Stand-in for JEI's IRecipesGui: only what this mod calls.
package mezz.jei.api.runtime;

import java.util.List;
import java.util.Optional;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void showTypes(List<IRecipeType<?>> recipeTypes);

    <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType);
}
