package telleria.vineandbarrel.tipsy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The rowdiness stage. Every so often a rowdy player gets an itch and, once someone they may hit is in front of
 * them, winds up and swings at them. A swing without a target stumbles instead.
 *
 * <p>At the cut-off stage traders refuse to trade.
 */
public final class Rowdy {
    /** First level at which the swinging starts. */
    public static final int ROWDY_LEVEL = TipsyLevels.first(l -> l.rules().rowdy());

    /** First level at which traders stop selling you anything. */
    public static final int CUT_OFF_LEVEL = TipsyLevels.first(l -> l.rules().cutOff());

    /** Damage dealt by a rowdy punch. */
    public static final float PUNCH_DAMAGE = 1.0F;
    /** How hard a punched target is knocked back. */
    private static final double PUNCH_KNOCKBACK = 0.4;
    /**
     * Ticks between "I fancy a swing" and the swing itself, so the target can see it coming.
     */
    public static final int WINDUP = 16;

    /**
     * Ticks an itch lasts while waiting for a target in front of the player.
     */
    public static final int ITCH = 400;

    /**
     * Speed of the step forward a swing gives the player.
     */
    public static final double LUNGE = 0.35;

    private Rowdy() {
    }

    /**
     * Whether an itch starts this tick: {@code 1 : N} at this level, 0 = never.
     */
    public static boolean rollsSwing(int level, RandomSource random) {
        int oneIn = TipsyLevels.at(level).rules().rowdySwingOneIn();
        // A one-in value of 0 or below means never, and the guard also keeps nextInt from getting
        // a bound of zero. For example, 200 gives a 1 in 200 chance each tick.
        return oneIn > 0 && random.nextInt(oneIn) == 0;
    }

    /**
     * Advances one player by one tick: ends a finished windup in a swing, or counts down the itch and starts a
     * windup once a target is in front. Returns whether a swing happened. Outside a rowdy stage everything calms
     * down.
     */
    static boolean tick(ServerPlayer player, TipsyLevels.Level level) {
        if (!TipsyConfig.rowdy() || !level.rules().rowdy()) {
            calmDown(player);
            return false;
        }
        long since = windupStart(player);
        long gameTime = player.level().getGameTime();
        if (since >= 0) {
            // Still winding up.
            if (gameTime - since < WINDUP) {
                return false;
            }
            // The windup is cleared before the spectator and sleep check, so a player who is
            // spectating or asleep when it runs out loses the swing rather than keeping it for
            // later.
            TipsyRegistry.ROWDY_WINDUP.remove(player);
            if (player.isSpectator() || player.isSleeping()) {
                return false;
            }
            // swing picks its target again, so a target that stepped out of reach during the
            // windup turns the swing into a stumbling miss.
            swing(player);
            return true;
        }
        if (player.isSpectator() || player.isSleeping()) {
            return false;
        }
        // A missing itch counts as 0.
        int itch = TipsyRegistry.ROWDY_ITCH.getExisting(player) instanceof Integer i ? i : 0;
        // Roll for a new itch once the old one has run out.
        if (itch <= 0 && rollsSwing(level.level(), player.getRandom())) {
            // 400 ticks is 20 seconds at 20 ticks per second.
            itch = ITCH;
        }
        if (itch <= 0) {
            return false;
        }
        Entity target = inFront(player);
        if (target != null && mayHit(player, target)) {
            // A target is in reach: spend the itch and start the audible windup.
            TipsyRegistry.ROWDY_ITCH.set(player, 0);
            TipsyRegistry.ROWDY_WINDUP.set(player, gameTime);
            // With a null player, the sound is sent to everyone nearby, the rowdy player included.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.6F, 0.8F);
            return false;
        }
        // The itch only counts down while no target is found. At 0 the next tick rolls again.
        TipsyRegistry.ROWDY_ITCH.set(player, itch - 1);
        return false;
    }

    /**
     * When the current wind-up began, or -1 if no swing is being telegraphed.
     */
    public static long windupStart(Player player) {
        Long since = TipsyRegistry.ROWDY_WINDUP.getExisting(player);
        return since == null ? -1L : since;
    }

    /**
     * Windup progress from 0 to 1, eased out: fast at first, slowing down towards the swing.
     */
    public static float windup(Player player, float partialTick) {
        long since = windupStart(player);
        if (since < 0) {
            return 0;
        }
        // partialTick smooths the value between ticks. For example, 8 ticks in: t = 8/16 = 0.5,
        // eased to 0.5 * 1.5 = 0.75.
        float t = Mth.clamp((player.level().getGameTime() - since + partialTick) / WINDUP, 0, 1);
        return t * (2 - t);
    }

    /**
     * Stops a running windup and wipes the itch.
     */
    static void calmDown(Player player) {
        if (TipsyRegistry.ROWDY_WINDUP.has(player)) {
            TipsyRegistry.ROWDY_WINDUP.remove(player);
        }
        if (TipsyRegistry.ROWDY_ITCH.has(player)) {
            TipsyRegistry.ROWDY_ITCH.remove(player);
        }
    }

