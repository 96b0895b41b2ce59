// Stand-in for Minecraft's RecipeHolder: only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

/** A recipe with its id. */
public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
    @Override
    public String toString() {
        return id.identifier().toString();
    }
}
