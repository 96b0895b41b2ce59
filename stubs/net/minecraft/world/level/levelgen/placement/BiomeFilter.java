// Stand-in for Minecraft's BiomeFilter: places a feature only in biomes that list it (plain).
package net.minecraft.world.level.levelgen.placement;

public class BiomeFilter extends PlacementModifier {
    private static final BiomeFilter INSTANCE = new BiomeFilter();

    private BiomeFilter() {
    }

    public static BiomeFilter biome() {
        return INSTANCE;
    }
}
