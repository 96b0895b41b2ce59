// Stand-in for Minecraft's Biome: the base temperature the mod's wild-crop filters read, and its feature lists.
package net.minecraft.world.level.biome;

public class Biome {
    private final float baseTemperature;
    private final Precipitation precipitation;
    private final BiomeGenerationSettings generationSettings = new BiomeGenerationSettings();

    public Biome(float baseTemperature, Precipitation precipitation) {
        this.baseTemperature = baseTemperature;
        this.precipitation = precipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    public Precipitation getPrecipitation() {
        return precipitation;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
