package telleria.vineandbarrel.tipsy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * One drink too many: a blackout scheduled for a random time after the drink, with a warning ramp
 * ({@link #under}) in the last {@link #TICKS} ticks before it, and {@link Blackout#start} once the
 * time has come and the player is {@link #steady}. {@link #hitAt} holds the scheduled game time.
 */
public final class GoingUnder {

    private GoingUnder() {}

    /** The length of the warning ramp, in ticks. */
    public static final int TICKS = 100;

    /** The earliest and latest delay after the drink, in ticks - see {@link #drankOneTooMany}. */
    public static final int SOONEST = 200;
    public static final int LATEST = 800;

    /** Extra ticks past the warning when a hit is pushed back because the player sleeps. */
    private static final int ASLEEP_SLACK = 20;

    /** Ticks after the player entity appears during which an overdue hit is pushed back. */
    private static final int AWAY = 40;

    /** The game time the player goes down, or -1 if nothing is scheduled. */
    public static long hitAt(Player player) {
        var at = TipsyRegistry.GOING_UNDER.getExisting(player);
        return at == null ? -1L : at;
    }

    /**
     * The drink that tips you: schedules the hit at a random time between {@link #SOONEST} and
     * {@link #LATEST} ticks from now. An already scheduled hit is only ever moved earlier.
     */
    public static void drankOneTooMany(ServerPlayer player, RandomSource random) {
        // nextInt(601) gives 0 to 600, so the delay runs from 200 to 800 ticks inclusive.
        long hitAt = player.level().getGameTime() + SOONEST + random.nextInt(LATEST - SOONEST + 1);
        long existing = hitAt(player);
        comeAt(player, existing >= 0 ? Math.min(existing, hitAt) : hitAt);
    }

    /** Sets the game time of the hit. */
    public static void comeAt(ServerPlayer player, long gameTime) {
        TipsyRegistry.GOING_UNDER.set(player, gameTime);
    }

    /**
     * Runs once a tick. The schedule is dropped while the player is out, sober, a spectator, or
     * when blackouts are off. Sleeping or a just-joined player pushes an overdue hit back; otherwise
     * the blackout starts once the time has come and the player is steady.
     */
    static void tick(ServerPlayer player) {
        long hitAt = hitAt(player);
        // -1 marks nothing scheduled. Game time is never negative, so any real hit is at 0 or
        // above.
        if (hitAt < 0) {
            return;
        }
        if (Blackout.isOut(player) || Tipsy.getLevel(player) <= 0
                || !TipsyConfig.blackout() || player.isSpectator()) {
            TipsyRegistry.GOING_UNDER.remove(player);
            return;
        }
        long now = player.level().getGameTime();
        if (player.isSleeping()) {
            // keep the hit at least a full warning plus some slack away while asleep
            if (hitAt < now + TICKS) {
                comeAt(player, now + TICKS + ASLEEP_SLACK);
            }
            return;
        }
        // a player who has only just appeared gets a full warning before an overdue hit
        if (player.tickCount < AWAY && now > hitAt) {
            comeAt(player, now + TICKS);
            return;
        }
        // An unsteady player isn't dropped. The hit stays overdue and lands on the first steady
        // tick.
        if (now >= hitAt && steady(player)) {
            TipsyRegistry.GOING_UNDER.remove(player);
            Blackout.start(player);
        }
    }

    /**
     * On the ground or riding, and not flying, in water or lava, climbing, swimming or sleeping.
     */
    static boolean steady(ServerPlayer player) {
        return (player.onGround() || player.isPassenger())
                && !player.isFallFlying() && !player.isInWater() && !player.isInLava()
                && !player.onClimbable() && !player.isSwimming()
                && !player.isSleeping();
    }

    /**
     * The warning ramp for this player: 0 with nothing scheduled or more than {@link #TICKS} ticks
     * to go, rising to 1 at the hit.
     */
    public static float under(Player player, float partial) {
        long hitAt = hitAt(player);
        if (hitAt < 0) {
            return 0f;
        }
        // partial smooths the ramp between ticks. Once the hit is past, the negative ticks-left
        // value clamps to 1.
        return under(hitAt - (player.level().getGameTime() + partial));
    }

    /** The same ramp over a number of ticks left: {@code (1 - ticksLeft / TICKS)} squared, clamped. */
    public static float under(float ticksLeft) {
        // For example, 50 ticks left gives t = 0.5, which is a ramp of 0.25.
        float t = Mth.clamp(1f - ticksLeft / (float) TICKS, 0f, 1f);
        return t * t;
    }
}
