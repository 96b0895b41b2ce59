/*
 * Declares every Tipsy setting as a static ConfigValue, each defined in the "tipsy" section with a
 * key, a comment, a default and, for numbers, an allowed range. Server values hold the drinking
 * rules and client values hold the visuals. The static accessors read these values, and some
 * convert them on the way out: seconds become ticks, a percent becomes a fraction, and the two
 * rowdy switches each combine with a master switch. The load method has an empty body, so calling
 * it only makes the JVM initialize the class, which runs every define call. Two client values take
 * over retired keys through formerly, with a converter that returns null to drop an old value.
 */
package telleria.vineandbarrel.tipsy;

import java.util.Locale;

import telleria.vineandbarrel.platform.ConfigValue;

import org.jspecify.annotations.Nullable;

/**
 * The config the Tipsy system listens to. All of it is read through {@link ConfigValue}.
 */
public final class TipsyConfig {

	public static final String SECTION = "tipsy";
	public static final String SERVER_COMMENT = "Tipsy: the effect alcoholic drinks stack, "
			+ "one level per drink (I-III the fun part, IV the turn, V really drunk, then a blackout)";
	public static final String CLIENT_COMMENT = "Tipsy visuals on this client";

	// ---- Server-side: drinking rules ---------------------------------------------------------

