// Stand-in for Fabric API's SynchronizedRecipes: the recipes a client received from the server.
package net.fabricmc.fabric.api.recipe.v1.sync;

import java.util.Collection;

import net.minecraft.world.item.crafting.RecipeHolder;

@FunctionalInterface
public interface SynchronizedRecipes {
    Collection<RecipeHolder<?>> recipes();
}
