// Stand-in for Minecraft's ServerLevelAccessor: a level accessor on the server side.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    default void addFreshEntityWithPassengers(Entity entity) {
        // Passengers are not added here, unlike the game.
        addFreshEntity(entity);
    }

    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getGameTime());
    }
}