	public static final ConfigValue<Boolean> ENABLED = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"enabled", "false = non-alcoholic mode: drinks never make you tipsy. "
					+ "Their buffs stay and their names don't change.", true);
	/**
	 * The range runs from 1 to Tipsy.ABSOLUTE_MAX_LEVEL, and the default is that absolute maximum,
	 * so stacking is uncapped until a server lowers it.
	 */
	public static final ConfigValue<Integer> MAX_LEVEL = ConfigValue.defineInRange(ConfigValue.Side.SERVER,
			SECTION, "maxLevel",
			"Highest Tipsy level drinks can stack to", Tipsy.ABSOLUTE_MAX_LEVEL, 1, Tipsy.ABSOLUTE_MAX_LEVEL);
	/**
	 * The default is 90 seconds, within 1 to 3600. The largest value, 3600, becomes 72000 ticks in
	 * ticksPerLevel, which fits easily in an int.
	 */
	public static final ConfigValue<Integer> SECONDS_PER_LEVEL = ConfigValue.defineInRange(ConfigValue.Side.SERVER,
			SECTION, "secondsPerLevel",
			"Decay speed: how many seconds each Tipsy level lasts before it drops by one", 90, 1, 3600);

	// ---- Server-side: what being tipsy does to you --------------------------------------------

	public static final ConfigValue<Boolean> SLURRED_CHAT = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"slurredChat", "Tipsy players' chat messages come out slurred "
					+ "(links, mentions and commands stay as typed)",
			true);
	public static final ConfigValue<Boolean> STUMBLING = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"stumbling", "Drunk legs: tipsy players steer late, weave as they walk, stumble and trip "
					+ "(never over an edge, never hurts; sneaking walks straight)",
			true);
	public static final ConfigValue<Boolean> NODDING_OFF = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"noddingOff", "Level 4+: standing still too long, you nod off on your feet and jerk awake", true);
	public static final ConfigValue<Boolean> HANGOVER = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"hangover", "After a blackout, or a night's sleep at level 4+, you wake up hungover", true);
	public static final ConfigValue<Boolean> BLACKOUT = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"blackout", "One drink more at the top level: a short blackout, and you wake up somewhere", true);
	/**
	 * The master switch for both rowdy behaviours. It is never read alone, only through rowdy()
	 * and cutOff(), which each AND it with their own switch.
	 */
	public static final ConfigValue<Boolean> ROWDY = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"rowdy", "Level 4+: Rowdy at all, the wild punches and being cut off at the bar. "
					+ "false turns both off (as it always did); rowdyPunches and cutOff turn off just one",
			true);
	public static final ConfigValue<Boolean> ROWDY_PUNCHES = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"rowdyPunches", "Level 4+ (with rowdy on): now and then a wild punch at whoever is in front "
					+ "(never pets, iron golems or armor stands; players only with PvP)",
			true);
	public static final ConfigValue<Boolean> CUT_OFF = ConfigValue.define(ConfigValue.Side.SERVER, SECTION,
			"cutOff", "Level 4+ (with rowdy on): villagers and wandering traders won't trade with you", true);

	// ---- Client-only: the visuals behind those effects ----------------------------------------

	public static final ConfigValue<Integer> DRUNK_SCREEN = ConfigValue.defineInRange(ConfigValue.Side.CLIENT,
			SECTION, "drunkScreen",
			"How much being tipsy moves your own view, in percent: a hiccup's flick, a stumble's dip, a trip. "
					+ "0 keeps it still (for motion sickness), 100 is the default. "
					+ "Tipsy never moves your view on its own. Vanilla's Distortion Effects slider scales it too.",
			100, 0, 100)
			.formerly("wobbleIntensity", TipsyConfig::wobbleFromFraction);
	public static final ConfigValue<Boolean> OTHER_PLAYERS_SWAY = ConfigValue.define(ConfigValue.Side.CLIENT,
			SECTION, "otherPlayersSway", "Show tipsy players (yourself in third person included) swaying, "
					+ "hiccuping and stumbling",
			true);
	/**
	 * The old visionEffects value is compared case-insensitively and passed on lowercased, so
	 * "TRUE" carries over as "true".
	 */
	public static final ConfigValue<Boolean> DOUBLE_VISION = ConfigValue.define(ConfigValue.Side.CLIENT, SECTION,
			"doubleVision", "Drunk eyes: soft screen edges, double vision, blurred signs and the morning after's glare",
			true)
			// Only a plain true or false carries over from the old key.
			.formerly("visionEffects",
					value -> value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")
							? value.toLowerCase(Locale.ROOT) : null);
	public static final ConfigValue<Boolean> WOOLLY_SOUND = ConfigValue.define(ConfigValue.Side.CLIENT, SECTION,
			"woollySound", "Being tipsy muffles the sounds around you "
					+ "(your own heartbeat, music and menus stay clear)",
			true);
	public static final ConfigValue<Double> HEARTBEAT_VOLUME = ConfigValue.defineInRange(ConfigValue.Side.CLIENT,
			SECTION, "heartbeatVolume",
			"At Tipsy V you hear your own heart. 0 turns it off, 1 is the default.", 1.0, 0.0, 1.0);

	/**
	 * The private constructor means there are no instances; only the static fields and accessors
	 * are used.
	 */
	private TipsyConfig() {
	}

	/** Loads this class, which defines every value. */
	public static void load() {
	}

	// -- Server-side accessors ------------------------------------------------------------------

	public static boolean enabled() {
		return ENABLED.get();
	}

	public static int maxLevel() {
		return MAX_LEVEL.get();
	}

	/** How many ticks each level lasts. */
	public static int ticksPerLevel() {
		// At 20 ticks per second, the default 90 seconds gives 1800 ticks per level.
		return SECONDS_PER_LEVEL.get() * 20;
	}

	public static boolean slurredChat() {
		return SLURRED_CHAT.get();
	}

	public static boolean noddingOff() {
		return NODDING_OFF.get();
	}

	public static boolean hangover() {
		return HANGOVER.get();
	}

	public static boolean blackout() {
		return BLACKOUT.get();
	}

	public static boolean rowdy() {
		// This is true only when both ROWDY and ROWDY_PUNCHES are on. With ROWDY off, a true
		// rowdyPunches still gives false.
		return ROWDY.get() && ROWDY_PUNCHES.get();
	}

	public static boolean cutOff() {
		// This uses the same gating as rowdy(): cutting off at the bar needs both ROWDY and
		// CUT_OFF.
		return ROWDY.get() && CUT_OFF.get();
	}

	public static boolean stumbling() {
		return STUMBLING.get();
	}

	// -- Client-only accessors ------------------------------------------------------------------

	public static double drunkScreen() {
		// Dividing by 100.0 rather than 100 keeps it floating point, so 50 gives 0.5 instead of 0.
		// The 0 to 100 range makes the result 0.0 to 1.0.
		return DRUNK_SCREEN.get() / 100.0;
	}

	public static boolean doubleVision() {
		return DOUBLE_VISION.get();
	}

	public static boolean woollySound() {
		return WOOLLY_SOUND.get();
	}

	public static double heartbeatVolume() {
		return HEARTBEAT_VOLUME.get();
	}

	public static boolean otherPlayersSway() {
		return OTHER_PLAYERS_SWAY.get();
	}

	/**
	 * The retired fraction became a percent: values above 1 are capped at 100, and anything outside
	 * 0 to 2 is dropped.
	 */
	private static @Nullable String wobbleFromFraction(@Nullable String old) {
		try {
			double fraction = Double.parseDouble(old);
			// The negated test also rejects NaN, since every comparison with NaN is false.
			// Infinity fails the range too. Either way, the old value is dropped.
			if (!(fraction >= 0 && fraction <= 2)) {
				return null;
			}
			// Values above 1 are capped before scaling. For example, 1.5 becomes 1.0 and then
			// "100", and 0.35 becomes 35 after Math.round.
			return Long.toString(Math.round(Math.min(fraction, 1.0) * 100));
		} catch (NumberFormatException never) {
			// Text that doesn't parse as a number maps to null, so nothing carries over from
			// wobbleIntensity.
			return null;
		}
	}
}
