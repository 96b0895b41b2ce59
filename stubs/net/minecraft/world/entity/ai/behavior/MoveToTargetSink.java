// Stand-in for Minecraft's MoveToTargetSink: turns the walk target memory into a navigation path.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

public class MoveToTargetSink implements BehaviorControl<Mob> {
    public MoveToTargetSink() {
    }

    @Override
    public boolean tryStart(ServerLevel level, Mob body, long timestamp) {
        // Only villagers are handled in this stub, whereas Minecraft's version reads the walk
        // target from the brain of any mob.
        if (!(body instanceof net.minecraft.world.entity.npc.villager.Villager villager)) return false;
        WalkTarget target = villager.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
        if (target == null) return false;
        if (target.getTarget().currentBlockPosition().closerToCenterThan(body.position(), target.getCloseEnoughDist() + 0.5)) {
            return false;
        }
        return body.getNavigation().moveTo(body.getNavigation().createPath(target.getTarget().currentBlockPosition(),
                target.getCloseEnoughDist()), target.getSpeedModifier());
    }
}
