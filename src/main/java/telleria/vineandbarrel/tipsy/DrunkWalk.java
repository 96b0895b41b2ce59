package telleria.vineandbarrel.tipsy;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Drunk walking: turns the pressed movement into one that lags behind the keys, weaves from side
 * to side and can be thrown off by a lurch, while refusing moves that {@link TipsyLegs} finds
 * unsafe.
 */
public final class DrunkWalk {

    /** The turn a full lurch adds, in degrees. */
    public static final float STAGGER_TURN = 40f;

    /** Squared distance moved in one tick that counts as a jump and restarts the settle window. */
    public static final double JUMPED = 1.0;

    /** Ticks without weaving after a new walker or a jump. */
    public static final int SETTLE_TICKS = 20;

    private static final float CARRY_ON = 0.02f;

    /**
     * moveX and moveY are the lagging vector carried between ticks. walked is the ground distance
     * that drives the weave's phase.
     */
    private float moveX, moveY, walked;
    private int settle;
    private Vec3 last = Vec3.ZERO;
    /** The last forward key state seen by {@link #doubleTap}. */
    private boolean forwardWas;
    private int tapWindow;
    /** Who we last walked - a new one starts fresh, inside its settle window. */
    private @Nullable Player who;

    /** Forgets the current walker and all walk state. */
    public void reset() {
        moveX = moveY = walked = 0;
        settle = 0;
        last = Vec3.ZERO;
        who = null;
        tapWindow = 0;
        forwardWas = false;
    }

    /**
     * Double-tap detection for the forward key: {@code true} on a press that lands within
     * {@code windowTicks} of the previous press. {@code inputGone} clears the window.
     */
    public boolean doubleTap(boolean pressed, boolean inputGone, int windowTicks) {
        // The window counts down on every call, so a window of 7 accepts a second press up to 6
        // calls after the first.
        if (tapWindow > 0) {
            tapWindow--;
        }
        if (inputGone) {
            tapWindow = 0;
        }
        boolean sprint = false;
        // Only the rising edge counts, so holding the key never sets off a sprint.
        if (pressed && !forwardWas) {
            if (tapWindow > 0) {
                sprint = true;
                // A sprint uses up the window, so a third tap opens a new window instead of
                // sprinting again.
                tapWindow = 0;
            } else {
                tapWindow = windowTicks;
            }
        }
        forwardWas = pressed;
        return sprint;
    }

    /** Whether this player walks drunk right now. */
    public static boolean walksDrunk(Player player) {
        return TipsyConfig.stumbling()
                && TipsyLevels.at(Tipsy.getLevel(player)).legs().drunkWalk()
                && player.onGround()
                && !player.isShiftKeyDown()
                && !player.isPassenger()
                && !player.isInWater() && !player.isSwimming() && !player.isFallFlying()
                && !player.onClimbable()
                && !player.getAbilities().flying
                && !Blackout.isOut(player)
                && !TipsyLegs.isDown(player);
    }

