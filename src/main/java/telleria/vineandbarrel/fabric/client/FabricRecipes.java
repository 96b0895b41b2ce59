/*
 * A static, non-instantiable helper that builds a vanilla RecipeMap from a collection of recipe
 * holders for the Fabric client code.
 */
package telleria.vineandbarrel.fabric.client;

import java.util.Collection;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;

/** Turns the recipes that Fabric's client recipe sync hands over into a vanilla {@link RecipeMap}. */
final class FabricRecipes {

    private FabricRecipes() {}

    static RecipeMap map(Collection<RecipeHolder<?>> recipes) {
        return RecipeMap.create(recipes);
    }
}
