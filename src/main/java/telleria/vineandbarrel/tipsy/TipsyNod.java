package telleria.vineandbarrel.tipsy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Sit still long enough and the drink gets you - the head rolls down, then jerks back up with a snort. It is not a blackout: move and the nod stops at once.
 */
public final class TipsyNod {
    /** Share of each nod cycle spent sinking. */
    public static final float SINK_SHARE = 0.78f;

    public static final float JERK_SHARE = 0.05f;

    public static final float HEAD_DROP = 24f;

    public static final float LIDS = 0.82f;

    public static final float JERK = 4f;

    public static final float CHIN = 55f;

    public static final float SAG = 12f;

    private TipsyNod() {}

    public static final double STILL_MOVE = 0.25;

    public static final float STILL_TURN = 6f;

    public static final float UNDER = 0.85f;

    /**
     * An anchor pose taken when the player last moved, with the ticks held near it since then.
     */
    public record Stillness(double x, double y, double z, float yaw, float pitch, long action, int ticks) {}

    public static long start(Player player) {
        Long start = TipsyRegistry.NOD.getExisting(player);
        return start == null ? -1L : start;
    }

    static void tick(ServerPlayer player, TipsyLevels.Level at) {
        TipsyLevels.Nod nod = at.nod();
        // If any condition fails, stillness resets and a running nod ends.
        boolean can = TipsyConfig.noddingOff() && nod.any() && !Blackout.isOut(player) && !TipsyLegs.isDown(player)
                && !player.isSpectator() && !player.isSleeping() && !player.isSwimming()
                && !player.isFallFlying() && !player.getAbilities().flying;

        Stillness was = TipsyRegistry.STILL.getExisting(player);
        // Compared with the anchor, not with the last tick, so slow drift adds up until it breaks
        // stillness. With no anchor yet, the player counts as moving.
        boolean still = was != null && can && isStill(was, player.position().x, player.position().y, player.position().z, player.getYRot(), player.getXRot(), player.getLastActionTime(), player.isUsingItem());
        // While still, the anchor stays put and ticks goes up. Otherwise the anchor moves to the
        // current pose with zero ticks.
        TipsyRegistry.STILL.set(player, still ? new Stillness(was.x(), was.y(), was.z(), was.yaw(), was.pitch(), was.action(), was.ticks() + 1) : new Stillness(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(), player.getLastActionTime(), 0));
        int ticks = still ? was.ticks() + 1 : 0;

        long time = player.level().getGameTime();
        long start = start(player);
        if (ticks >= nod.stillTicks() && can) {
            // The start tick is set once. floorMod keeps the phase non-negative, so the snort
            // lines up with the client's jerk.
            if (start < 0) TipsyRegistry.NOD.set(player, time);
            else if (Math.floorMod(time - start, (long) nod.cycleTicks()) == jerkTick(nod.cycleTicks())) TipsySounds.snort(player);
        } else if (start >= 0) wake(player);
    }

    public static boolean isStill(Stillness since, double x, double y, double z, float yaw, float pitch, long action, boolean busy) {
        double dx = x - since.x(), dy = y - since.y(), dz = z - since.z();
        // Compares squared distance against 0.25² to skip a square root. Yaw is wrapped, so 359°
        // to 1° counts as 2°. Any new action or item use also breaks stillness.
        return !busy && action == since.action() && dx * dx + dy * dy + dz * dz < STILL_MOVE * STILL_MOVE
                && Math.abs(Mth.wrapDegrees(yaw - since.yaw())) < STILL_TURN && Math.abs(pitch - since.pitch()) < STILL_TURN;
    }

    static void wake(Player player) {
        if (TipsyRegistry.NOD.has(player)) TipsyRegistry.NOD.remove(player);
    }

    /** The tick of each cycle where the head jerks back up and there's a snort - a function of the cycle length alone, so server and clients agree on it. */
    public static int jerkTick(int cycle) {
        // For a 100-tick cycle the jerk comes at tick 78.
        return Math.round(cycle * SINK_SHARE);
    }

    public static float nod(float elapsed, int cycle) {
        // Also keeps the division below off zero.
        if (elapsed < 0 || cycle <= 0) return 0f;
        // For elapsed 139 and cycle 100: p = 0.39, t = 0.5, smoothstep 0.5 × 0.8 = 0.4.
        float p = (elapsed % cycle) / cycle;
        if (p < SINK_SHARE) {
            float t = p / SINK_SHARE;
            float sink = t * t * (3f - 2f * t);
            return sink * (0.6f + 0.4f * t);
        }
        float jerk = SINK_SHARE + JERK_SHARE;
        // Swings from fully down (1) to an overshoot above level (-1).
        if (p < jerk) return Mth.lerp((p - SINK_SHARE) / JERK_SHARE, 1f, -1f);
        float t = (p - jerk) / (1f - jerk);
        // Settles from -1 back to 0 within the first quarter of the rest, then holds level.
        float back = 1f - t * JERK;
        return back > 0f ? -back : 0f;
    }

    /** The head drop for this partial tick: the nod cycle, or the going-under sag when that is stronger. */
    public static float nod(Player player, float partial) {
        // The sag applies even when no nod is running.
        float under = UNDER * GoingUnder.under(player, partial);
        long start = start(player);
        if (start < 0) return under;
        // Prefers the synced level, which is what clients have.
        Integer synced = TipsyRegistry.SYNCED_LEVEL.getExisting(player);
        int level = synced != null ? synced : Tipsy.getLevel(player);
        TipsyLevels.Nod nod = TipsyLevels.at(level).nod();
        float nodding = nod(player.level().getGameTime() - start + partial, nod.cycleTicks());
        // Only takes the max while going under, so the jerk's negative overshoot survives
        // otherwise.
        return under > 0 ? Math.max(under, nodding) : nodding;
    }
}
