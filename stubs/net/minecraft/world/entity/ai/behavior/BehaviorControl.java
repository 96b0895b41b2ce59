// Stand-in for Minecraft's BehaviorControl: a behaviour that can start and be ticked.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public interface BehaviorControl<E extends LivingEntity> {
    boolean tryStart(ServerLevel level, E body, long timestamp);

    /**
     * Empty by default in this stub, while in Minecraft each behaviour supplies its own ticking
     * and stopping.
     */
    default void tickOrStop(ServerLevel level, E body, long timestamp) {
    }

    default void doStop(ServerLevel level, E body, long timestamp) {
    }
}
