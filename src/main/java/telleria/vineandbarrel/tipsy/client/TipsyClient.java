package telleria.vineandbarrel.tipsy.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.client.ClientRegistrar;
import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.BlackoutPose;
import telleria.vineandbarrel.tipsy.GoingUnder;
import telleria.vineandbarrel.tipsy.Rowdy;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyConfig;
import telleria.vineandbarrel.tipsy.TipsyGait;
import telleria.vineandbarrel.tipsy.TipsyInfo;
import telleria.vineandbarrel.tipsy.TipsyLegs;
import telleria.vineandbarrel.tipsy.TipsyLevels;
import telleria.vineandbarrel.tipsy.TipsyMotion;
import telleria.vineandbarrel.tipsy.TipsyNod;
import telleria.vineandbarrel.tipsy.TipsyRegistry;
import telleria.vineandbarrel.tipsy.TipsySounds;
import telleria.vineandbarrel.tipsy.TipsyWobble;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Shared Tipsy glue for the client — reads the synced level and keeps the per-player motion tallies
 * and animation clocks.
 */
public final class TipsyClient {

    /** The drunk-vision layer's id. */
    public static final Identifier VISION_LAYER = VineAndBarrel.id("tipsy_vision");

    private TipsyClient() {
        // Static helpers only.
    }

    /** Per-tick step of the wake-up fade. */
    private static final float PAUSE_EASE = 0.15F;
    /** Distance the drunk camera is kept clear of solid blocks. */
    private static final double CAMERA_MARGIN = 0.2;

    /** The wake-up fade: 0 while passed out, 1 fully awake. */
    private static float awake = 1.0F;
    private static float awakeO = 1.0F;

    /** Each player's clocks for the animations we start ourselves — hiccups, stumbles, trips, lean. */
    private static final Map<Player, Moves> MOVES = new WeakHashMap<>();

    /** Registers the hiccup particle and the blackout visuals. */
    public static void register(ClientRegistrar registrar) {
        registrar.particle(TipsyRegistry.HICCUP_PARTICLE.get(), HiccupParticle.Provider::new);
        BlackoutClient.register(registrar);
    }

    /** Extra tooltip lines for Hangover and Tipsy. */
    public static void onEffectTooltip(MobEffectInstance instance, List<Component> lines) {
        if (instance.is(TipsyRegistry.HANGOVER)) {
            // An empty list gets the effect's name first, so the notes have a heading.
            if (lines.isEmpty()) lines.add(instance.getEffect().value().getDisplayName());
            // The aftermath — three one-liners, in red.
            for (String tip : List.of("glare", "wince", "hunger")) {
                lines.add(Component.translatable("effect.vineandbarrel.hangover.info." + tip)
                        .withStyle(ChatFormatting.RED));
            }
        } else if (instance.is(TipsyRegistry.TIPSY)) {
            if (lines.isEmpty()) {
                lines.add(Component.translatable("potion.withAmplifier",
                        instance.getEffect().value().getDisplayName(),
                        Component.translatable("enchantment.level." + (instance.getAmplifier() + 1))));
            }
            // The notes for this level.
            lines.addAll(TipsyInfo.lines(instance.getAmplifier() + 1));
        }
    }

    /** Shown in the inventory whenever the effect shows its icon. */
    public static boolean isVisibleInInventory(MobEffectInstance instance) {
        return instance.showIcon();
    }

    /** Effects treated as Tipsy's side effects. */
    public static final List<Holder<MobEffect>> SIDE_EFFECTS = List.of(MobEffects.SLOWNESS);

    /** The level last seen, so a world change starts clean. */
    private static @Nullable ClientLevel seenLevel;

    /** Ticks until our own next heartbeat — dropped to zero where the beat must not sound. */
    private static int heartbeatIn;

    /** Share of the sway the turn lean may reach. */
    private static final float BODY_CURVE_LEAN = 0.7F;

