package telleria.vineandbarrel.tipsy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * A drunk's body won't hold still. They hiccup, they stumble, and sometimes they don't catch themselves and go down. The server bumps per-player counts for each of these, and the counts are synced, so every viewer can play the same motion.
 */
public final class TipsyMotion {
    /**
     * Each count only ever goes up, so a changed number means a new event, while stumbleLeft holds
     * only the side of the latest stumble.
     */
    public record Counts(int hiccups, int stumbles, boolean stumbleLeft, int trips, int lunges) {
        public static final Counts NONE = new Counts(0, 0, false, 0, 0);
        /**
         * Fields go on the wire in this order on both sides, so reordering them changes the packet
         * format. VAR_INT keeps small counts to one byte.
         */
        public static final StreamCodec<ByteBuf, Counts> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Counts::hiccups,
                ByteBufCodecs.VAR_INT, Counts::stumbles,
                ByteBufCodecs.BOOL, Counts::stumbleLeft,
                ByteBufCodecs.VAR_INT, Counts::trips,
                ByteBufCodecs.VAR_INT, Counts::lunges,
                Counts::new);
    }

    private TipsyMotion() {}

    /**
     * Falls back to NONE before anything is set, so callers never get null.
     */
    static Counts counts(LivingEntity entity) {
        Counts counts = TipsyRegistry.MOTION.getExisting(entity);
        return counts == null ? Counts.NONE : counts;
    }

    static void hiccup(LivingEntity entity) {
        // Only players keep counts, and any other entity is left unchanged.
        if (!(entity instanceof Player)) return;
        Counts c = counts(entity);
        // The record is immutable, so every bump sets a whole new one, and that whole record is
        // what gets synced.
        TipsyRegistry.MOTION.set(entity, new Counts(c.hiccups() + 1, c.stumbles(), c.stumbleLeft(), c.trips(), c.lunges()));
    }

    static void stumble(LivingEntity entity, boolean left) {
        if (!(entity instanceof Player)) return;
        Counts c = counts(entity);
        TipsyRegistry.MOTION.set(entity, new Counts(c.hiccups(), c.stumbles() + 1, left, c.trips(), c.lunges()));
    }

    static void trip(LivingEntity entity) {
        if (!(entity instanceof Player)) return;
        Counts c = counts(entity);
        TipsyRegistry.MOTION.set(entity, new Counts(c.hiccups(), c.stumbles(), c.stumbleLeft(), c.trips() + 1, c.lunges()));
    }

    static void lunge(Player player) {
        Counts c = counts(player);
        TipsyRegistry.MOTION.set(player, new Counts(c.hiccups(), c.stumbles(), c.stumbleLeft(), c.trips(), c.lunges() + 1));
    }

    public static final float HICCUP_RISE = 1f;
    public static final float HICCUP_SETTLE = 4f;
    public static final float HICCUP_FLICK = 2.5f;
    public static final float HICCUP_BOB = 0.05f;

    /** The jolt of a hiccup: up over {@link #HICCUP_RISE} ticks, back down over {@link #HICCUP_SETTLE}. Absolute, not delta. */
    public static float hiccupJolt(float elapsed) {
        // Five ticks in total. For example, elapsed 0.5 gives smooth(0.5) = 0.5, and elapsed 3
        // gives (1 - 2/4)² = 0.25.
        return pulse(elapsed, HICCUP_RISE, HICCUP_SETTLE);
    }

    public static final float STUMBLE_RISE = 5f;
    public static final float STUMBLE_SETTLE = 14f;
    public static final float STUMBLE_DIP = 2.5f;
    public static final float STUMBLE_ROLL = 3f;
    public static final float STUMBLE_LEAN = 6f;
    /** Ticks after a stumble when the catch step lands. */
    public static final int CATCH_STEP_AFTER = 8;

    /** The lurch of a stumble: up over {@link #STUMBLE_RISE} ticks, back down over {@link #STUMBLE_SETTLE}. */
    public static float stumbleLurch(float elapsed) {
        // Nineteen ticks in total, peaking at 1 on tick 5.
        return pulse(elapsed, STUMBLE_RISE, STUMBLE_SETTLE);
    }

    public static final int TRIP_CATCH = 3;
    public static final int TRIP_FALL = 7;
    public static final int TRIP_THUD = 10;
    public static final int TRIP_DOWN = 24;
    public static final int TRIP_GET_UP = 15;
    /**
     * 10 + 24 + 15 = 49 ticks from the start of the trip until they are back up.
     */
    public static final int TRIP_TICKS = TRIP_THUD + TRIP_DOWN + TRIP_GET_UP;
    public static final float TRIP_BODY_DEGREES = 90f;
    public static final float TRIP_LIFT = 0.15f;
    public static final float TRIP_LOOK = 38f;
    public static final float TRIP_EYES = 0.6f;
    public static final float TRIP_FORWARD = 0.9f;
    public static final float TRIP_TILT = 9f;
    public static final float TRIP_SHAKE = 1.6f;
    public static final float TRIP_SHAKE_TICKS = 7f;
    private static final float BOUNCE = 0.06f;
    private static final float BOUNCE_TICKS = 4f;

    /** How far over they are during a fall (0 = upright). */
    public static float tripFallen(float elapsed) {
        // The first three ticks are the failed catch, so the body stays upright until then.
        if (elapsed <= TRIP_CATCH || elapsed >= TRIP_TICKS) return 0f;
        if (elapsed < TRIP_THUD) {
            // Ease-in fall: elapsed 6.5 gives t = 3.5 / 7 = 0.5, which returns 0.25, reaching 1 at
            // the thud.
            float t = (elapsed - TRIP_CATCH) / (float) (TRIP_THUD - TRIP_CATCH);
            return t * t;
        }
        final float getUp = TRIP_THUD + TRIP_DOWN;
        // Past tick 34 they rise: elapsed 41.5 gives 1 - 7.5/15 = 0.5, and smooth(0.5) = 0.5.
        if (elapsed > getUp) return smooth(1f - (elapsed - getUp) / (float) TRIP_GET_UP);
        // A small rebound after the thud, lowest at tick 12 (1 - 0.06 = 0.94) and flat again from
        // tick 14.
        return elapsed < TRIP_THUD + BOUNCE_TICKS
                ? 1f - BOUNCE * net.minecraft.util.Mth.sin((elapsed - TRIP_THUD) / BOUNCE_TICKS * Mth.PI)
                : 1f;
    }

    /** The stumble lurch that opens a trip, up to the thud. */
    public static float tripStumble(float elapsed) {
        // The lurch is cut off at the thud rather than left to run its 19 ticks.
        return elapsed < TRIP_THUD ? stumbleLurch(elapsed) : 0f;
    }

    /** Whether the trip is still running. */
    public static boolean tripHolds(float elapsed) {
        return elapsed >= 0 && elapsed < TRIP_TICKS;
    }

    /** Camera shake strength: strongest at the thud, fading out over {@link #TRIP_SHAKE_TICKS}. */
    public static float tripShake(float elapsed){
        float since = elapsed - TRIP_THUD;
        // At the thud the shake is 1. At elapsed 13.5, fade is 0.5, giving 0.25. From tick 17 on
        // it is 0.
        if (since < 0 || since >= TRIP_SHAKE_TICKS) return 0f;
        float fade = 1f - since / TRIP_SHAKE_TICKS;
        return fade * fade;
    }

    /** An absolute pulse: smoothstep up over {@code rise}, decaying out over {@code settle}. Zero outside both. */
    private static float pulse(float elapsed, float rise, float settle) {
        // Continuous at rise, where both branches give 1.
        if (elapsed <= 0 || elapsed >= rise + settle) return 0f;
        if (elapsed < rise) return smooth(elapsed / rise);
        float t = 1f - (elapsed - rise) / settle;
        return t * t;
    }

    static float smooth(float t) {
        // Clamped so inputs outside 0..1 can't overshoot the 3c² - 2c³ curve.
        float c = Mth.clamp(t, 0f, 1f);
        return c * c * (3f - 2f * c);
    }
}
