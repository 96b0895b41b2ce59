// Stand-in for Minecraft's Climate: only the sampler type that structure generation contexts carry.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    /**
     * Empty in this stub; Minecraft's sampler carries the climate noise functions and samples
     * values from them.
     */
    public static final class Sampler {
    }
}
