package telleria.vineandbarrel.tipsy.client;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.tipsy.GoingUnder;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyConfig;
import telleria.vineandbarrel.tipsy.TipsyLevels;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.EXTEfx;

/** Drunk ears: a passing sound's highs rolling off, like it is coming from behind a wall. */
public final class DrunkEars {
    /** High-frequency gain at full muffling: a hand over the ear, not a pillow. */
    private static final float HIGHS_AT_FULL = 0.12f;

    /** Overall gain at full muffling: never fully off. */
    private static final float GAIN_AT_FULL = 0.8f;

    /** How much muffling may change per tick. */
    private static final float EASE = 0.025f;

    /** Current muffling, 0 to 1; read from the sound side. */
    private static volatile float muffle;

    /** -1 until checked, then 1 when EFX filters are available and 0 when not. */
    private static int efx = -1;

    private DrunkEars() {}

    static void tick(LocalPlayer player) {
        float target = TipsyConfig.woollySound() ? TipsyLevels.at(Tipsy.getLevel(player)).ears().muffle() : 0;
        float under = TipsyConfig.woollySound() ? GoingUnder.under(player, 0) : 0;
        // The muffling moves at most EASE per tick, so going from 0 to 1 takes 40 ticks. Both
        // targets are zero when woolly sound is off.
        target = Math.max(target, under);
        // Going under muffles at once; everything else eases.
        muffle = under > 0
            ? Math.max(target, Mth.approach(muffle, target, EASE))
            : Mth.approach(muffle, target, EASE);
    }

    static void reset() {
        muffle = 0;
    }

    public static float muffle() {
        return muffle;
    }

    /** Applies a low-pass filter to a world sound source while muffled, and clears it otherwise. */
    public static void onWorldSound(int source) {
        // The volatile is read once, so one sound is set up with a single value.
        float m = muffle;
        if (m <= 0.001f || !efx()) {
            clear(source);
            return;
        }
        try {
            int filter = EXTEfx.alGenFilters();
            EXTEfx.alFilteri(filter, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            // Above 0.9 the overall gain drops further. At m = 1 it is 0.8 × 0.5 = 0.4; at m = 0.9
            // it is 0.82.
            EXTEfx.alFilterf(filter, EXTEfx.AL_LOWPASS_GAIN, Mth.lerp(m, 1, GAIN_AT_FULL) * (m > 0.9f ? 1 - (m - 0.9f) * 5f : 1));
            EXTEfx.alFilterf(filter, EXTEfx.AL_LOWPASS_GAINHF, Mth.lerp(m, 1, HIGHS_AT_FULL));
            AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, filter);
            EXTEfx.alDeleteFilters(filter); // the source holds its reference
        } catch (RuntimeException | LinkageError e) {
            // Once this fails efx stays 0: later sounds skip the filter, and clear() leaves
            // sources alone.
            efx = 0;
            VineAndBarrel.LOGGER.warn("Tipsy: no muffled sound, OpenAL's EFX filters failed", e);
        }
    }

    /** Flat sources stay dry, so clear them: the source object is reused. */
    public static void onFlatSound(int source) {
        clear(source);
    }

    private static void clear(int source) {
        // The filter slot is touched only when EFX is known to work.
        if (efx == 1) AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, 0);
    }

    private static boolean efx() {
        // The EFX check runs once, on first use.
        if (efx < 0) {
            try {
                efx = AL.getCapabilities().alGenFilters != 0 ? 1 : 0;
            } catch (RuntimeException | LinkageError e) {
                efx = 0; // no usable EFX: nothing to muffle
            }
        }
        return efx == 1;
    }
}
