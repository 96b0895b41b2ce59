// Stand-in for Minecraft's FlatLevelSource: a flat world generator (generation itself is plain).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.getBiome()));
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() {
        return settings;
    }
}
