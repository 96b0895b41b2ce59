package telleria.vineandbarrel.tipsy;

import net.minecraft.util.Mth;

/**
 * What being drunk does to what you see: double vision, soft edges, blurred signs and the
 * hangover's glare. Pure math.
 */
public final class TipsyEyes {

	/** The double-vision strength at which the split is full. */
	public static final float MAX_SPLIT = 0.03f;
	/** Base strength of the faint second image. */
	public static final float GHOST = 0.22f;
	/** Extra ghost strength as double vision reaches {@link #FULL_DOUBLE}. */
	public static final float GHOST_MORE = 0.22f;
	/** Double vision at which the ghost is strongest and the eyes count as fully drunker. */
	public static final float FULL_DOUBLE = 0.0185f;
	/** Double vision at or below which the eyes don't count as drunker at all. */
	public static final float LEAST_DOUBLE = 0.004f;

	/** Share of the split left at a full squint, for the least drunk eyes. */
	public static final float SQUINT_SPLIT = 0.12f;
	/** Share of the soft edges left at a full squint. */
	public static final float SQUINT_EDGES = 0.60f;
	/** Share of the sign blur left at a full squint, for the least drunk eyes. */
	public static final float SQUINT_SIGNS = 0.30f;
	/** How much more of the split and sign blur a full squint leaves for the drunkest eyes. */
	public static final float SQUINT_DRUNKER = 0.38f;
	public static final float SIGN_SMEAR = 1.6f;

	/** Per-tick step of the rendered look toward its target. */
	public static final float EASE = 0.08f;

	/** Outdoor glare once the hangover is no longer fresh. */
	public static final float GLARE = 1.0f;
	/** Share of the glare left at a full squint. */
	public static final float SQUINT_GLARE = 0.35f;
	/** Extra outdoor glare while the hangover is fresh. */
	public static final float FRESH_GLARE = 0.50f;
	/** Indoor glare while the hangover is fresh. */
	public static final float FRESH_INDOORS = 0.80f;
	/** Outdoor glare at its freshest. */
	public static final float MOST_GLARE = 1.5f;
	/** Ticks until the hangover's glare is no longer fresh. */
	public static final int FRESH_TICKS = 600;
	/** Per-tick step of the glare toward its target. */
	public static final float GLARE_EASE = 0.04f;
	/** How many smeared copies a sign's text is drawn with. */
	public static final int SMEAR_COPIES = 4;

	/**
	 * The rendered look: the double-vision split, the strength of its ghost, the soft edges and the
	 * glare.
	 */
	public record Look(float split, float ghost, float edges, float glare) {
		public static final Look NONE = new Look(0f, 0f, 0f, 0f);

		/**
		 * The ghost is left out: with no split there is no second image to draw.
		 */
		public boolean any() {
			return split > 0.001f || edges > 0.001f || glare > 0.001f;
		}

		/** This look with its glare replaced. */
		public Look withGlare(float glare) {
			return new Look(this.split, this.ghost, this.edges, glare);
		}

		/** One tick's step toward the target look, so it flows through transitions instead of jumping. */
		public Look toward(Look target) {
			return new Look(
					Mth.approach(this.split, target.split, EASE),
					Mth.approach(this.ghost, target.ghost, EASE),
					Mth.approach(this.edges, target.edges, EASE),
					// The glare eases at its own, slower pace.
					Mth.approach(this.glare, target.glare, GLARE_EASE));
		}
	}

	/**
	 * The glare a hungover player gets: outdoors it is strongest while fresh and thinned by rain,
	 * indoors only the fresh part is left. Squinting cuts it down.
	 */
	public static float glare(boolean hungover, boolean outdoors, float fresh, float rain, float squint) {
		if (!hungover) {
			return 0f;
		}
		float age = Mth.clamp(fresh, 0f, 1f);
		// Outdoors, fully fresh and dry: 1 + 0.5 = 1.5. Full rain keeps 30% of that, 0.45. Indoors
		// a fresh hangover gives 0.8, which fades to 0 as freshness does.
		float base = outdoors ? (GLARE + (MOST_GLARE - GLARE) * age) * (1f - 0.7f * Mth.clamp(rain, 0f, 1f)) : FRESH_INDOORS * age;
		// A full squint leaves 35%, so 1.5 becomes 0.525.
		return base * Mth.lerp(Mth.clamp(squint, 0f, 1f), 1f, SQUINT_GLARE);
	}

	/**
	 * How fresh the hangover still is: 1 at the start, easing out to 0 over {@link #FRESH_TICKS}.
	 */
	public static float fresh(float ticks) {
		float t = Mth.clamp(ticks / (float) FRESH_TICKS, 0f, 1f);
		// Squared so the glare drops fast early on. At 300 ticks, t is 0.5 and freshness 0.25.
		// From 600 ticks on it is 0.
		return (1f - t) * (1f - t);
	}

	private TipsyEyes() {
	}

	public static float signBlur(TipsyLevels.Eyes eyes, float squint) {
		float blur = Mth.clamp(eyes.signBlur(), 0f, 1f);
		// A full squint leaves 30% of the blur for the least drunk eyes and up to 68% for the
		// drunkest.
		float relief = Mth.lerp(Mth.clamp(squint, 0f, 1f), 1f,
				SQUINT_SIGNS + SQUINT_DRUNKER * drunker(eyes));
		return blur * relief;
	}

	/** 0 at {@link #LEAST_DOUBLE}, 1 at {@link #FULL_DOUBLE}. */
	private static float drunker(TipsyLevels.Eyes eyes) {
		// Double vision of 0.01125 gives (0.01125 - 0.004) / 0.0145 = 0.5. Values outside the
		// range clamp to 0 or 1.
		return Mth.clamp((eyes.doubleVision() - LEAST_DOUBLE) / (FULL_DOUBLE - LEAST_DOUBLE), 0f, 1f);
	}

	public static float sharpAlpha(float blur) {
		// Full blur leaves the sharp text at 32% alpha, while copyAlpha draws the smeared copies
		// at up to 30%.
		return 1.0f - 0.68f * Mth.clamp(blur, 0f, 1f);
	}

	public static float copyAlpha(float blur) {
		return 0.30f * Mth.clamp(blur, 0f, 1f);
	}

	/** The look for these eyes and this squint, without glare. */
	public static Look look(TipsyLevels.Eyes eyes, float squint) {
		// No doubling and no soft edges means nothing to render.
		if (eyes.doubleVision() <= 0 && eyes.softEdges() <= 0) {
			return Look.NONE;
		}
		// Double vision of 0.015 gives half the full split. A full squint then keeps between 12%
		// and 50% of that, depending on how drunk the eyes are.
		float s = Mth.clamp(squint, 0f, 1f);
		// A squint clears most of the split, less of it the drunker the eyes.
		float split = Mth.clamp(eyes.doubleVision() / MAX_SPLIT, 0f, 1f)
				* Mth.lerp(s, 1f, SQUINT_SPLIT + SQUINT_DRUNKER * drunker(eyes));
		// The ghost ignores the squint. It runs from 0.22 up to 0.44 as double vision reaches
		// 0.0185, and is 0 with no double vision.
		float ghost = eyes.doubleVision() > 0
				? GHOST + GHOST_MORE * Mth.clamp(eyes.doubleVision() / FULL_DOUBLE, 0f, 1f)
				: 0f;
		// A full squint leaves 60% of the soft edges at every level.
		float edges = Mth.clamp(eyes.softEdges(), 0f, 1f) * Mth.lerp(s, 1f, SQUINT_EDGES);
		return new Look(split, ghost, edges, 0f);
	}
}
