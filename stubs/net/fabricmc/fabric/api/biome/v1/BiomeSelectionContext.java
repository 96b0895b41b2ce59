// Stand-in for Fabric API's BiomeSelectionContext: the biome a modification's selector is asked about.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public interface BiomeSelectionContext {
    ResourceKey<Biome> getBiomeKey();

    Biome getBiome();

    boolean hasTag(TagKey<Biome> tag);
}
