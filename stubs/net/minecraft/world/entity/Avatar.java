// Stand-in for Minecraft's Avatar: a player-like living entity (the avatar renderer's entity; a mixin target's parameter type).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
