// Stand-in for JEI's IIngredientType: a tag for a kind of ingredient (compared by identity).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
