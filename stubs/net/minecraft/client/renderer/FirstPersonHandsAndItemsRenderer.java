// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer: draws the hands in first person (a mixin target; draws nothing).
package net.minecraft.client.renderer;

public class FirstPersonHandsAndItemsRenderer {
    public void submitHandsWithItems(float partialTick) {
    }
}
