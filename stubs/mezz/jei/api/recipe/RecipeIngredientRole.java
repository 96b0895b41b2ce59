// Stand-in for JEI's RecipeIngredientRole: only what this mod calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CRAFTING_STATION
}