    /**
     * This tick's movement vector. When the player doesn't walk drunk, the pressed vector is
     * returned unchanged.
     *
     * @param lurch how much of a {@link #STAGGER_TURN} to add on top of the weave; 0 for none
     */
    public Vec2 step(Player player, Vec2 input, float lurch) {
        // a new walker starts on the pressed line, inside its settle window
        if (player != who) {
            who = player;
            moveX = input.x;
            moveY = input.y;
            walked = 0;
            settle = SETTLE_TICKS;
            last = player.position();
        }
        // a jump in position restarts the settle window
        var pos = player.position();
        // A squared distance of 1.0 means more than one block in a single tick.
        if (pos.distanceToSqr(last) > JUMPED) {
            settle = SETTLE_TICKS;
        }
        last = pos;
        if (player.onGround()) {
            walked += (float) player.getDeltaMovement().horizontalDistance();
        }

        // Keeping the lagging vector on the keys means drunk walking picks up from the pressed
        // line when it resumes.
        if (!walksDrunk(player)) {
            moveX = input.x;
            moveY = input.y;
            return input;
        }

        var legs = TipsyLevels.at(Tipsy.getLevel(player)).legs();
        float under = GoingUnder.under(player, 0f);

        // the movement lags behind the keys, less so while going under
        moveX = TipsyGait.steer(moveX, input.x, legs.steer() * (1f - 0.6f * under));
        moveY = TipsyGait.steer(moveY, input.y, legs.steer() * (1f - 0.6f * under));

        // if the part that goes beyond the press isn't safe to move, snap back to the press
        Vec2 raw = beyond(new Vec2(moveX, moveY), input);
        // 0.0004 squared is a length of 0.02, so tiny overshoots skip the safety probe.
        if (raw.lengthSquared() > 0.0004f && !TipsyLegs.safeToMove(player, world(player, raw))) {
            moveX = input.x;
            moveY = input.y;
        }

        // the weave, only when walking forward and outside the settle window
        float turn = 0f;
        if (settle > 0) {
            settle--;
        } else if (moveY > 0.05f) {
            // The weave's strength grows up to 2.2 times at full going-under and scales with
            // forward input up to a full press.
            turn = TipsyGait.weave(walked, TipsyGait.phase(player.getId()),
                    legs.weave() * (1f + 1.2f * under)) * Math.min(moveY, 1f);
            // an unsafe weave walks straight instead
            if (turn != 0f && !TipsyLegs.safeToWeave(player, side(player, turn), forward(player))) {
                turn = 0f;
            }
        }

        // the lurch adds on top of the weave, unless that turn would be unsafe
        if (lurch != 0f && moveY > 0.05f) {
            // The lurch is checked as a whole. If it fails, the weave turn stays, and that turn is
            // already safe or zero.
            float staggered = turn + STAGGER_TURN * lurch;
            turn = TipsyLegs.safeToWeave(player, side(player, staggered), forward(player))
                    ? staggered : turn;
        }
        float a = turn * Mth.DEG_TO_RAD;
        float sin = Mth.sin(a);
        float cos = Mth.cos(a);
        // Rotates the vector by turn. A positive turn swings toward +x, the body-left side that
        // side() probes.
        Vec2 v = new Vec2(moveX * cos + moveY * sin, moveY * cos - moveX * sin)
                .scale(TipsyGait.stride(player.walkAnimation.position(), legs.stride())
                        * (1f - 0.5f * under));
        // Normalizing only above length 1 keeps a small press small and never exceeds a full
        // press.
        return v.lengthSquared() > 1f ? v.normalized() : v;
    }

    /**
     * The part of a vector that goes beyond the press: its component along the press direction,
     * clamped to the press length, is taken away. Returns the vector itself when nothing is pressed.
     */
    static Vec2 beyond(Vec2 raw, Vec2 input) {
        float len = input.length();
        if (len < 1e-4f) {
            return raw;
        }
        var u = input.scale(1f / len);
        // The clamp keeps any backward part and any part beyond the press length. For example,
        // input (0, 1) and raw (0.3, 1.2) give (0.3, 0.2).
        float along = Mth.clamp(raw.dot(u), 0f, len);
        return raw.add(u.scale(-along));
    }

    /** Body-space {@code (strafe +left, forward)} to a world-space direction. */
    static Vec3 world(Player player, Vec2 vec) {
        float a = player.getYRot() * Mth.DEG_TO_RAD;
        // At yaw 0 the heading is +z and left is +x.
        var left = new Vec3(Mth.cos(a), 0, Mth.sin(a));     // the body-left axis, unit
        var fwd = new Vec3(-Mth.sin(a), 0, Mth.cos(a));     // the heading, unit
        return left.scale(vec.x).add(fwd.scale(vec.y));
    }

    /** The side a turn swings toward, as a world-space strafe. */
    private static Vec3 side(Player player, float turn) {
        return world(player, new Vec2(turn > 0f ? 1f : -1f, 0f));
    }

    /** The body's heading in world space. */
    private static Vec3 forward(Player player) {
        return world(player, new Vec2(0f, 1f));
    }
}
