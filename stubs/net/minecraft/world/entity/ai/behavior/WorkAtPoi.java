// Stand-in for Minecraft's WorkAtPoi: the villager works while standing by its job site.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;

public class WorkAtPoi implements BehaviorControl<Villager> {
    public WorkAtPoi() {
    }

    protected boolean checkExtraStartConditions(ServerLevel level, Villager body) {
        return closeToJobSite(level, body);
    }

    protected boolean canStillUse(ServerLevel level, Villager body, long timestamp) {
        return closeToJobSite(level, body);
    }

    private static boolean closeToJobSite(ServerLevel level, Villager body) {
        GlobalPos site = body.getBrain().getMemory(MemoryModuleType.JOB_SITE).orElse(null);
        return site != null && site.dimension() == level.dimension() && site.pos().closerToCenterThan(body.position(), 1.73);
    }

    @Override
    public boolean tryStart(ServerLevel level, Villager body, long timestamp) {
        // Starts whenever the villager is near its job site, whereas Minecraft also limits
        // attempts to one check every 300 ticks, gated by a random coin flip.
        return checkExtraStartConditions(level, body);
    }
}
