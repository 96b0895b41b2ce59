// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere (the flat generator's).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    public Holder<Biome> biome() {
        return biome;
    }
}
