// Stand-in for Minecraft's RecipeType: only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A kind of recipe; the vanilla ones are registered in BuiltInRegistries.RECIPE_TYPE. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");

    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, ResourceKey.create(Registries.RECIPE_TYPE, Identifier.withDefaultNamespace(name)),
                new RecipeType<T>() {
                    @Override
                    public String toString() {
                        return name;
                    }
                });
    }
}
