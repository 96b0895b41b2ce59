// Stand-in for Minecraft's RandomState: the noise state of a generator (plain).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public final class RandomState {
    public Climate.Sampler createClimateSampler(SamplerContext context) {
        return new Climate.Sampler();
    }
}
