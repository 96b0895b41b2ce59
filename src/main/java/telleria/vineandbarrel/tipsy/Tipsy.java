package telleria.vineandbarrel.tipsy;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The tipsiness level of a living entity, and the per-tick effects that follow from it.
 *
 * <p>Levels are stored as a chain of tipsy mob effects (level 1 is amplifier 0), one rung per level.
 */
public final class Tipsy {
    /**
     * How many levels there are at all.
     */
    public static final int ABSOLUTE_MAX_LEVEL = TipsyLevels.LEVELS.size();

    /**
     * First level with hiccups.
     */
    public static final int HICCUP_LEVEL = TipsyLevels.first(l -> l.hiccups().any());

    /**
     * First level whose speech goes slurred.
     */
    public static final int SLUR_LEVEL = TipsyLevels.first(l -> l.chat().slurs());

    /**
     * First level at which drinks no longer grant buffs.
     */
    public static final int NO_BUFF_LEVEL = TipsyLevels.first(l -> !l.rules().buffs());

    /**
     * First level whose walking begins to wander.
     */
    public static final int STUMBLE_LEVEL = TipsyLevels.first(l -> l.legs().unsteady());

    /**
     * Shortest and longest pause in ticks between one hiccup and the next within a bout.
     */
    public static final int HICCUP_GAP_MIN = 40;
    public static final int HICCUP_GAP_MAX = 80;
    /**
     * The quiet ticks after the last hiccup of a bout before a new bout may start.
     */
    public static final int HICCUP_QUIET = 200;

    private Tipsy() {
    }

    /**
     * Current level, 0 if untouched.
     */
    public static int getLevel(LivingEntity entity) {
        MobEffectInstance instance = entity.getEffect(TipsyRegistry.TIPSY);
        // Amplifier 0 is level 1.
        return instance == null ? 0 : instance.getAmplifier() + 1;
    }

    // Strength logic

    /**
     * Adds one level, capped at the configured maximum. Returns false when disabled or on the client.
     */
    public static boolean addLevel(LivingEntity entity) {
        if (!TipsyConfig.enabled() || entity.level().isClientSide()) {
            return false;
        }
        // At the cap the level stays the same but setLevel still runs, so every rung's timer is
        // reset and true is returned.
        int newLevel = Math.min(getLevel(entity) + 1, TipsyConfig.maxLevel());
        setLevel(entity, newLevel);
        return true;
    }

    /**
     * Sobers you up one level. The new top rung keeps the remaining time of the rung below the old top.
     */
    public static boolean lowerLevel(LivingEntity entity) {
        MobEffectInstance current = entity.getEffect(TipsyRegistry.TIPSY);
        if (current == null || entity.level().isClientSide()) {
            return false;
        }
        int level = current.getAmplifier() + 1;
        int ticksPerLevel = TipsyConfig.ticksPerLevel();
        // The old second rung has the top's remaining time plus ticksPerLevel left. For example,
        // 300 left with 1200 per level gives a new top of 1500. An infinite top restarts at
        // ticksPerLevel.
        int above = current.isInfiniteDuration() ? ticksPerLevel : current.getDuration() + ticksPerLevel;
        // From level 1 this reaches level 0, which removes the effect and sobers up.
        apply(entity, level - 1, above, ticksPerLevel);
        return true;
    }

    // =========================================================================
    // Every level change goes through apply(), which calls syncLevel() and,
    // at level 0, resets the per-entity state.
    // =========================================================================

    /**
     * Drops the effect immediately and sobers up.
     */
    public static void clear(LivingEntity entity) {
        if (!entity.level().isClientSide()) {
            apply(entity, 0, 0, 0);
        }
    }

    /**
     * Hard sets the level, clamped to the configured maximum.
     */
    public static void setLevel(LivingEntity entity, int level) {
        int ticksPerLevel = TipsyConfig.ticksPerLevel();
        // Negative levels clamp to 0, which sobers up. The new top lasts a full ticksPerLevel.
        apply(entity, Math.clamp(level, 0, TipsyConfig.maxLevel()), ticksPerLevel, ticksPerLevel);
    }

    /**
     * Replaces the tipsy effect with a chain matching the level.
     */
    private static void apply(LivingEntity entity, int level, int topTicks, int ticksPerLevel) {
        // Removing first makes the new chain replace the old one outright instead of being merged
        // with it by addEffect.
        entity.removeEffect(TipsyRegistry.TIPSY);
        if (level > 0) {
            entity.addEffect(chain(level, topTicks, ticksPerLevel));
        }
        syncLevel(entity);
        if (level == 0) {
            soberUp(entity);
        }
    }

