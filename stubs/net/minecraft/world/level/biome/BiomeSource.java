// Stand-in for Minecraft's BiomeSource: a generator's biomes (plain).
package net.minecraft.world.level.biome;

public abstract class BiomeSource {
}
