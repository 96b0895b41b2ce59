// Stand-in for Minecraft's ConfiguredFeature: a feature with its configuration (plain).
package net.minecraft.world.level.levelgen.feature;

public record ConfiguredFeature<FC, F>(F feature, FC config) {
}