    /**
     * The effect chain for level {@code level}: every level has its own rung, and every rung is exactly
     * {@code ticksPerLevel} ticks shorter than the one below. The top rung lasts {@code topTicks}.
     */
    static MobEffectInstance chain(int level, int topTicks, int ticksPerLevel) {
        MobEffectInstance below = null;
        for (int amplifier = 0; amplifier < level; amplifier++) {
            // Lower rungs outlast the ones above them.
            int duration = topTicks + (level - 1 - amplifier) * ticksPerLevel;
            below = new MobEffectInstance(TipsyRegistry.TIPSY, duration, amplifier,
                false, true, true, below);
        }
        // This is the highest rung, with the lower ones hidden beneath it. It is null for level 0,
        // which apply never requests.
        return below;
    }

    /**
     * Clears the drinking state kept on the entity once it is sober.
     */
    private static void soberUp(LivingEntity entity) {
        DrinkBuffs.forget(entity);
        if (TipsyRegistry.HICCUPS.has(entity)) {
            TipsyRegistry.HICCUPS.remove(entity);
        }
        if (entity instanceof Player player) {
            TipsyNod.wake(player);
            if (TipsyRegistry.STILL.has(player)) {
                TipsyRegistry.STILL.remove(player);
            }
        }
    }

    // ---- Per-tick administration -------------------------------------------

    /**
     * Whether the stack sobers up: it must be in the sobering tag, and either have no potion contents or be plain
     * water without custom effects.
     */
    public static boolean isSoberingDrink(ItemStack stack) {
        if (!stack.is(TipsyRegistry.SOBERING_DRINKS)) {
            return false;
        }
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // No potion contents counts as sobering. Potion contents must be plain water with no
        // custom effects.
        return contents == null
            || (contents.is(Potions.WATER) && contents.customEffects().isEmpty());
    }

    /**
     * A rung can expire on its own without going through apply, so the synced level and the
     * sober-up cleanup are also checked here every tick.
     */
    static void tick(LivingEntity entity) {
        int level = getLevel(entity);
        TipsyLevels.Level at = TipsyLevels.at(level);
        RandomSource random = entity.getRandom();

        // Blacked out or fallen over: no hiccups, stumbling or rowdiness.
        boolean out = entity instanceof Player player && Blackout.isOut(player);
        boolean fallen = TipsyLegs.isDown(entity);
        // Any pending windup or itch is dropped while sober, blacked out or fallen.
        if (level <= 0 || out || fallen) {
            if (entity instanceof Player player) {
                Rowdy.calmDown(player);
            }
        } else {
            tickHiccups(entity, at, random);
            TipsyLegs.tick(entity, at, random);
            if (entity instanceof ServerPlayer sp) {
                Rowdy.tick(sp, at);
            }
        }

        // Runs at every level, sober included.
        TipsyLegs.tickTrip(entity);

        if (entity instanceof ServerPlayer sp) {
            if (level > 0) {
                TipsyNod.tick(sp, at);
            } else {
                TipsyNod.wake(sp);
            }
        }

        syncLevel(entity);
        forgetOldSideEffects(entity);

        if (level == 0) {
            soberUp(entity);
        } else {
            DrinkBuffs.tick(entity);
            TipsyEffect.keepHeavyLegs(entity, level);
        }
    }

    /**
     * Keeps the synced level of a player in step with their current level.
     */
    static void syncLevel(LivingEntity entity) {
        if (!(entity instanceof Player)) {
            return;
        }
        int level = getLevel(entity);
        Integer synced = TipsyRegistry.SYNCED_LEVEL.getExisting(entity);
        // Writes only on a change: the level is set when missing or different while tipsy, and
        // removed when present while sober.
        if (level > 0 ? synced == null || synced != level : synced != null) {
            if (level > 0) {
                TipsyRegistry.SYNCED_LEVEL.set(entity, level);
            } else {
                TipsyRegistry.SYNCED_LEVEL.remove(entity);
            }
        }
    }

    /**
     * Drops obsolete HEAVY_EFFECTS_OWNED data.
     */
    static void forgetOldSideEffects(LivingEntity entity) {
        if (TipsyRegistry.HEAVY_EFFECTS_OWNED.has(entity)) {
            TipsyRegistry.HEAVY_EFFECTS_OWNED.remove(entity);
        }
    }

    /**
     * Whether the effect carries a hidden effect underneath it, judged from its encoded form.
     */
    static boolean hasHiddenEffect(MobEffectInstance instance) {
        // Encoding failure counts as no hidden effect.
        Tag saved = MobEffectInstance.CODEC.encodeStart(NbtOps.INSTANCE, instance).result().orElse(null);
        return saved instanceof CompoundTag compound && compound.contains("hidden_effect");
    }

