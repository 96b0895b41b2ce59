// Stand-in for Minecraft's DimensionPadding: space kept free above and below a jigsaw structure.
package net.minecraft.world.level.levelgen.structure;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);
}
