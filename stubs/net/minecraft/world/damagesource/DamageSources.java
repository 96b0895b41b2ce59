// Stand-in for Minecraft's DamageSources: factory of the vanilla damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jspecify.annotations.Nullable;

public class DamageSources {
    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.holder(key), direct, causing);
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        return source(key, null, null);
    }

    /**
     * Each call builds a new source here, while Minecraft makes the sources that have no entity
     * once and returns that shared instance.
     */
    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource lava() {
        return source(DamageTypes.LAVA);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return source(DamageTypes.THROWN, projectile, owner);
    }
}
