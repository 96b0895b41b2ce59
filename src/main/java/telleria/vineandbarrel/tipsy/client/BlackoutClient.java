package telleria.vineandbarrel.tipsy.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.client.ClientRegistrar;
import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.BlackoutEnding;
import telleria.vineandbarrel.tipsy.BlackoutPose;
import telleria.vineandbarrel.tipsy.GoingUnder;
import telleria.vineandbarrel.tipsy.TipsyConfig;
import telleria.vineandbarrel.tipsy.TipsyRegistry;
import telleria.vineandbarrel.tipsy.TipsyWobble;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Client side of blackout: eyes closed, view laid over, and dizzy stars above the fallen. */
public final class BlackoutClient {
    /** Id of the blackout HUD layer. */
    public static final Identifier LAYER = VineAndBarrel.id("blackout");

    /** How high the stars sit above a lying player's head, in blocks at scale 1. */
    private static final double STARS_ABOVE = 0.45;
    /** Star centres of every player showing stars, rebuilt each tick; the particles check it to know when to fade. */
    private static final List<Vec3> STARS = new ArrayList<>();

    private BlackoutClient() {}

    /** Registers the dizzy star particle. */
    static void register(ClientRegistrar registrar) {
        registrar.particle(TipsyRegistry.DIZZY_STAR_PARTICLE.get(), DizzyStarParticle.Provider::new);
    }

    /** Each player's smoothed blackout clock, stepped every tick and kept near the synced ticks left. */
    private static final Map<Player, float[]> CLOCK = new WeakHashMap<>();

    /** Mouse sensitivity at which vanilla's turn factor comes out as zero. */
    public static final double NO_TURNING = -1.0 / 3.0;
    /** Whether the local player went under before the current blackout. */
    private static boolean wentUnder;

    /** Steps a player's clock down a tick, kept within a tick of the synced value. */
    static void stepClock(Player player) {
        int synced = Blackout.ticksLeft(player);
        if (synced <= 0) {
            // Dropping the clock once the count reaches zero means the next blackout starts from
            // its own synced value, not a stale one.
            CLOCK.remove(player);
        } else {
            // The clamp lets a synced jump pull the clock within a tick of it at once. With a
            // clock of 50 and the synced value jumping to 80, the next step gives clamp(49, 79,
            // 81) = 79.
            var clock = CLOCK.get(player);
            if (clock == null) CLOCK.put(player, new float[] { synced });
            else clock[0] = Mth.clamp(clock[0] - 1, synced - 1, synced + 1);
        }
    }

    /** The ticks of blackout left to show, smoothed to the frame. */
    public static float left(Player player, float partial) {
        int synced = Blackout.ticksLeft(player);
        if (synced <= 0) return 0;
        var clock = CLOCK.get(player);
        // Subtracting the partial tick makes the count fall smoothly between ticks: a clock of 40
        // at partial 0.25 gives 39.75. Before the first step there is no clock, so the synced
        // value stands in.
        return Math.max(0, (clock == null ? synced : clock[0]) - partial);
    }

    /** The lying pose of a blacked-out player, or null when they are not lying on the ground. */
    public static BlackoutPose.@Nullable Body body(Player player, float partial) {
        float left = left(player, partial);
        // Null both when no ticks remain and when the pose is not the lying one.
        if (left <= 0 || !onTheGround(player)) return null;
        return BlackoutPose.body(left, BlackoutPose.side(player.getId()), turn(player), player.getXRot(partial));
    }

    /** How far the yaw the player fell at is from their head's yaw, in degrees; 0 when there is none. */
    static float turn(Player player) {
        Float yaw = TipsyRegistry.BLACKOUT_YAW.getExisting(player);
        // Wrapped into -180 to 180: a fall at 350 with the head at 10 gives -20.
        return yaw == null ? 0 : Mth.wrapDegrees(yaw - player.getYHeadRot());
    }

    /** Whether the player lies on the ground, rather than sleeping, riding, gliding or swimming. */
    private static boolean onTheGround(Player player) {
        return !player.isSleeping() && !player.isPassenger() && !player.isFallFlying() && !player.isVisuallySwimming()
            && Blackout.pose(player) == BlackoutEnding.Pose.GROUND;
    }

