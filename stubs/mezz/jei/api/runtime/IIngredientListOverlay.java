// Stand-in for JEI's IIngredientListOverlay: only what this mod calls.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientType;
import org.jspecify.annotations.Nullable;

public interface IIngredientListOverlay {
    <T> @Nullable T getIngredientUnderMouse(IIngredientType<T> ingredientType);

    boolean hasKeyboardFocus();
}
