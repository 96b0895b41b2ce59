// Stand-in for Minecraft's FlatLevelGeneratorSettings: the layers and biome of a flat world.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import org.jspecify.annotations.Nullable;

public class FlatLevelGeneratorSettings {
    private final List<FlatLayerInfo> layers;
    private final Optional<HolderSet<StructureSet>> structureOverrides;
    private final @Nullable Holder<Biome> biome;

    FlatLevelGeneratorSettings(List<FlatLayerInfo> layers, Optional<HolderSet<StructureSet>> structureOverrides,
            @Nullable Holder<Biome> biome) {
        this.layers = List.copyOf(layers);
        this.structureOverrides = structureOverrides;
        this.biome = biome;
    }

    public static FlatLevelGeneratorSettings getDefault(HolderGetter<Biome> biomes, HolderGetter<StructureSet> structureSets,
            HolderGetter<PlacedFeature> placedFeatures) {
        // No layers and no structure overrides here, unlike the game's default, which has bedrock,
        // dirt and grass layers and sets structure overrides.
        return new FlatLevelGeneratorSettings(List.of(), Optional.empty(), biomes.getOrThrow(Biomes.PLAINS));
    }

    public FlatLevelGeneratorSettings withBiomeAndLayers(List<FlatLayerInfo> layers,
            Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome) {
        return new FlatLevelGeneratorSettings(layers, structureOverrides, biome);
    }

    public @Nullable Holder<Biome> getBiome() {
        return biome;
    }
}
