package telleria.vineandbarrel.tipsy;

import net.minecraft.util.Mth;

/**
 * How drunk legs move: late steering, a weave along the walked path, shorter strides, a roll with
 * each step, leaning into turns and swaying while standing still. Pure math.
 */
public final class TipsyGait {

	/** Walked distance of one full weave, in blocks. */
	public static final float WEAVE_BLOCKS = 3.4f;

	/** Vanilla's walk animation frequency. */
	public static final float LEG_SWING = 0.6662f;

	/** Degrees of turning per tick that give the full lean. */
	public static final float FULL_LEAN_TURN = 2.5f;
	/** Share of the gap to the target lean that closes each tick. */
	public static final float LEAN_EASE = 0.12f;
	/** Most turning per tick, in degrees, that {@link #turning} reports. */
	public static final float MOST_TURNING = 12f;

	private TipsyGait() {
	}

	/** Eases the current input toward the pressed one by {@code steer}, from 0 to 1. */
	public static float steer(float current, float pressed, float steer) {
		// A steer of 1 takes the pressed input at once, and 0 keeps the current one. A steer of
		// 0.25 closes a quarter of the gap per call.
		return current + (pressed - current) * Mth.clamp(steer, 0f, 1f);
	}

	/**
	 * The sideways weave, measured along walked distance and phased per entity, up to {@code most}.
	 */
	public static float weave(float walked, float phase, float most) {
		if (most <= 0f) {
			return 0f;
		}
		// One full sine cycle every 3.4 blocks walked. The phase offsets one entity from the next.
		float a = walked / WEAVE_BLOCKS * Mth.TWO_PI + phase;
		// The weights 0.8 and 0.2 sum to 1, so the weave never exceeds most. The faster second
		// sine breaks up the rhythm.
		return most * (0.8f * Mth.sin(a) + 0.2f * Mth.sin(1.9f * a + phase * 1.3f));
	}

	/**
	 * The stride factor: 1 when sober, shortened in step with the leg swing.
	 */
	public static float stride(float walkPos, float stride) {
		if (stride <= 0f) {
			return 1f;
		}
		// sin² of half the leg angle is (1 - cos) / 2, so the stride dips once per leg-swing
		// cycle. A stride of 0.2 keeps the factor between 0.8 and 1.
		float s = Mth.sin(walkPos * LEG_SWING * 0.5f);
		return 1f - stride * s * s;
	}

	/**
	 * The roll of the body over the leg that is down, growing with walk speed.
	 *
	 * @param most the level's ceiling
	 */
	public static float stepRoll(float walkPos, float walkSpeed, float most) {
		if (most <= 0f) {
			return 0f;
		}
		// Fades in with the walk speed.
		return -most * Mth.sin(walkPos * LEG_SWING) * Mth.clamp(walkSpeed * 1.5f, 0f, 1f);
	}

	/** Per-entity weave phase, so the crowd doesn't drift in lockstep. */
	public static float phase(int entityId) {
		// Golden-ratio steps spread consecutive ids apart: id 1 lands near 0.618 of a full turn,
		// id 2 near 0.236.
		return entityId * 0.618034f % 1f * Mth.TWO_PI;
	}

	/**
	 * The lean into a turn, full at {@link #FULL_LEAN_TURN} degrees per tick.
	 *
	 * @param most the level's ceiling
	 */
	public static float leanTarget(float turning, float most) {
		if (most <= 0f) {
			return 0f;
		}
		// The lean takes the opposite sign to the turn. At 1.25 degrees per tick it is half the
		// lean; at 2.5 or more, the full lean.
		return Mth.clamp(-turning / FULL_LEAN_TURN, -1f, 1f) * most;
	}

	/** The lean closing on its target over a tick. */
	public static float ease(float lean, float target) {
		// Closes 12% of the gap each tick: going from 0 toward 1, it reaches 0.12, then about
		// 0.23.
		return lean + (target - lean) * LEAN_EASE;
	}

	/**
	 * The sideways sway while standing, from two sines.
	 *
	 * @param most the level's ceiling
	 */
	public static final float STANDING_SWAY = 0.6f;
	public static float standingSway(float most, float time, float phase) {
		return most * STANDING_SWAY
				* (0.8f * Mth.sin(time * 0.045f + phase) + 0.2f * Mth.sin(time * 0.07f + phase * 1.7f));
	}

	/**
	 * The forward-backward sway while standing, half as strong as the sideways one.
	 */
	public static final float OWN_STEP_SHARE = 0.25f;
	public static float standingSwayForward(float most, float time, float phase) {
		return most * STANDING_SWAY
				* 0.5f * Mth.cos(time * 0.045f + phase);
	}

	/** Same {@code (dx, dz)} -> yaw mapping vanilla uses, or {@code fallback} when barely moving. */
	public static float heading(double dx, double dz, float fallback) {
		// 0.0016 is 0.04 squared, so the speed is compared without taking a square root.
		if (dx * dx + dz * dz < 0.0016) {
			return fallback;
		}
		// Radians to degrees.
		return (float) (Mth.atan2(-dx, dz) * 57.295776f);
	}

	public static final double HEADING_SPEED = 0.04;

	/**
	 * The yaw change from one heading to the next, wrapped and clamped to {@link #MOST_TURNING}.
	 */
	public static float turning(float from, float to) {
		// Wrapped so a step across ±180 counts the short way: 350 to 10 is 20 degrees, which is
		// then clamped to 12.
		return Mth.clamp(Mth.wrapDegrees(to - from), -MOST_TURNING, MOST_TURNING);
	}
}
