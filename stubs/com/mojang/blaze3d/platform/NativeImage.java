// Stand-in for Minecraft's NativeImage: an in-memory pixel grid (ABGR ints), no GPU upload.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The zero flag is ignored because a Java array always starts cleared; Minecraft's allocates
     * native memory and clears it only when the flag is true.
     */
    public NativeImage(int width, int height, boolean zero) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    public int getPixel(int x, int y) {
        return pixels[index(x, y)];
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        return y * width + x;
    }
}
