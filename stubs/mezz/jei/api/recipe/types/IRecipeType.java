// Stand-in for JEI's IRecipeType: only what this mod calls.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();
}
