// Stand-in for Minecraft's ValidateNearbyPoi: forgets a remembered POI that no longer exists there.
package net.minecraft.world.entity.ai.behavior;

import java.util.function.Predicate;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;

public final class ValidateNearbyPoi {
    private ValidateNearbyPoi() {
    }

    public static BehaviorControl<LivingEntity> create(Predicate<Holder<PoiType>> poiType, MemoryModuleType<GlobalPos> memory) {
        return (level, body, timestamp) -> {
            // Only villagers have the memory checked here, whereas Minecraft's version works
            // through any entity's brain.
            Brain<?> brain = body instanceof net.minecraft.world.entity.npc.villager.Villager v ? v.getBrain() : null;
            if (brain == null) return false;
            GlobalPos pos = brain.getMemory(memory).orElse(null);
            if (pos == null || pos.dimension() != level.dimension() || !pos.pos().closerToCenterThan(body.position(), 16.0)) {
                return false;
            }
            boolean exists = level.getPoiManager().getType(pos.pos()).filter(poiType).isPresent();
            if (!exists) brain.eraseMemory(memory);
            return true;
        };
    }
}
