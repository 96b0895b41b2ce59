// Stand-in for Minecraft's ThreadedLevelLightEngine: light is not simulated, so nothing is ever pending.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ThreadedLevelLightEngine extends LevelLightEngine {
    public void tryScheduleUpdate() {
    }

    public CompletableFuture<?> waitForPendingTasks(int chunkX, int chunkZ) {
        return CompletableFuture.completedFuture(null);
    }
}
