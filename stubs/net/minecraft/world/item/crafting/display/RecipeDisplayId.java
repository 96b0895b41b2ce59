// Stand-in for Minecraft's RecipeDisplayId: the number by which client and server name a recipe of the recipe book.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayId(int index) {
}
