// Stand-in for Minecraft's ScheduledTickAccess: schedules block (and fluid) ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface ScheduledTickAccess {
    void scheduleTick(BlockPos pos, Block block, int delay);

    /**
     * Ignored here; the game schedules fluid ticks.
     */
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }
}
