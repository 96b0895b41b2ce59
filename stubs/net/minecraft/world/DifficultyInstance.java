// Stand-in for Minecraft's DifficultyInstance: only what this mod calls.
package net.minecraft.world;

/** The local difficulty at a place and time (a plain value here). */
public class DifficultyInstance {
    /**
     * Ignores its argument and holds no value; Minecraft's constructor computes an effective
     * difficulty from more inputs than the game time.
     */
    public DifficultyInstance(long gameTime) {
    }
}
