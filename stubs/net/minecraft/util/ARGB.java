// Stand-in for Minecraft's ARGB: packing and mixing 0xAARRGGBB colors.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    public static int alpha(int color) { return color >>> 24; }

    public static int red(int color) { return color >> 16 & 0xFF; }

    public static int green(int color) { return color >> 8 & 0xFF; }

    public static int blue(int color) { return color & 0xFF; }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** The rgb of color with the given alpha. */
    public static int color(int alpha, int color) {
        return (alpha & 0xFF) << 24 | color & 0xFFFFFF;
    }

    public static int opaque(int color) {
        return color | 0xFF000000;
    }

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return color(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    /** Blends channel by channel in sRGB-decoded (linear) space. */
    public static int srgbLerp(float t, int from, int to) {
        return color(Math.round(Mth.lerp(t, alpha(from), alpha(to))), mix(t, red(from), red(to)),
                mix(t, green(from), green(to)), mix(t, blue(from), blue(to)));
    }

    /**
     * Decodes with a plain 2.2 power curve, which only approximates the piecewise sRGB transfer
     * function.
     */
    private static int mix(float t, int a, int b) {
        double la = Math.pow(a / 255.0, 2.2), lb = Math.pow(b / 255.0, 2.2);
        return (int) Math.round(Math.pow(la + t * (lb - la), 1 / 2.2) * 255);
    }
}
