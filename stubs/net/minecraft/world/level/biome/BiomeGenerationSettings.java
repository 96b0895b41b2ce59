// Stand-in for Minecraft's BiomeGenerationSettings: a biome's placed features, by decoration step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<List<Holder<PlacedFeature>>> features = new ArrayList<>();

    public BiomeGenerationSettings() {
        for (int i = 0; i < GenerationStep.Decoration.values().length; i++) features.add(new ArrayList<>());
    }

    /** One set per decoration step, in step order. */
    public List<HolderSet<PlacedFeature>> features() {
        return features.stream().<HolderSet<PlacedFeature>>map(HolderSet::direct).toList();
    }

    /** What biome modifications (Fabric's BiomeModifications) call to add a feature. */
    public void addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        List<Holder<PlacedFeature>> list = features.get(step.ordinal());
        if (!list.contains(feature)) list.add(feature);
    }
}
