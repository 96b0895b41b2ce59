// Stand-in for Minecraft's ScreenRectangle: a rectangle in GUI pixels.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() {
        return left + width;
    }

    public int bottom() {
        return top + height;
    }
}
