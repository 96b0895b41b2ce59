// Stand-in for Minecraft's ServerRecipeBook: only what this mod calls.
package net.minecraft.stats;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

/** The recipes a server player has unlocked. */
public class ServerRecipeBook extends RecipeBook {
    private final Set<ResourceKey<Recipe<?>>> known = new HashSet<>();

    public void add(ResourceKey<Recipe<?>> recipe) {
        known.add(recipe);
    }

    public boolean contains(ResourceKey<Recipe<?>> recipe) {
        return known.contains(recipe);
    }
}
