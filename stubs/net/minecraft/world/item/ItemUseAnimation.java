// Stand-in for Minecraft's ItemUseAnimation: only what this mod calls.
package net.minecraft.world.item;

/**
 * The game has more values, such as BLOCK, BOW and BRUSH.
 */
public enum ItemUseAnimation {
    NONE,
    EAT,
    DRINK
}
