// Stand-in for Minecraft's RarityFilter: places a feature once in so many chunks (plain).
package net.minecraft.world.level.levelgen.placement;

public class RarityFilter extends PlacementModifier {
    private final int chance;

    private RarityFilter(int chance) {
        this.chance = chance;
    }

    public static RarityFilter onAverageOnceEvery(int chance) {
        return new RarityFilter(chance);
    }

    public int chance() {
        return chance;
    }
}
