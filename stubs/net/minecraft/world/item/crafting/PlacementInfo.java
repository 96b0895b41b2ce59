// Stand-in for Minecraft's PlacementInfo: only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

/** The ingredients the recipe book places for a recipe. */
public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());

    private final List<Ingredient> ingredients;

    private PlacementInfo(List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return ingredients.isEmpty() ? NOT_PLACEABLE : new PlacementInfo(List.copyOf(ingredients));
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public boolean isImpossibleToPlace() {
        return ingredients.isEmpty();
    }
}
