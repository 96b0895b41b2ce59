// Stand-in for Minecraft's MemoryModuleType: a typed key of a brain memory.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

/**
 * Not registered and without codecs, unlike the game's memory types.
 */
public final class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> HOME = new MemoryModuleType<>("home");
    public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>("job_site");
    public static final MemoryModuleType<GlobalPos> POTENTIAL_JOB_SITE = new MemoryModuleType<>("potential_job_site");
    public static final MemoryModuleType<GlobalPos> MEETING_POINT = new MemoryModuleType<>("meeting_point");
    public static final MemoryModuleType<List<GlobalPos>> SECONDARY_JOB_SITE = new MemoryModuleType<>("secondary_job_site");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<Long> CANT_REACH_WALK_TARGET_SINCE = new MemoryModuleType<>("cant_reach_walk_target_since");
    public static final MemoryModuleType<net.minecraft.world.level.pathfinder.Path> PATH = new MemoryModuleType<>("path");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
