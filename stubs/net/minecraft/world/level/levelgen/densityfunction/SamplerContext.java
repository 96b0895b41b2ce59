// Stand-in for Minecraft's SamplerContext (plain).
package net.minecraft.world.level.levelgen.densityfunction;

public final class SamplerContext {
    public static final SamplerContext EMPTY_UNCACHED = new SamplerContext();

    private SamplerContext() {
    }
}
