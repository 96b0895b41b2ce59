// Stand-in for JEI's IRecipeHolderType: only what this mod calls.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface IRecipeHolderType<R extends Recipe<?>> extends IRecipeType<RecipeHolder<R>> {
    static <R extends Recipe<?>> IRecipeHolderType<R> create(Identifier uid) {
        return () -> uid;
    }
}
