// Stand-in for Minecraft's Mth: the math helpers this mod calls.
package net.minecraft.util;

import net.minecraft.core.Vec3i;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    private Mth() {}

    /**
     * Exact Math.sin here; Minecraft's Mth.sin reads a precomputed lookup table, so its results
     * can differ slightly. Mth.cos below differs the same way.
     */
    public static float sin(double value) { return (float) Math.sin(value); }

    public static float cos(double value) { return (float) Math.cos(value); }

    /**
     * Plain Math.atan2 here; Minecraft's Mth.atan2 is its own table-based approximation.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(float value) { return (int) Math.floor(value); }

    public static int floor(double value) { return (int) Math.floor(value); }

    /** Ceiling of a / b for a positive divisor. */
    public static int positiveCeilDiv(int a, int b) { return -Math.floorDiv(-a, b); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float t, float from, float to) { return from + t * (to - from); }

    public static double lerp(double t, double from, double to) { return from + t * (to - from); }

    /** Moves from toward to by at most step. */
    public static float approach(float from, float to, float step) {
        step = Math.abs(step);
        return from < to ? clamp(from + step, from, to) : clamp(from - step, to, from);
    }

    /** The angle in [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static int wrapDegrees(int degrees) {
        int d = degrees % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    /** A scrambled seed from block coordinates. */
    public static long getSeed(int x, int y, int z) {
        long seed = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        seed = seed * seed * 42317861L + seed * 11L;
        return seed >> 16;
    }

    public static long getSeed(Vec3i pos) {
        return getSeed(pos.getX(), pos.getY(), pos.getZ());
    }
}
