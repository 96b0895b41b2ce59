// Stand-in for Minecraft's RenderShape: how a block is drawn (only a value here).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
