// Stand-in for Minecraft's RecipeBookType: only what this mod calls.
package net.minecraft.world.inventory;

public enum RecipeBookType {
    CRAFTING,
    FURNACE,
    /** Added in the real game by the mod's own mixin (fabric/mixin/RecipeBookTypeMixin); declared here since no mixin runs. */
    VINEANDBARREL_BREWING
}
