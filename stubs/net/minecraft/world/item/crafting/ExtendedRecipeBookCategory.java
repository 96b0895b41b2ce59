// Stand-in for Minecraft's ExtendedRecipeBookCategory: only what this mod calls.
package net.minecraft.world.item.crafting;

/** A recipe book tab: a plain category or a search over several. */
public interface ExtendedRecipeBookCategory {
}
