// Stand-in for Minecraft's LevelLightEngine: light is not simulated.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
    public static final LevelLightEngine EMPTY = new LevelLightEngine();
}
