// Stand-in for Minecraft's ContainerInput (click types): only what this mod calls.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE
}
