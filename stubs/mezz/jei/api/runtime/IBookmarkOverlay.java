// Stand-in for JEI's IBookmarkOverlay: only what this mod calls.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientType;
import org.jspecify.annotations.Nullable;

public interface IBookmarkOverlay {
    <T> @Nullable T getIngredientUnderMouse(IIngredientType<T> ingredientType);
}
