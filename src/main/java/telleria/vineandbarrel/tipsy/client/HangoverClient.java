package telleria.vineandbarrel.tipsy.client;

import telleria.vineandbarrel.tipsy.Hangover;
import telleria.vineandbarrel.tipsy.TipsyEyes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * The hungover eye: the lids droop under bright light, most while the hangover is fresh, and loud
 * sounds make the eyes wince shut for a moment. Listens to the sound manager for the wince.
 */
public final class HangoverClient {
	/** Volume at or above which a sound counts as loud. */
	private static final float LOUD = 1.5F;
	private static final int SQUEEZE = 2;
	private static final int OPEN = 12;
	private static final int GAP = 30;
	private static final float WINCE_LIDS = 0.5F;
	private static boolean listening;
	/**
	 * winceAt starts far in the past, so no wince shows and the GAP check passes at first.
	 */
	private static long winceAt = -1000L, now;

	private HangoverClient() {}

	private static long seenAt = -1L;
	private static final float GLARE_LIDS = 0.3F;

	static void tick(LocalPlayer player) {
		now = player.level().getGameTime();
		boolean hungover = Hangover.has(player);
		// seenAt keeps the first hungover tick, so freshness counts from when the hangover began.
		if (hungover && seenAt < 0) seenAt = now;
		else if (!hungover) seenAt = -1L;
		// The sound listener is added once, on the first tick, and stays for later ticks.
		if (listening) return;
		Minecraft.getInstance().getSoundManager().addListener(LISTENER);
		listening = true;
	}

	/**
	 * Puts the state back to how it starts, so a stale wince or freshness doesn't carry over.
	 */
	static void reset() { winceAt = -1000L; now = 0L; seenAt = -1L; }

	/**
	 * Glare for the player, based on the hangover, whether the eyes see the bright sky, how fresh the
	 * hangover is and the rain. Computed by {@link TipsyEyes#glare}.
	 */
	static float glare(LocalPlayer player, float squint) {
		Level level = player.level();
		boolean outdoors = level.isBrightOutside()
			        && level.canSeeSky(BlockPos.containing(player.getEyePosition()));
		return TipsyEyes.glare(
			        Hangover.has(player), outdoors, fresh(), level.getRainLevel(1.0F), squint);
	}

	/** How fresh the hangover is, from game time since it was first seen; 0 when not hungover. */
	static float fresh() {
		return seenAt < 0 ? 0.0F : TipsyEyes.fresh(now - seenAt);
	}

	/** The wince's lid amount: shuts over SQUEEZE ticks, reopens over OPEN ticks. */
	static float wince(float partial) {
		float age = now + partial - winceAt;
		// Past SQUEEZE + OPEN ticks the lids are back open, so later ages skip the math. Age 1
		// gives shut 0.5, and age 8 gives 1 - 6/12 = 0.5; both give lids of 0.25.
		if (age < 0.0F || age > OPEN + SQUEEZE) return 0.0F;
		float shut = age < SQUEEZE ? age / SQUEEZE : 1.0F - (age - SQUEEZE) / OPEN;
		return WINCE_LIDS * Mth.clamp(shut, 0.0F, 1.0F);
	}

	/** Draws the lids for the wince or the drunk glare, scaled by darkness. */
	static void render(GuiGraphicsExtractor gui, float partial, float darkness) {
		// Wince and glare don't add up; the larger one sets the lids.
		float lids = Math.max(wince(partial), GLARE_LIDS * DrunkEyes.glare());
		if (lids > 0.0F && darkness > 0.0F) BlackoutClient.drawLids(gui, lids * darkness);
	}

	private static final SoundEventListener LISTENER = HangoverClient::onSound;

	private static void onSound(SoundInstance sound,
			WeighedSoundEvents events, float range) {
		var player = Minecraft.getInstance().player;
		// A new wince needs at least GAP ticks since the last one. now comes from the last tick,
		// not the sound's time.
		if (player == null || !Hangover.has(player) || now - winceAt < GAP) return;
		float volume = sound.getVolume();
		boolean loud = volume >= LOUD
				|| sound.getIdentifier().getPath().contains("anvil");
		if (!loud) return;
		// Positioned sounds only count within half their range
		if (!sound.isRelative() && Float.isFinite(range)
				&& player.distanceToSqr(sound.getX(), sound.getY(), sound.getZ())
					> range * range * 0.25F) return;
		winceAt = now;
	}
}
