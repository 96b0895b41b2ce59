// Stand-in for Minecraft's Wolf: a tameable animal with an owner.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/**
 * Extends Animal directly, not TamableAnimal as in the game, so taming only stores the owner.
 */
public class Wolf extends Animal implements OwnableEntity, NeutralMob {
    private @Nullable EntityReference<LivingEntity> owner;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public void tame(Player player) {
        owner = EntityReference.of(player);
    }

    @Override
    public @Nullable EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }
}
