package telleria.vineandbarrel.drink;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.tipsy.DrinkBuffs;
import telleria.vineandbarrel.world.village.TavernKeeper;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Players who drink within RADIUS blocks of each other inside WINDOW_TICKS cheer: each gets BONUS_PERCENT of their drink's duration added to its buff, plus a sound and particles. A lone drinker may be cheered by a tavern keeper. */
public final class Cheers {

    /**
     * 60 ticks, which is 3 seconds at 20 ticks per second.
     */
    public static final int WINDOW_TICKS = 3 * 20;
    public static final double RADIUS = 5.0;
    public static final int BONUS_PERCENT = 20;

    /** A recent drink, kept for WINDOW_TICKS. */
    private static final class Sip {
        final Player player;
        final long time;
        final Vec3 pos;
        final Holder<MobEffect> effect;
        final int amplifier;
        final int bonusTicks;
        final boolean buffed;
        final boolean mug;
        /**
         * Set once the sip's bonus has been handed out, so a sip is never extended twice when it
         * joins several circles inside the window.
         */
        boolean cheered;

        Sip(Player player, long time, Vec3 pos, MobEffectInstance buff, boolean buffed, boolean mug) {
            this.player = player;
            this.time = time;
            this.pos = pos;
            this.effect = buff.getEffect();
            this.amplifier = buff.getAmplifier();
            // Example: 900 ticks * 20 / 100 = 180 and 1800 gives 360. Wheat beer's 4 ticks gives
            // 80 / 100 = 0, which the floor of 1 raises to 1.
            this.bonusTicks = Math.max(1, buff.getDuration() * BONUS_PERCENT / 100);
            this.buffed = buffed;
            this.mug = mug;
        }
    }

    /**
     * One queue per dimension, so drinkers in different dimensions never match. Sips are appended
     * in game-time order.
     */
    private static final Map<ResourceKey<Level>, Deque<Sip>> RECENT = new HashMap<>();

    private Cheers() {
    }

    /** Called when a drink is finished. extendBuffs is false when the drinker was too drunk for the buff to take. */
    public static void onDrink(LivingEntity drinker, DrinkItem drink, boolean extendBuffs) {
        if (!(drinker instanceof Player player && drinker.level() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        Deque<Sip> recent = RECENT.computeIfAbsent(level.dimension(), dimension -> new ArrayDeque<>());
        // Sips older than WINDOW_TICKS are dropped before matching. A sip exactly WINDOW_TICKS old
        // still counts.
        Iterator<Sip> iter = recent.iterator();
        while (iter.hasNext()) {
            if (now - iter.next().time > WINDOW_TICKS) {
                iter.remove();
            }
        }
        PlacedDrink vessel = PlacedDrink.of(drink.getDefaultInstance());
        Sip sip = new Sip(player, now, player.position(), drink.buff(), extendBuffs, vessel != null && vessel.isMug());
        List<Sip> partners = new ArrayList<>();
        for (Sip other : recent) {
            // The drinker's own earlier sips and sips of removed players never count as partners.
            if (other.player != player && !other.player.isRemoved() && other.pos.closerThan(sip.pos, RADIUS)) {
                partners.add(other);
            }
        }
        // The new sip is added after the scan so it can't match itself, but later drinkers can
        // still pair with it.
        recent.addLast(sip);

        if (partners.isEmpty()) {
            // No partners nearby: a tavern keeper may cheer the lone drinker
            if (TavernKeeper.cheers(level, player, sip.mug)) {
                extend(player, sip);
                sip.cheered = true;
            }
            return;
        }
        // The new sip goes last, so partners are extended before the drinker.
        List<Sip> circle = new ArrayList<>(partners);
        circle.add(sip);
        List<Player> players = new ArrayList<>();
        for (Sip member : circle) {
            Player player_ = member.player;
            if (!member.cheered) {
                extend(player_, member);
                member.cheered = true;
            }
            // A player with several sips in the window has each sip extended, but gets the sound
            // and particles only once.
            if (players.contains(player_)) continue;
            players.add(player_);

            level.playSound(null, player_.getX(), player_.getEyeY(), player_.getZ(),
                    member.mug ? BarrelRegistry.CHEERS_MUG.get() : BarrelRegistry.CHEERS_GLASS.get(),
                    SoundSource.PLAYERS, 0.8F, 0.95F + level.getRandom().nextFloat() * 0.1F);

            level.sendParticles(BarrelRegistry.CHEERS.get(),
                    player_.getX(), player_.getEyeY() + 0.3, player_.getZ(),
                    4, 0.25, 0.15, 0.25, 0.0);
        }

        // players always holds at least two distinct players, the drinker last.
        DrankTogether.post(new DrankTogether(level, List.copyOf(players)));
    }

    /** Adds the sip's bonus ticks to the matching effect (same amplifier, not infinite), or re-applies the effect for the bonus time if it has worn off. */
    private static void extend(Player player, Sip sip) {
        // A sip taken while too drunk still joins circles and is marked cheered, but adds no time.
        if (!sip.buffed) {
            return;
        }
        MobEffectInstance current = player.getEffect(sip.effect);
        // An effect that wore off comes back with only the bonus time, e.g. 180 ticks for a young
        // drink.
        if (current == null) {
            // Effect wore off: re-apply it for the bonus time
            MobEffectInstance again = new MobEffectInstance(sip.effect, sip.bonusTicks, sip.amplifier);
            player.addEffect(again);
            DrinkBuffs.remember(player, again);
        } else if (current.getAmplifier() == sip.amplifier && !current.isInfiniteDuration()) {
            int before = current.getDuration();
            int longer = before + sip.bonusTicks;
            player.addEffect(new MobEffectInstance(sip.effect, longer, current.getAmplifier(), current.isAmbient(), current.isVisible(), current.showIcon()));
            DrinkBuffs.extended(player, sip.effect, sip.amplifier, before, longer);
        }
    }

    /** Don't carry stale sips into the next world. */
    public static void onServerStopped() {
        // RECENT is static and outlives the world, so it has to be emptied on stop.
        RECENT.clear();
    }
}
