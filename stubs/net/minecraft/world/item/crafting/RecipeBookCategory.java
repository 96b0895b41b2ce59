// Stand-in for Minecraft's RecipeBookCategory: only what this mod calls.
package net.minecraft.world.item.crafting;

/** A recipe book tab recipes are sorted into (a plain registered value). */
public class RecipeBookCategory implements ExtendedRecipeBookCategory {
}