    /** Camera roll per degree of leg lean. */
    private static final float LEAN_ROLL = -1.0F;

    /** How far the whole body rolls with the lean. */
    private static final float BODY_LEAN_ROLL = 1.0F;

    /** How far the arms swing out to the sides while lurching. */
    private static final float ARMS_OUT = 1.1F;

    /** How much higher one arm fans out than the other. */
    private static final float ARM_HIGHER = 0.35F;

    /** How far back the drawing arm cocks during a windup. */
    private static final float WINDUP_BACK = 1.3F;

    /** How far the drawing arm swings out to the side at full windup. */
    private static final float WINDUP_OUT = 0.35F;

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        awakeO = awake;
        // The fade moves 0.15 per tick, so waking from 0 reaches 1 in seven ticks.
        awake = Mth.approach(awake, player != null && Blackout.isOut(player) ? 0.0F : 1.0F, PAUSE_EASE);
        ClientLevel level = mc.level;
        // A new world forgets every tally and clock.
        if (level != seenLevel) {
            seenLevel = level;
            MOVES.clear();
            DrunkLegs.reset();
            DrunkEyes.reset();
            DrunkEars.reset();
            HangoverClient.reset();
        }
        if (level == null) return;
        // Every player is tracked, the local one included, so others' animations have clocks too.
        for (AbstractClientPlayer other : level.players()) track(other);
        if (player != null) {
            heartbeat(player);
            DrunkLegs.tick(player);
            DrunkEyes.tick(player);
            DrunkEars.tick(player);
            HangoverClient.tick(player);
        }
    }

    /** Our own heartbeat, louder with the level; silent while blacked out. */
    private static void heartbeat(LocalPlayer player) {
        double volume = TipsyConfig.heartbeatVolume() * TipsyLevels.at(Tipsy.getLevel(player)).ears().heartbeat();
        if (Blackout.isOut(player) || volume <= 0.0) {
            heartbeatIn = 0;
            return;
        }
        // A counter dropped to zero makes the beat sound on the first tick it is allowed again.
        if (--heartbeatIn <= 0) {
            // Non-attenuated and relative at 0,0,0, so it plays at the listener. The pitch falls
            // in 0.95‒1.05.
            Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                    TipsyRegistry.HEARTBEAT_SOUND.value().location(), SoundSource.PLAYERS,
                    (float) (TipsySounds.HEARTBEAT_VOLUME * volume), 0.95F + player.getRandom().nextFloat() * 0.1F,
                    SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE,
                    0.0, 0.0, 0.0, true));
            // The next beat comes 21 to 23 ticks later.
            heartbeatIn = 21 + player.getRandom().nextInt(3);
        }
    }

    /** Movement input: blackout handling first, then a trip's hold, then the drunk legs. */
    public static void onMovementInput(Player player, ClientInput input) {
        BlackoutClient.onMovementInput(player, input);
        // While a trip holds, all movement input is dropped.
        if (TipsyMotion.tripHolds(tripElapsed(player, 0.0F))) {
            input.keyPresses = Input.EMPTY;
            input.moveVector = Vec2.ZERO;
            // Returning here skips the drunk legs for this tick.
            return;
        }
        DrunkLegs.onMovementInput(player, input);
    }

    /** Your own outgoing chat, rewritten by Tipsy. */
    public static String ownChat(String message) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? message
                : Tipsy.ownChat(player, message, player.getRandom().nextLong());
    }

    /**
     * Starting times of -1000 put each animation about a thousand ticks in the past, so nothing
     * plays before its first event.
     */
    private static final class Moves {
        /** Last seen motion counts, to spot each fresh one. */
        TipsyMotion.Counts seen;

        /** Game-time of the last fresh hiccup — its jolt runs from there. */
        float hiccupAt = -1000.0F;

        /** Game-time of the last fresh stumble and which side it steps to. */
        float stumbleAt = -1000.0F;

        /**
         * True steps left and signs the lurch +1; false signs it -1.
         */
        boolean left;

        /** Game-time of the last fresh trip — its fall runs from there. */
        float tripAt = -1000.0F;

        /** Sideways turn lean, degrees — eased toward the turn target. */
        float lean;

        /** {@link #lean} on the last tick — the frame blends from it. */
        float leanO;

        /** Movement direction last tick, to read each tick's turn from. */
        float headingO;

        Moves(TipsyMotion.Counts seen) {
            this.seen = seen;
        }
    }

    /** Updates a player's motion clocks from the synced counts; a newly seen player is only recorded. */
    private static void track(Player player) {
        // Players without synced counts read as NONE, so a later first count still shows as a
        // change.
        TipsyMotion.Counts counts = TipsyRegistry.MOTION.getExisting(player);
        if (counts == null) counts = TipsyMotion.Counts.NONE;
        Moves m = MOVES.get(player);
        // A player seen for the first time is only recorded. Counts that are already nonzero then
        // start no hiccup, stumble or trip.
        if (m == null) {
            MOVES.put(player, new Moves(counts));
            return;
        }
        // The clocks run on the player's own tickCount. Every elapsed value below subtracts from
        // tickCount plus partialTick to match.
        float now = player.tickCount;
        // Any change counts as fresh, a drop as well as a rise.
        if (counts.hiccups() != m.seen.hiccups()) m.hiccupAt = now;
        // Stumbles animate everyone; only your own pushes you.
        boolean own = player == Minecraft.getInstance().player;
        if (counts.stumbles() != m.seen.stumbles()) {
            m.stumbleAt = now;
            m.left = counts.stumbleLeft();
            // Last tick's movement, from the old position to the current one.
            if (own) push(player, TipsyLegs.ownStumble(
                    player, player.position().subtract(player.xo, player.yo, player.zo),
                    counts.stumbleLeft()));
        }
        // Your own lunge pushes you.
        if (own && counts.lunges() != m.seen.lunges()) push(player, Rowdy.ownLunge(player));
        if (counts.trips() != m.seen.trips()) m.tripAt = now;
        m.seen = counts;
        // leanO is taken before lean moves, so the frame blends from last tick's value.
        m.leanO = m.lean;

        // The turn lean from the change in heading, only on the ground.
        float heading = TipsyGait.heading(player.getX() - player.xo, player.getZ() - player.zo, m.headingO);
        float turn = TipsyGait.turning(m.headingO, heading);
        m.headingO = heading;
        Integer level = TipsyRegistry.SYNCED_LEVEL.getExisting(player);
        float amp = level == null ? 0.0F : TipsyLevels.at(level).legs().swayDegrees() * BODY_CURVE_LEAN;
        float target = amp <= 0.0F || !player.onGround() ? 0.0F : TipsyGait.leanTarget(turn, amp);
        m.lean = TipsyGait.ease(m.lean, target);
    }

    /** Adds a push to the player's motion. */
    private static void push(Player player, Vec3 shove) {
        // Only the shared ZERO instance is skipped; any other shove is added as is.
        if (shove != Vec3.ZERO) player.setDeltaMovement(player.getDeltaMovement().add(shove));
    }

    /** The body's sideways lean this frame — the turn lean plus the standing sway. */
    public static float bodyLean(Player player, float partialTick) {
        Integer level = TipsyRegistry.SYNCED_LEVEL.getExisting(player);
        float amp = level == null ? 0.0F : TipsyLevels.at(level).legs().swayDegrees();
        Moves m = moves(player);
        float leans = m == null ? 0.0F : Mth.lerp(partialTick, m.leanO, m.lean);

        // Standing still, the sway carries the body — easing off with walking speed, and kept up
        // while going under.
        float standing = 1.0F - BODY_CURVE_LEAN * Mth.clamp(player.walkAnimation.speed(partialTick) * 1.5F, 0.0F, 1.0F);
        // Going under can raise the sway above 1: under at 0.4 gives 1.0, and under at 1 gives
        // 2.5.
        standing = Math.max(standing, 2.5F * GoingUnder.under(player, partialTick));
        float time = player.tickCount + partialTick;
        // The per-entity phase keeps players from swaying in step.
        return leans + standing * TipsyGait.standingSway(amp, time, TipsyGait.phase(player.getId()));
    }

    private static @Nullable Moves moves(Player player) {
        return MOVES.get(player);
    }

    public static float hiccupJolt(Player player, float partialTick) {
        Moves m = moves(player);
        return m == null ? 0.0F : TipsyMotion.hiccupJolt((player.tickCount + partialTick) - m.hiccupAt);
    }

    /** The stumble lurch this frame, signed by the step's side. */
    public static float stumbleLurch(Player player, float partialTick) {
        Moves m = moves(player);
        if (m == null) return 0.0F;
        float lurch = TipsyMotion.stumbleLurch((player.tickCount + partialTick) - m.stumbleAt)
                * (m.left ? 1.0F : -1.0F);
        // Whichever of the trip's stagger and the stumble leans harder wins.
        float trip = TipsyMotion.tripStumble(tripElapsed(player, partialTick));
        // The larger magnitude wins, and its sign is kept.
        return Math.abs(trip) > Math.abs(lurch) ? trip : lurch;
    }

    /** Ticks since the last trip — a huge stand-in before any. */
    public static float tripElapsed(Player player, float partialTick) {
        Moves m = moves(player);
        // Float.MAX_VALUE for an untracked player reads as long after any trip.
        return m == null ? Float.MAX_VALUE : (player.tickCount + partialTick) - m.tripAt;
    }

    /** How far fallen the last trip is. */
    public static float tripFallen(Player player, float partialTick) {
        return TipsyMotion.tripFallen(tripElapsed(player, partialTick));
    }

    /** The screen-effect option, squared. */
    private static float distortion(Minecraft mc) {
        float scale = mc.options.screenEffectScale().get().floatValue();
        return scale * scale;
    }

    /** The drunk screen option, clamped to 0‒1. */
    private static float intensity() {
        return (float) Math.clamp(TipsyConfig.drunkScreen(), 0.0, 1.0);
    }

    /** Camera roll and pitch from the drunk motion, for the local player's own view only. */
    public static TipsyWobble.Angles cameraAngles(@Nullable Entity camera, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Another camera entity, or no player, gets no wobble.
        if (player == null || camera != player)
            return TipsyWobble.Angles.NONE;

        // The wobble fades out while passed out and back in with the wake-up fade.
        float intensity = intensity() * Mth.lerp(partialTick, awakeO, awake);
        float jolt = hiccupJolt(player, partialTick);
        float lurch = stumbleLurch(player, partialTick);

        float at = tripElapsed(player, partialTick);
        float shake = TipsyMotion.tripShake(at) * TipsyMotion.TRIP_SHAKE;
        TipsyWobble.Angles angles = TipsyWobble.Angles.NONE.plus(
                (LEAN_ROLL * DrunkLegs.lean(player, partialTick)
                        // The stumble's lurch rolls the view toward its side.
                        + Math.signum(lurch) * TipsyMotion.STUMBLE_ROLL * Math.abs(lurch) + shake * Mth.sin(at * 2.7F)) * intensity,
                (TipsyMotion.STUMBLE_DIP * Math.abs(lurch) - TipsyMotion.HICCUP_FLICK * jolt + shake * 0.6F * Mth.cos(at * 3.1F)) * intensity,
                0.0F);

        boolean firstPerson = mc.options.getCameraType().isFirstPerson();

        // Drowsy nodding pitches the view, first person only.
        if (firstPerson) {
            float nod = TipsyNod.nod(player, partialTick);
            // A downward nod pitches 24 degrees per unit, an upward one only 4.
            float pitch = nod >= 0.0F ? TipsyNod.HEAD_DROP * nod : 4.0F * nod;
            angles = angles.plus(0.0F, pitch * intensity, 0.0F);
        }

        // Only what was added so far follows the screen-effect option. The trip tilt added below
        // is scaled by neither this option nor the drunk-screen intensity.
        angles = angles.scaled(distortion(mc));

        // A trip's fall tilts the view sideways and toward the ground, first person only.
        float planted = tripFallen(player, partialTick);
        if (planted > 0.0F && firstPerson) {
            angles = angles.plus(
                    BlackoutPose.side(player.getId()) * TipsyMotion.TRIP_TILT * planted,
                    (TipsyMotion.TRIP_LOOK - player.getXRot()) * planted, 0.0F);
        }

        // The blackout's head turn; only its roll follows the screen-effect option.
        TipsyWobble.Angles turn = BlackoutClient.cameraTurn(camera, partialTick);
        // The blackout's pitch and yaw bypass both the option and the intensity.
        return angles.plus(turn.roll() * distortion(mc), turn.pitch(), turn.yaw());
    }

    /** The first-person camera's shift for a blackout or a trip's fall, kept clear of blocks;
     *  ZERO otherwise. */
    public static Vec3 cameraOffset(Camera camera, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // A detached (third-person) camera gets no shift.
        if (camera.isDetached() || camera.entity() != player || player == null) return Vec3.ZERO;
        Vec3 slide = BlackoutClient.cameraShift(camera, partialTick);

        // A trip's fall sinks the eye toward the ground and moves it forward.
        float planted = tripFallen(player, partialTick);
        // With no fall, a nonzero blackout slide is still kept clear of blocks.
        if (planted <= 0.0F) return slide == Vec3.ZERO ? slide : clamped(camera, slide);
        // Horizontal forward from the body's yaw, up to 0.9 blocks at a full fall.
        Vec3 swim = Vec3.directionFromRotation(0.0F, player.getYRot()).scale(TipsyMotion.TRIP_FORWARD * planted);
        // The deeper of the blackout's drop and the fall's sink wins. The blackout's sideways
        // slide is not kept in this branch. With an eye height of 1.62, a full fall sinks 1.02
        // blocks.
        double sink = Math.max(-slide.y, (player.getEyeHeight() - TipsyMotion.TRIP_EYES) * planted);
        return clamped(camera, new Vec3(swim.x, -sink, swim.z));
    }

    /** The offset shortened to stop CAMERA_MARGIN short of any block in the way. */
    private static Vec3 clamped(Camera camera, Vec3 slide) {
        Vec3 eye = camera.position();
        Vec3 wanted = eye.add(slide);
        BlockHitResult hit = camera.entity().level().clip(new ClipContext(
                eye, wanted, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, camera.entity()));
        if (hit.getType() == HitResult.Type.MISS) return slide;
        Vec3 reach = hit.getLocation().subtract(eye);
        // The hit point is pulled back by the margin. A block 0.5 away leaves a 0.3 shift, and one
        // nearer than 0.2 leaves none.
        double length = Math.max(0.0, reach.length() - CAMERA_MARGIN);
        // A near-zero reach would normalize to nothing useful, so it returns ZERO instead.
        return reach.lengthSqr() < 1.0e-6 ? Vec3.ZERO : reach.normalize().scale(length);
    }

    /** Mouse sensitivity; looking is frozen while a trip holds. */
    public static double mouseSensitivity(double baseSensitivity) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && TipsyMotion.tripHolds(tripElapsed(player, 0.0F)))
            return BlackoutClient.NO_TURNING;
        return BlackoutClient.mouseSensitivity(baseSensitivity);
    }

    public static boolean hidesHands() {
        LocalPlayer player = Minecraft.getInstance().player;
        return BlackoutClient.hidesHands()
                || player != null && tripFallen(player, 0.0F) > 0.0F;
    }

    /** Drowsy eyelids and hangover vision, skipped while blacked out. */
    public static void renderVision(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || Blackout.isOut(player)) return;
        float partialTick = delta.getGameTimeDeltaPartialTick(false);

        float nod = TipsyNod.nod(player, partialTick);
        float dark = mc.options.darknessEffectScale().get().floatValue();
        if (nod > 0.0F && dark > 0.0F) BlackoutClient.drawLids(graphics, TipsyNod.LIDS * nod * dark);
        HangoverClient.render(graphics, partialTick, dark);
    }

    /** Per-frame pose values for drawing an avatar. */
    public record BodyPose(int swayLevel, BlackoutPose.@Nullable Body blackout, float jolt, float lurch, float fallen, float lean, float forward, float nod) {}

    public interface BlackoutCarrier {
        BlackoutPose.@Nullable Body vineandbarrel$blackout();

        void vineandbarrel$setBlackout(BlackoutPose.@Nullable Body pose);

        /** The lurch the arms balance against; 0 while fallen. */
        float vineandbarrel$balance();

        void vineandbarrel$setBalance(float leanDeg);

        /** The windup, raising the drawing arm. */
        float vineandbarrel$windup();

        void vineandbarrel$setWindup(float windUp);
    }

    /** Builds the avatar's pose, folds the nod into the head pitch and stashes the blackout, balance
     *  and windup on the render state. */
    public static @Nullable BodyPose bodyPose(Entity entity, AvatarRenderState state) {
        BodyPose pose = bodyPose(entity);
        if (pose != null && pose.nod() != 0.0F)
            state.xRot = Mth.clamp(state.xRot + (pose.nod() > 0.0F ? TipsyNod.CHIN * pose.nod() : 11.0F * pose.nod()), -90.0F, 90.0F);

        // Stash the values for the model's pose.
        if (state instanceof BlackoutCarrier carrier) {
            carrier.vineandbarrel$setBlackout(pose == null ? null : pose.blackout());
            // Balance is zero while fallen, so the arms don't fan out mid-fall.
            carrier.vineandbarrel$setBalance(pose != null && !(pose.fallen() > 0.0F) ? pose.lurch() : 0.0F);
            carrier.vineandbarrel$setWindup(entity instanceof Player player
                    ? Rowdy.windup(player, Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false))
                    : 0.0F);
        }
        return pose;
    }

    private static @Nullable BodyPose bodyPose(Entity entity) {
        if (entity instanceof Player p) {
            float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
            Integer level = TipsyRegistry.SYNCED_LEVEL.getExisting(entity);
            // A missing or non-positive level means no sway.
            int swayLevel = level != null && level > 0 ? level : 0;
            BlackoutPose.Body pose = BlackoutClient.body(p, partialTick);
            float jolt = hiccupJolt(p, partialTick);
            float lurch = stumbleLurch(p, partialTick);
            float fallen = tripFallen(p, partialTick);
            // Null means nothing to pose. The carrier then gets no blackout and no balance, and no
            // tilt is pushed.
            if (swayLevel == 0 && pose == null && jolt <= 0.0F && lurch == 0.0F && fallen <= 0.0F) return null;

            // The standing sway's forward part, on the same clock and phase as the sideways sway.
            float forward = swayLevel > 0
                    ? TipsyGait.standingSwayForward(TipsyLevels.at(swayLevel).legs().swayDegrees(),
                            p.tickCount + partialTick, TipsyGait.phase(p.getId()))
                    : 0.0F;
            // The lean is only read with a sway level; otherwise it is 0.
            return new BodyPose(swayLevel, pose, jolt, lurch, fallen, swayLevel > 0 ? bodyLean(p, partialTick) : 0.0F, forward, TipsyNod.nod(p, partialTick));
        }
        return null;
    }

    /** Pushes and tilts the pose stack for a blackout, a trip's fall or the sway; returns whether it
     *  pushed, so afterRenderLiving knows to pop. */
    public static boolean beforeRenderLiving(LivingEntityRenderState state, @Nullable BodyPose pose, PoseStack poseStack) {
        // Leave the sleeping pose alone.
        if (pose != null && !state.hasPose(Pose.SLEEPING)) {
            // Turning into the body's facing, tilting, and turning back tilts relative to the body
            // rather than the world.
            float bodyYaw = 180.0F - state.bodyRot;
            BlackoutPose.Body blackout = pose.blackout();
            if (blackout != null) {
                // The body hinging at the hip — moved to the hip, leaned, and moved back down.
                poseStack.pushPose();
                poseStack.rotateDegrees(Axis.YP, bodyYaw - blackout.turn());
                poseStack.translate(blackout.hip().x * state.scale, blackout.hip().y * state.scale,
                        blackout.hip().z * state.scale);
                poseStack.rotateDegrees(Axis.XP, -blackout.lean());
                // This number must stay equal to the divisor in blackoutShadow; a hip at that
                // height gives the full shadow there.
                poseStack.translate(0.0D, -BlackoutPose.HIP * state.scale, 0.0D);
                poseStack.rotateDegrees(Axis.YP, -bodyYaw);
                // Every push returns true, so afterRenderLiving must pop exactly once.
                return true;
            }
            if (pose.fallen() > 0.0F) {
                // Laid over forward by the fall, lifted a little off the ground.
                poseStack.pushPose();
                // Raised up to 0.15 of the scale, and tipped up to 90 degrees, lying flat at a
                // full fall.
                poseStack.translate(0.0F, TipsyMotion.TRIP_LIFT * pose.fallen() * state.scale, 0.0F);
                poseStack.rotateDegrees(Axis.YP, bodyYaw);
                poseStack.rotateDegrees(Axis.XP, -TipsyMotion.TRIP_BODY_DEGREES * pose.fallen());
                poseStack.rotateDegrees(Axis.YP, -bodyYaw);
                return true;
            }
            // Other players' bodies sway with their lean, step and lurch.
            if (TipsyConfig.otherPlayersSway() && !(TipsyConfig.drunkScreen() <= 0.0)) {
                float rolls = pose.swayLevel() > 0
                        ? TipsyGait.stepRoll(state.walkAnimationPos, state.walkAnimationSpeed,
                                TipsyLevels.at(pose.swayLevel()).legs().stepRoll())
                        : 0.0F;
                // The lurch rolls the body 6 degrees per unit on top of the lean and step roll.
                float balance = BODY_LEAN_ROLL * (pose.lean() + rolls) + TipsyMotion.STUMBLE_LEAN * pose.lurch();
                // The nod bends the body forward.
                float rx = pose.nod() > 0.0F ? TipsyNod.SAG * pose.nod() : 3.0F * pose.nod();
                poseStack.pushPose();
                // A hiccup lifts the body briefly.
                poseStack.translate(0.0F, TipsyMotion.HICCUP_BOB * pose.jolt() * state.scale, 0.0F);
                poseStack.rotateDegrees(Axis.YP, bodyYaw);
                poseStack.rotateDegrees(Axis.ZP, balance);
                poseStack.rotateDegrees(Axis.XP, -(rx + pose.forward()));
                poseStack.rotateDegrees(Axis.YP, -bodyYaw);
                return true;
            }
        }
        return false;
    }

    /** Blackout limb poses, or else the balance and windup arm poses. */
    public static void poseBlackout(HumanoidModel<?> model, HumanoidRenderState state) {
        // A state without the carrier gets no blackout, balance or windup pose.
        if (state instanceof BlackoutCarrier carrier) {
            BlackoutPose.Body pose = carrier.vineandbarrel$blackout();
            if (pose == null) {
                balance(model, carrier.vineandbarrel$balance());
                windup(model, carrier.vineandbarrel$windup());
                return;
            }
            // The blackout pose is laid over this share of the vanilla rotation; 0 replaces it, 1
            // adds it in full.
            float keep = pose.vanilla();
            pose(model.head, pose.head(), keep);
            pose(model.rightArm, pose.rightArm(), keep);
            pose(model.leftArm, pose.leftArm(), keep);
            pose(model.rightLeg, pose.rightLeg(), keep);
            pose(model.leftLeg, pose.leftLeg(), keep);
        }
    }

    /** The first-person hand during a windup, moved down, back and turned off center. */
    public static void windupHand(PoseStack pose, boolean rightArm, float partialTick) {
        LocalPlayer player = Minecraft.getInstance().player;
        float windUp = player == null ? 0.0F : Rowdy.windup(player, partialTick);
        if (windUp <= 0.0F) return;
        float side = rightArm ? 1.0F : -1.0F;

        // The side sign mirrors the shift and turns for the left hand.
        pose.translate(side * 0.16F * windUp, -0.22F * windUp, 0.3F * windUp);
        pose.rotateDegrees(Axis.YP, side * 25.0F * windUp);
        pose.rotateDegrees(Axis.ZP, -side * 15.0F * windUp);
    }

    /** The windup on the right arm — cocked back and out to the side. */
    private static void windup(HumanoidModel<?> model, float windUp) {
        if (windUp <= 0.0F) return;
        // Eases the right arm toward 1.3 radians as the windup grows.
        model.rightArm.xRot = Mth.lerp(windUp, model.rightArm.xRot, WINDUP_BACK);
        model.rightArm.zRot += WINDUP_OUT * windUp;
    }

    /** The lurch throws the arms out to the sides for balance, one higher than the other. */
    private static void balance(HumanoidModel<?> model, float lurch) {
        if (lurch == 0.0F) return;
        float spread = ARMS_OUT * Math.abs(lurch);
        // One arm rises farther than the other, depending on the lurch's sign. At lurch 1 the
        // spread is 1.1, and the right arm gains 0.715 while the left swings 1.485.
        model.rightArm.zRot += spread * (1.0F + (lurch < 0.0F ? ARM_HIGHER : -ARM_HIGHER));
        model.leftArm.zRot -= spread * (1.0F + (lurch > 0.0F ? ARM_HIGHER : -ARM_HIGHER));
    }

    /** A limb's blackout pose over the share of the vanilla pose it keeps. */
    private static void pose(ModelPart part, BlackoutPose.Limb limb, float keep) {
        part.xRot = limb.xRot() + keep * part.xRot;
        part.yRot = limb.yRot() + keep * part.yRot;
        part.zRot = limb.zRot() + keep * part.zRot;
        // Positions are always offset, never blended.
        part.x += limb.x();
        part.y += limb.y();
        part.z += limb.z();
    }

    /** A blackout's shadow shrinks as the hip drops, and is dropped near the floor. */
    public static void blackoutShadow(Entity entity, EntityRenderState state) {
        if (entity instanceof Player p && !state.shadowPieces.isEmpty()) {
            BlackoutPose.Body pose = BlackoutClient.body(p, Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
            if (pose == null) return;
            // Hip height as a share of the body's hinge height, clamped to 0‒1. The radius shrinks
            // by its square, and below 0.05 (settle under about 0.22) the shadow is dropped
            // entirely.
            float settle = Mth.clamp((float) (pose.hip().y / BlackoutPose.HIP), 0.0F, 1.0F);
            state.shadowRadius *= settle * settle;
            if (settle * settle < 0.05F) state.shadowPieces.clear();
        }
    }

    /** Restore the PoseStack after rendering a player, if beforeRenderLiving pushed it. */
    public static void afterRenderLiving(boolean tilted, PoseStack poseStack) {
        if (tilted) poseStack.popPose();
    }
}