    /**
     * Swings at the target in front, or at thin air. A miss makes the player stumble ({@link TipsyLegs#stumble});
     * either way the swing lunges forward. Returns the entity that was hit, or null.
     */
    public static @Nullable Entity swing(ServerPlayer player) {
        ServerLevel level = player.level();
        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
        // Only the horizontal part of the look.
        Vec3 look = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z);
        // The target is picked fresh and may differ from the one that started the windup.
        Entity target = inFront(player);
        boolean hit = target != null && mayHit(player, target);
        if (!hit) {
            TipsyLegs.stumble(player, look, player.getRandom());
        }
        // The lunge comes after any stumble and happens on a hit as well as a miss.
        TipsyMotion.lunge(player);
        if (!hit) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 0.8F, 0.8F);
            return null;
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS, 1.0F, 0.9F);
        DamageSource source = level.damageSources().playerAttack(player);
        // hurtServer says no if the target takes no damage — no shove either, then.
        if (target.hurtServer(level, source, PUNCH_DAMAGE) && target instanceof LivingEntity living) {
            // Knockback takes the direction the push comes from, hence the negated look.
            Vec3 look2 = player.getLookAngle();
            // Knockback only follows when hurtServer accepted the damage. Non-living targets can
            // take the damage but are not shoved.
            living.knockback(PUNCH_KNOCKBACK, -look2.x, -look2.z, source, 1.0F);
        }
        return target;
    }

    /**
     * The lunge a swing gives the player, in the horizontal direction they are looking, or zero when off the ground
     * or unsafe to step.
     */
    public static Vec3 ownLunge(Player player) {
        // Only the horizontal part of the look.
        Vec3 look = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z);
        // Looking almost straight up or down leaves no horizontal direction to normalize, so there
        // is no lunge.
        boolean doable = player.onGround() && !(look.lengthSqr() < 1.0e-6)
            && TipsyLegs.safeToWeave(player, look, look);
        return doable ? look.normalize().scale(LUNGE) : Vec3.ZERO;
    }

    /**
     * Cosine of half the opening angle: 55° either side of the look direction.
     */
    private static final double IN_FRONT_COS = Math.cos(Math.toRadians(55));

    /**
     * The closest entity within the player's reach, in front of them, at about their height, in line of sight and
     * allowed to be hit.
     */
    static @Nullable Entity inFront(ServerPlayer player) {
        double reach = player.entityInteractionRange();
        Vec3 eye = player.getEyePosition();
        Vec3 aim = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z);
        // Without a horizontal aim there is no cone to test, so a player looking straight up or
        // down finds no target.
        if (aim.lengthSqr() < 1.0e-6) {
            return null;
        }
        aim = aim.normalize();
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        // The inflated box is only a coarse search. Distance, cone, height and line of sight are
        // checked below.
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(reach),
                e -> !e.isSpectator() && e.isPickable())) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            // Reach is measured to the nearest point of the target's box, squared to match reach *
            // reach. The direction uses the box centre.
            double dist = e.getBoundingBox().distanceToSqr(eye);
            Vec3 flat = new Vec3(to.x, 0, to.z);
            // A target whose centre is straight above or below the eye has no horizontal direction
            // and is skipped.
            if (dist > reach * reach || flat.lengthSqr() < 1.0e-6) {
                continue;
            }
            // cos 55° is about 0.574, so only targets within a 110° cone around the horizontal
            // look pass.
            if (flat.normalize().dot(aim) < IN_FRONT_COS) {
                continue;
            }
            double dy = e.getY() - player.getY();
            // Feet-to-feet height from 1 block below to 1.5 blocks above the player.
            if (dy < -1.0 || dy > 1.5) {
                continue;
            }
            // mayHit is checked here too, so any entity returned is already hittable. The nearest
            // box wins.
            if (mayHit(player, e) && player.hasLineOfSight(e) && dist < bestDist) {
                best = e;
                bestDist = dist;
            }
        }
        return best;
    }

    /**
     * Test probe: whom the swing would hit if it were now.
     */
    public static @Nullable Entity inFrontForTest(ServerPlayer player) {
        return inFront(player);
    }

    /**
     * Whether the swing may hit the target: living entities only, but no armor stands, iron golems or owned pets,
     * and players only where the player could harm them anyway.
     */
    public static boolean mayHit(ServerPlayer player, Entity target) {
        if (!(target instanceof LivingEntity) || target instanceof ArmorStand || target instanceof IronGolem) {
            return false;
        }
        // Ownable mobs with no owner reference, such as untamed ones, may still be hit.
        if (target instanceof OwnableEntity pet && pet.getOwnerReference() != null) {
            return false;
        }
        if (target instanceof Player other) {
            // Teams and PvP settings decide, as for a deliberate attack.
            return player.canHarmPlayer(other);
        }
        return true;
    }

    /**
     * Whether traders refuse to trade with this player at their current level.
     */
    public static boolean cutOff(Player player) {
        // Both the global switch and the cut-off switch must be on, and the current level's rules
        // must allow cut-off.
        return TipsyConfig.enabled() && TipsyConfig.cutOff()
            && TipsyLevels.at(Tipsy.getLevel(player)).rules().cutOff();
    }

    /**
     * Makes the trader refuse: unhappy shake and the matching "no" sound.
     */
    public static void refuse(AbstractVillager trader) {
        // 40 ticks, 2 seconds, of the unhappy head shake.
        trader.setUnhappyCounter(40);
        // Villagers use the villager "no". Every other trader uses the wandering trader's.
        trader.playSound(trader instanceof Villager
            ? SoundEvents.VILLAGER_NO
            : SoundEvents.WANDERING_TRADER_NO, 1.0F, 1.0F);
    }
}
