// Stand-in for Minecraft's SectionPos: block to 16-block section coordinates.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int coord) {
        return coord >> 4;
    }

    public static int blockToSectionCoord(double coord) {
        return (int) Math.floor(coord) >> 4;
    }
}