    /** Steps the clocks, holds the bodies of the blacked out still, and spawns their stars. */
    public static void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Nothing steps while paused, so the smoothed clocks do not run ahead of the synced ones.
        if (level == null || minecraft.isPaused()) return;
        for (AbstractClientPlayer player : level.players()) stepClock(player);
        if (minecraft.player != null) watchGoingUnder(minecraft.player);
        for (AbstractClientPlayer player : level.players()) {
            // A blacked-out body follows the head, with no interpolation in between.
            if (Blackout.isOut(player) && !player.isSleeping() && !player.isPassenger()) {
                player.setYBodyRot(player.getYHeadRot());
                // Setting the old body yaw equal to the new one leaves nothing to interpolate, so
                // the body never swings between ticks.
                player.yBodyRotO = player.yBodyRot;
            }
        }
        // The centres are rebuilt every tick, not only on spawn ticks, because live stars check
        // them each tick to decide when to fade. Invisible players and the first-person camera are
        // included, so stars already there keep going.
        STARS.clear();
        for (AbstractClientPlayer player : level.players()) {
            Vec3 stars = starCenter(player);
            if (stars != null) STARS.add(stars);
        }
        // A new star only every sixth tick.
        if (level.getGameTime() % DizzyStarParticle.SPAWN_EVERY != 0) return;
        // Only every sixth game tick reaches here.
        for (AbstractClientPlayer player : level.players()) {
            if (player.isInvisible()) continue;
            // No stars over the camera's own head in first person.
            if (player == minecraft.getCameraEntity() && minecraft.options.getCameraType().isFirstPerson()) continue;
            Vec3 stars = starCenter(player);
            if (stars != null) level.addParticle(TipsyRegistry.DIZZY_STAR_PARTICLE.get(), stars.x, stars.y, stars.z, 0, 0, 0);
        }
    }

    /** Whether one of this tick's star centres is close to the given point. */
    static boolean starsCircle(double x, double y, double z) {
        // A squared distance under 0.5 means within about 0.71 blocks.
        for (Vec3 stars : STARS) if (stars.distanceToSqr(x, y, z) < 0.5) return true;
        return false;
    }

    /**
     * The middle of the dizzy stars above this player, or {@code null} when there are none to show:
     * too few ticks left, or lying in a pose that is not yet still.
     */
    static @Nullable Vec3 starCenter(Player player) {
        int left = Blackout.ticksLeft(player);
        // Under 10 ticks left there are no stars, so the last ones fade before the player wakes.
        if (left < 10) return null;
        if (player.isSleeping()) return player.position().add(0, 0.65, 0);
        if (player.isPassenger() || player.isFallFlying() || player.isVisuallySwimming()) {
            return player.getEyePosition().add(0, 0.6, 0);
        }
        // Lying still on the ground: the stars go above the lying head.
        if (Blackout.pose(player) == BlackoutEnding.Pose.GROUND && BlackoutPose.lyingStill(left)) {
            float scale = player.getScale();
            // The lying-head offset is turned to the fallen yaw and grows with the player's scale,
            // as does the height above it.
            Vec3 head = BlackoutPose.toWorld(
                player.getYHeadRot() + turn(player),
                BlackoutPose.lyingHead()).scale(scale);
            return player.position().add(head).add(0, STARS_ABOVE * scale, 0);
        }
        return null;
    }

    /** How far the first-person camera moves from the standing eye to the lying one. */
    public static Vec3 cameraShift(Camera camera, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Only the local player's own undetached camera is shifted.
        if (camera.isDetached() || camera.entity() != player || player == null) return Vec3.ZERO;
        BlackoutPose.Body body = body(player, partial);
        if (body == null) return Vec3.ZERO;
        float scale = player.getScale();
        Vec3 eye = BlackoutPose.toWorld(player.getYHeadRot() + body.turn(), body.eye()).scale(scale);
        double standing = BlackoutPose.STANDING_EYES * scale;
        // When vanilla() is 1 only the standing height (1.62 times scale) is taken off. When it is
        // 0 the actual eye height is taken off, so the shift is measured from wherever the camera
        // eye already sits.
        return eye.subtract(0, standing + (player.getEyeHeight() - standing) * (1 - body.vanilla()), 0);
    }

    /** The roll, pitch and yaw that turn the first-person view to the lying body's. */
    public static TipsyWobble.Angles cameraTurn(@Nullable Entity cameraEntity, float partial) {
        LocalPlayer player = firstPerson(cameraEntity);
        BlackoutPose.Body body = player == null ? null : body(player, partial);
        if (body == null) return TipsyWobble.Angles.NONE;
        float roll = body.viewRoll();
        // With the drunk screen turned off, no roll over the last ticks.
        if (TipsyConfig.drunkScreen() <= 0 && left(player, partial) < 32) roll = 0;
        // Pitch and yaw are given as differences from the current view, so adding them lands on
        // the body's view.
        return new TipsyWobble.Angles(roll, body.viewPitch() - player.getViewXRot(partial),
            Mth.wrapDegrees(player.getYHeadRot() + body.turn() + body.viewYaw() - player.getViewYRot(partial)));
    }

    /** The local player, when they are the camera entity in first person; otherwise null. */
    private static @Nullable LocalPlayer firstPerson(@Nullable Entity cameraEntity) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        return player != null && cameraEntity == player && minecraft.options.getCameraType().isFirstPerson()
            ? player : null;
    }

    /** A blacked-out player gets no movement input. */
    public static void onMovementInput(Player player, ClientInput input) {
        if (!Blackout.isOut(player)) return;
        // Both the keys and the move vector are cleared: either alone would still let some
        // movement through.
        input.keyPresses = Input.EMPTY;
        input.moveVector = Vec2.ZERO;
    }

    /** The mouse is what turns the camera: while out, it turns nothing. */
    public static double mouseSensitivity(double sensitivity) {
        // Returning NO_TURNING zeroes the turn factor, so mouse motion turns nothing.
        return isOutHere() ? NO_TURNING : sensitivity;
    }

    /** The first-person hands are hidden while the local player is out. */
    public static boolean hidesHands() {
        return isOutHere();
    }

    /** The vanilla sleep overlay is hidden while the local player is out. */
    public static boolean hidesSleepOverlay() {
        return isOutHere();
    }

    /** The in-bed chat screen is kept closed while the local player is out. */
    public static boolean blocksScreen(@Nullable Screen screen) {
        return screen instanceof InBedChatScreen && isOutHere();
    }

    /** Draws the eyelids closing and opening around a blackout. */
    public static void renderBlackout(GuiGraphicsExtractor gui, DeltaTracker delta) {
        LocalPlayer player = Minecraft.getInstance().player;
        float left = player == null
            ? 0
            : left(player, delta.getGameTimeDeltaPartialTick(false));
        if (left <= 0) return;
        // The lids show whichever is more closed, the blackout's own closing or the carried-over
        // shut lids.
        float closed = Math.max(BlackoutPose.eyesClosed(left), carriedLids(player, left));
        if (closed > 0) drawLids(gui, Mth.clamp(closed, 0, 1));
    }

    /**
     * How far the lids stay shut over the first ticks of a blackout that followed going under,
     * scaled by the darkness effect setting.
     */
    private static float carriedLids(Player player, float left) {
        // Lids are carried only over a 25-tick window counted down from 170 ticks left; outside it
        // this gives 0.
        float since = Blackout.TICKS - left;
        if (since < 0 || since > Blackout.FADE_OUT) return 0;
        return wentUnder ? 0.697f * Minecraft.getInstance().options.darknessEffectScale().get().floatValue() : 0;
    }

    /** Remembers going under until the blackout that may follow it is over. */
    static void watchGoingUnder(LocalPlayer player) {
        // The flag stays set through the blackout that follows and clears only once the player is
        // neither going under nor out.
        if (GoingUnder.under(player, 0) > 0.5f) {
            wentUnder = true;
        } else if (!Blackout.isOut(player)) {
            wentUnder = false;
        }
    }

    static void drawLids(GuiGraphicsExtractor gui, float closed) {
        int width = gui.guiWidth();
        int height = gui.guiHeight();
        // Gradient depth is an eighth of the height but at least 4: a height of 240 gives 30.
        int feather = Math.max(4, height / 8);
        // Fully closed, each lid reaches past the middle by a feather, so the gradients are
        // covered and the screen is black. At height 240, feather 30 gives lid 150, the top solid
        // ending at 120 and the bottom solid starting at 120. At 0 both lids sit off-screen.
        int lid = Math.round(closed * (height / 2f + feather));
        gui.fill(0, 0, width, lid - feather, 0xFF000000);
        gui.fillGradient(0, lid - feather, width, lid, 0xFF000000, 0x00000000);
        gui.fillGradient(0, height - lid, width, height - lid + feather, 0x00000000, 0xFF000000);
        gui.fill(0, height - lid + feather, width, height, 0xFF000000);
    }

    private static boolean isOutHere() {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player, nobody counts as out.
        return player != null && Blackout.isOut(player);
    }
}