    /**
     * Decodes the hidden effect underneath this one, given the outer effect's id, or null if there is none.
     */
    static @Nullable MobEffectInstance hiddenEffect(MobEffectInstance instance) {
        Tag saved = MobEffectInstance.CODEC.encodeStart(NbtOps.INSTANCE, instance).result().orElse(null);
        if (!(saved instanceof CompoundTag compound)
            || !(compound.get("hidden_effect") instanceof CompoundTag hidden)) {
            return null;
        }
        // The hidden part is taken with the outer effect's id added, so it parses as the same
        // effect. Parse failure gives null.
        CompoundTag whole = hidden.copy();
        Tag id = compound.get("id");
        if (id != null) {
            whole.put("id", id);
        }
        return MobEffectInstance.CODEC.parse(NbtOps.INSTANCE, whole).result().orElse(null);
    }

    // ---- Hiccups -------------------------------------------------------------

    /**
     * One hiccup bout in progress: {@code left} hiccups still to come, {@code next} ticks up to the next one
     * and {@code index} the number of the next hiccup within the bout.
     */
    public record HiccupBout(int left, int next, int index) {
    }

    /**
     * Whether a bout starts this tick: {@code 1 : N} at this level, 0 = never.
     */
    public static boolean rollsHiccupBout(int level, RandomSource random) {
        int oneIn = TipsyLevels.at(level).hiccups().boutOneIn();
        // 0 or below means never and keeps nextInt away from a bound of zero.
        return oneIn > 0 && random.nextInt(oneIn) == 0;
    }

    private static void tickHiccups(LivingEntity entity, TipsyLevels.Level at, RandomSource random) {
        HiccupBout bout = TipsyRegistry.HICCUPS.getExisting(entity);
        if (bout == null) {
            if (!rollsHiccupBout(at.level(), random)) {
                return;
            }
            // most must not be below fewest. A new bout starts with next at 0, so its first hiccup
            // plays this same tick.
            TipsyLevels.Hiccups size = at.hiccups();
            // Bout size between fewest and most, inclusive.
            bout = new HiccupBout(size.fewest() + random.nextInt(size.most() - size.fewest() + 1), 0, 0);
        }
        // Waiting always comes first. After the last hiccup, left is 0 and next is HICCUP_QUIET,
        // so there are at least 201 ticks before a new bout can be rolled.
        if (bout.next() > 0) {
            TipsyRegistry.HICCUPS.set(entity, new HiccupBout(bout.left(), bout.next() - 1, bout.index()));
        } else if (bout.left() <= 0) {
            // The quiet pause is over: the bout ends.
            TipsyRegistry.HICCUPS.remove(entity);
        } else {
            // index counts from 0 within the bout.
            hiccup(entity, bout.index());
            if (bout.left() == 1) {
                // Last hiccup: wait out the quiet pause before a new bout may start.
                TipsyRegistry.HICCUPS.set(entity, new HiccupBout(0, HICCUP_QUIET, 0));
            } else {
                // 40 to 80 ticks inclusive, 2 to 4 seconds.
                int gap = HICCUP_GAP_MIN + random.nextInt(HICCUP_GAP_MAX - HICCUP_GAP_MIN + 1);
                TipsyRegistry.HICCUPS.set(entity, new HiccupBout(bout.left() - 1, gap, bout.index() + 1));
            }
        }
    }

    /**
     * Plays one hiccup on the server: sound, a particle at the mouth and a small jolt.
     */
    public static void hiccup(LivingEntity entity, int index) {
        // Does nothing on the client.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        TipsySounds.hiccup(entity, index);
        Vec3 eyeDir = entity.getLookAngle();
        // One particle, 0.4 blocks out along the look and 0.15 below the eyes.
        level.sendParticles(TipsyRegistry.HICCUP_PARTICLE.get(),
            entity.getX() + eyeDir.x * 0.4, entity.getEyeY() - 0.15,
            entity.getZ() + eyeDir.z * 0.4,
            1, 0.03, 0.02, 0.03, 0.0);
        TipsyMotion.hiccup(entity);
    }

    // ---- Slur ----------------------------------------------------------------

    /**
     * The line a player says right now, slurred at their level. Commands pass unslurred.
     */
    public static String ownChat(LivingEntity entity, String line, long seed) {
        return line.startsWith("/") ? line : slurChat(entity, line, seed);
    }

    /**
     * Slurs a message at the entity's level, unless slurred chat is switched off in the config.
     */
    public static String slurChat(LivingEntity entity, String message, long seed) {
        int stage = TipsyLevels.at(getLevel(entity)).chat().stage();
        // Stage 0 or disabled slurring returns the message unchanged.
        return TipsyConfig.slurredChat() && stage > 0
            ? TipsySlur.slur(message, seed, stage)
            : message;
    }
}
