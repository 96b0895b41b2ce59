// Stand-in for Minecraft's AbstractSignRenderer: draws a sign and its text (a mixin target; draws nothing).
package net.minecraft.client.renderer.blockentity;

public abstract class AbstractSignRenderer {
}
