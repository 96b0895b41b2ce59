package telleria.vineandbarrel.tipsy;

import java.util.ArrayList;
import java.util.List;

import static telleria.vineandbarrel.tipsy.TipsyMotion.smooth;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The body's pose with the lights out: the player tips over and falls to the floor, lies still for
 * a while, then gets back up.
 *
 * <p>Every moment of the fall and the rise is worked out from the remaining blackout time alone, so
 * the pose never depends on earlier frames.
 */
public final class BlackoutPose {
    private static final float BLINK = 0.85f;
    /** Blocks in one model pixel. */
    public static final double PX = 0.05859375;
    /** Hip height standing, in blocks. */
    public static final double HIP = 0.7040624999999999;
    /**
     * This is twelve pixels of leg plus SOLE. HIP is this times PX: 12.016 × 0.05859375 =
     * 0.7040625.
     */
    private static final double HIP_PX = 12.015999999999998;
    /** Height of the sole above the floor, in model pixels. */
    private static final double SOLE = 0.015999999999998238;
    public static final double REST = 0.3;
    /** How far the lowest corner of the head is kept above the floor, in model pixels. */
    public static final double HEAD_REST = 0.55;
    /** The eye height of the standing pose. */
    public static final double STANDING_EYES = 1.62;
    /** Eye height above the neck pivot, in model pixels. */
    private static final double EYES = 3.632000000000005;
    private static final float BOUNCE = 6f;
    private static final float TURN_TICKS = 8f;
    public static final float LOOK = 6f;
    public static final float BENT = 22.5f;
    private static final float FOURS = 15f;

    private static final float BREATH = 18f;

    private static final float UP = 31f;
    private static final float LOOK_PITCH = 22f;
    public static final int PUSH_AT = 32;
    public static final int STEP_AT = 3;
    private static final float ARMS_OUT = 28f;

    /** Where the planted hands rest on the floor, in model pixels. */
    private static final double HAND_Y;
    private static final double HAND_Z;
    private static final double REACH_Y;
    private static final double REACH_Z;

    static {
        // 28 degrees is the same spread as ARMS_OUT. REACH_Y comes to about -9.30, so HAND_Y is
        // 0.3 and HAND_Z about -14.70.
        double out = Math.toRadians(ARMS_OUT);
        REACH_Y = -Math.sin(out) - 10 * Math.cos(out);
        REACH_Z = -2;
        HAND_Y = 2.3 + REACH_Z;
        HAND_Z = -24 - REACH_Y;
    }

    /**
     * The planted solve with the legs upright (beta 0), where the hands-on phase ends. The
     * hands-off phase starts its lean and arm curves from these values so the body does not jump
     * at BENT.
     */
    private static final Planted RELEASE = planted(0);
    /**
     * This runs in a second static block because initializers run in text order: HAND_Y and HAND_Z
     * must already be set for planted(0). falling() below still reads HEAD_BACK as 0, so the lying
     * lift comes from floor clearance alone.
     */
    private static final double HEAD_BACK;

    static {
        // How far the head must be pushed back so it clears the floor in the fully lying pose.
        Pose lying = falling(Blackout.TICKS);
        HEAD_BACK = lying.headLift(lying.torso(), lying.head(0));
    }

    private BlackoutPose() {}

    /** The lids shut along a smooth glide and open again in a double-blink. */
    public static float eyesClosed(float left) {
        // Before the blackout (left over 170) elapsed is negative and clamps to 0, giving fully
        // open eyes. Example: elapsed 12.5 gives t 0.5 and 0.25 closed.
        float elapsed = Blackout.TICKS - left;
        if (elapsed < Blackout.FADE_OUT) {
            // Ease in as the eyes fall shut.
            float t = Math.max(0f, elapsed) / Blackout.FADE_OUT;
            return t * t;
        }
        if (left > Blackout.EYES_OPEN) {
            return 1f;
        }
        if (left <= Blackout.EYES_UP) {
            return 0f;
        }
        // Over the 30 ticks from left 70 to 40, the lids open to 0.45 in the first 45%, shut back
        // to 0.85 by 60%, then open fully.
        float t = (Blackout.EYES_OPEN - left) / 30f;
        if (t < 0.45f) {
            return Mth.lerp(smooth(t / 0.45f), 1f, 0.45f);
        } else if (t < 0.6f) {
            return Mth.lerp(smooth((t - 0.45f) / 0.15f), 0.45f, BLINK);
        }
        return Mth.lerp(smooth((t - 0.6f) / 0.4f), BLINK, 0f);
    }

    /** Which side this body falls to; fixed per entity so it never flips mid-pose. */
    public static int side(int entityId) {
        // Even ids fall to +1 and odd ids to -1.
        return (entityId & 1) == 0 ? 1 : -1;
    }

    /** Whether the body lies still on the floor, between landing and getting up. */
    public static boolean lyingStill(float left) {
        // Elapsed 16 is where the rebound and every falling key end. At left == 38 this still
        // holds while body() already uses the getting-up pose.
        return Blackout.TICKS - left >= 16f && left >= Blackout.GROUND_GET_UP;
    }

    /** Turns a body-space offset into world space for the given yaw. */
    public static Vec3 toWorld(float yaw, Vec3 body) {
        // 0.017453292 converts degrees to radians. At yaw 180 the offset is unchanged; at yaw 0, x
        // and z are both negated.
        double facing = (180f - yaw) * Mth.DEG_TO_RAD;
        double cos = Math.cos(facing);
        double sin = Math.sin(facing);
        return new Vec3(body.x * cos + body.z * sin, body.y, -body.x * sin + body.z * cos);
    }

    /** One limb's rotation in radians, plus an offset from its pivot in model pixels. */
    public record Limb(float xRot, float yRot, float zRot, float x, float y, float z) {
        public static final Limb NONE = new Limb(0, 0, 0, 0, 0, 0);

        Limb mirrored() {
            return new Limb(xRot, -yRot, -zRot, -x, y, z);
        }
    }

    /**
     * The posed body: turn blend, hip and eye in blocks, lean in degrees, every limb's angles, the
     * blend toward the vanilla pose and the view angles.
     */
    public record Body(
            float turn, Vec3 hip, float lean,
            Limb head, Limb rightArm, Limb leftArm, Limb rightLeg, Limb leftLeg, float vanilla,
            Vec3 eye, float viewYaw, float viewPitch, float viewRoll
    ) {}

    /**
     * @param turn how far the body turns, scaled by the pose's own turn blend
     * @param side -1 mirrors the whole pose: each part mirrors to (pitch, -yaw, -roll) at offset
     *             (-x, y, z), and the hip and eye mirror to x -> -x
     * @return the pose at this moment, or null outside the blackout
     */
    public static @Nullable Body body(float left, int side, float turn, float lookPitch) {
        // left counts down from 170. Above 38 the body falls or lies, with every falling key done
        // by elapsed 16. From 38 down it gets up over 38 ticks with u = 38 - left, so exactly 38
        // is u = 0.
        if (left <= 0f || left > Blackout.TICKS) {
            return null;
        }
        Pose pose = left > Blackout.GROUND_GET_UP
                ? falling(Blackout.TICKS - left)
                : gettingUp(Blackout.GROUND_GET_UP - left);
        return pose.body(side, turn, lookPitch);
    }

    /** The middle of the head in the fully lying pose, in blocks from the cube origin. */
    public static Vec3 lyingHead() {
        Pose pose = falling(Blackout.TICKS);
        return pose.headMiddle().scale(PX);
    }

    private static Pose falling(float e) {
        Pose pose = new Pose();
        // Tip over, accelerating toward the floor.
        float t = Mth.clamp(e / 10f, 0f, 1f);
        // The exponent 2.2 makes the tip accelerate. Halfway (e 5) the lean is only about 19.6
        // degrees, and it reaches 90 at e 10.
        double lean = 90.0 * Math.pow(t, 2.2);
        if (e > 10f && e < 16f) {
            // A small rebound after hitting the floor that fades out.
            float b = (e - 10f) / 6f;
            // The dip is zero at e 10 and e 16, so the lean joins the fall and the lying pose
            // without a jump.
            lean -= 4.5 * Mth.sin(b * Mth.PI) * (1f - b);
        }
        // Raise the hip as the body tips.
        double lift = 0.28400000000000175 * t;
        double a = Math.toRadians(lean);
        // The legs pivot about the toe, 2 pixels in front of the hip line, so the hip swings on a
        // 12 by 2 arm. At lean 0 this gives (12.016, 0), the standing hip. At lean 90 with full
        // lift it gives (2.3, -14).
        pose.hipY = SOLE + lift + 12 * Math.cos(a) + 2 * Math.sin(a);
        pose.hipZ = -2 - 12 * Math.sin(a) + 2 * Math.cos(a);
        pose.lean = lean;

        // The turn blend completes over TURN_TICKS (8) ticks.
        pose.turn = smooth(e / TURN_TICKS);
        pose.vanilla = 1f - smooth(e / 5f);

        pose.armForward = curve(e, 0, 0, 3, 14, 6.5f, 10, 10, 0);
        pose.armOut = curve(e,
                0, 0, 3, 18, 7, 58, 10, 46, 12.5f, 24, 16, 28);
        // The legs spread only once the body is down.
        pose.legOut = curve(e, 0, 0, 10, 0, 12, 3.5f, 16, 3);
        pose.headPitch = curve(e,
                0, 0, 3, 5, 7.2f, 16, 9.9f, 0, 12, 4, 16, 0);
        pose.headYaw = curve(e,
                0, 0, 7.2f, 0, 9.9f, 82, 12, 90, 16, 84);
        pose.headRoll = curve(e,
                0, 0, 10, 0, 13, -6, 16, -4);
        // The head is pushed back off the floor as the body nears flat.
        pose.headBack = HEAD_BACK * smooth((e - 7.5f) / 2.5f);
        return pose;
    }

    private static Pose gettingUp(float u) {
        Pose pose = new Pose();
        float end = Blackout.GROUND_GET_UP;
        pose.turn = 1f;
        // The argument runs from 0 to 1 over u 34 to 38, the last 4 ticks.
        pose.vanilla = smooth((u - (end - 4f)) / 4f);

        // Until BENT (22.5) the hands stay planted, and beta runs from 90 (lying) to 0 (upright).
        if (u < BENT) {
            // Pushing up on the hands: the legs rotate about the planted toes from lying to upright.
            double beta = curve(u,
                    0, 90, 6, 90, 8.3f, 82, 11, 64, 12.4f, 67, 15, 37,
                    16.5f, 33, 18, 36, BENT, 0);
            Planted at = planted(beta);
            pose.hipY = at.hipY;
            pose.hipZ = at.hipZ;
            pose.lean = at.lean;
            pose.armForward = at.lean + at.arm;
            // The legs stay beta from upright in world space, so relative to the leaning torso
            // they sit at lean - beta.
            pose.legForward = at.lean - beta;
        } else {
            // Hands off the floor: the torso swings up while the feet rock on heels and toes.
            double beta = curve(u, BENT, 0, 31.5f, 0, 33.5f, -6, 35.3f, 0, 36.4f, 1.2f, end, 0);
            double lean = curve(u, BENT, (float) RELEASE.lean, 24, (float) RELEASE.lean - 3, 27.5f, 62, 30, 20,
                    31, 2, 33.5f, -9, 35.3f, 3, 36.6f, 2, end, 0);
            double a = Math.toRadians(beta);
            // Leaning forward pivots on the toes, leaning back on the heels.
            if (beta >= 0) {
                pose.hipY = SOLE + 12 * Math.cos(a) + 2 * Math.sin(a);
                pose.hipZ = -2 - 12 * Math.sin(a) + 2 * Math.cos(a);
            } else {
                pose.hipY = SOLE + 12 * Math.cos(a) - 2 * Math.sin(a);
                pose.hipZ = 2 - 12 * Math.sin(a) - 2 * Math.cos(a);
            }
            pose.lean = lean;
            pose.legForward = lean - beta;
            pose.armForward = lean + curve(u,
                    BENT, (float) RELEASE.arm, 24.5f, (float) RELEASE.arm + 4, 27.5f, 16,
                    30.5f, 2, 33, 26, 35, -6, end, 0);
        }

        pose.armOut = curve(u, 0, ARMS_OUT, BENT, ARMS_OUT, 27.5f, 12,
                32.5f, 22, 35.5f, 4, end, 0);
        pose.legOut = curve(u, 0, 3, 6, 0);
        // The push fades over the first 6 ticks of getting up, while headYaw turns back from 84 to
        // 0.
        pose.headBack = HEAD_BACK * (1f - smooth(u / 6f));
        pose.headYaw = curve(u, 0, 84, 1.5f, 80, 6, 0);
        pose.headRoll = curve(u,
                0, -4, 6, 0,
                13.5f, 0, 16, 7, 18.5f, -5, 21, 0,
                27, 0, 30, 6, 33, -4, end, 0);
        // Once the head has turned up, the view pitch is keyed directly and the head makes up for
        // the body's lean.
        if (u < 6f) {
            pose.headPitch = curve(u, 0, 0, 2, -30, 6, -68);
        } else {
            float view = curve(u,
                    6, LOOK_PITCH, 10, 26, 15, 33, 18, 36,
                    BENT, 44, 24.5f, 46, 28, 32, 31, 6,
                    33.5f, -10, 35.5f, 5, end, 0);
            // Subtracting the lean keeps the view on the keyed pitch whatever the torso does.
            pose.headPitch = view - pose.lean;
        }
        return pose;
    }

    /** The hip, body lean and arm angle that keep the hands planted on the floor. */
    private record Planted(double hipY, double hipZ, double lean, double arm) {}

    /**
     * Solves the body's lean and arm angle for hands planted on the floor, with the legs at
     * {@code beta} degrees from upright. Falls back to a reach further forward when the front
     * solve would bend the arm past the body.
     */
    private static Planted planted(double beta) {
        double b = Math.toRadians(beta);
        double toeY = SOLE + 0.28400000000000175 * Mth.clamp(beta / 90.0, 0.0, 1.0);
        double hipY = toeY + 12 * Math.cos(b) + 2 * Math.sin(b);
        double hipZ = -2 - 12 * Math.sin(b) + 2 * Math.cos(b);
        Planted front = reach(hipY, hipZ, HAND_Y, HAND_Z, REACH_Z);
        // A positive arm angle means the front solve bent the arm past the body. In that case the
        // hand target moves 4 pixels along +z and the hand's other edge (-REACH_Z) is used.
        if (front.arm <= 0) {
            return front;
        }
        return reach(hipY, hipZ, HAND_Y, HAND_Z + 4, -REACH_Z);
    }

    private static Planted reach(double hipY, double hipZ, double handY, double handZ, double edgeZ) {
        double length = Math.hypot(REACH_Y, edgeZ);
        double dy = handY - hipY;
        double dz = handZ - hipZ;
        double d = Math.hypot(dy, dz);
        // Law of cosines for the angle at the hip between the ten pixel torso and the hip-to-hand
        // line. The clamp keeps acos defined when the hand is out of reach, so the chain
        // straightens instead of giving NaN.
        double k = Mth.clamp((100 + d * d - length * length) / (20 * d), -1, 1);
        // Two-link solve: a ten pixel torso from the hip to the shoulder, then the arm to the hand.
        double lean = Math.atan2(-dz, dy) - Math.acos(k);
        double shoulderY = hipY + 10 * Math.cos(lean);
        double shoulderZ = hipZ - 10 * Math.sin(lean);
        // The turn that points the arm's own reach vector (REACH_Y, edgeZ) at the hand. It is
        // wrapped to -180..180 so planted() can test its sign.
        double arm = Math.atan2(handZ - shoulderZ, handY - shoulderY) - Math.atan2(edgeZ, REACH_Y);
        return new Planted(hipY, hipZ, Math.toDegrees(lean), Mth.wrapDegrees(Math.toDegrees(arm)));
    }

    private static final class Pose {
        double hipY = HIP_PX;
        double hipZ;
        double lean;
        float turn, vanilla;
        double headPitch, headYaw, headRoll, headBack;
        double armForward, armOut, legForward, legOut;

        /** Builds the body in model pixels, then scales hip and eye to blocks. */
        Body body(int side, float turn, float lookPitch) {
            double[] torso = torso();
            double[] head = head(0);
            // How far the head is pushed back so it stays off the floor.
            double lift = headLift(torso, head);
            Vec3 hip = new Vec3(0, hipY, hipZ);
            // lookPitch counts only as far as vanilla weights it, and only for the view angles.
            // The eye position and head lift use head(0), so the player's own pitch never moves
            // the body.
            double[] look = head(vanilla * lookPitch);
            Vec3 eye = hip.add(apply(torso, neck(lift).add(apply(head, new Vec3(0, EYES, 0)))));
            // View angles come from the head's forward and up axes.
            Vec3 ahead = apply(torso, apply(look, new Vec3(0, 0, -1)));
            Vec3 up = apply(torso, apply(look, new Vec3(0, 1, 0)));
            float viewYaw = (float) Math.toDegrees(Math.atan2(ahead.x, -ahead.z));
            float viewPitch = (float) Math.toDegrees(Math.asin(Mth.clamp(-ahead.y, -1, 1)));
            Vec3 across = ahead.cross(new Vec3(0, 1, 0));
            // Looking straight up or down makes ahead parallel to world up, so the cross product
            // is near zero. In that case +x is used instead of normalizing a zero vector.
            Vec3 right = across.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : across.normalize();
            Vec3 level = right.cross(ahead);
            // level is the view's up axis with no roll. The roll is the angle of the head's up
            // axis away from it, measured around ahead.
            float viewRoll = (float) Math.toDegrees(Math.atan2(-up.dot(right), up.dot(level)));
            Limb headPart = new Limb(
                    (float) Math.toRadians(headPitch), (float) Math.toRadians(headYaw), (float) Math.toRadians(headRoll),
                    0f, 0f, (float) lift
            );
            Limb rightArm = limb(armForward, armOut);
            Limb leftArm = limb(armForward, -armOut);
            Limb rightLeg = limb(legForward, legOut);
            Limb leftLeg = limb(legForward, -legOut);
            float t = turn * this.turn;
            Vec3 hipBlocks = hip.scale(PX);
            Vec3 eyeBlocks = eye.scale(PX);
            if (side >= 0) {
                return new Body(t, hipBlocks, (float) lean, headPart, rightArm, leftArm, rightLeg, leftLeg, vanilla,
                        eyeBlocks, viewYaw, viewPitch, viewRoll);
            }
            // Mirrored: x -> -x, every pitch unchanged, every roll and yaw negated, left and right swapped.
            return new Body(t, new Vec3(-hipBlocks.x, hipBlocks.y, hipBlocks.z), (float) lean,
                    headPart.mirrored(), leftArm.mirrored(), rightArm.mirrored(),
                    leftLeg.mirrored(), rightLeg.mirrored(), vanilla,
                    new Vec3(-eyeBlocks.x, eyeBlocks.y, eyeBlocks.z),
                    -viewYaw, viewPitch, -viewRoll);
        }

        double[] torso() {
            return rx(-lean);
        }

        double[] head(double look) {
            return part(headPitch + look, headYaw, headRoll);
        }

        /** The neck pivot on the torso, shifted back by the head's lift. */
        Vec3 neck(double lift) {
            return new Vec3(0, 12, lift);
        }

        /** How far the head must move back along the torso so its lowest corner stays off the floor. */
        double headLift(double[] torso, double[] head) {
            double lowest = Double.MAX_VALUE;
            for (Vec3 corner : box(head, -4, 4, 0, 8, -4, 4)) {
                lowest = Math.min(lowest, hipY + apply(torso, neck(0).add(corner)).y);
            }
            double back = apply(torso, new Vec3(0, 0, 1)).y;
            double need = HEAD_REST - lowest;
            // Moving back only raises the head when the torso's back axis points up enough.
            return need <= 0 || back < 0.2 ? headBack : Math.max(headBack, need / back);
        }

        /** The middle of the head, in model pixels. */
        Vec3 headMiddle() {
            double[] torso = torso();
            double[] head = head(0);
            double lift = headLift(torso, head);
            return new Vec3(0, hipY, hipZ).add(apply(torso, neck(lift).add(apply(head, new Vec3(0, 4, 0)))));
        }
    }

    /** Folds a forward swing and a sideways spread, in degrees, into one limb's rotation. */
    private static Limb limb(double forward, double out) {
        // The result is read back as X, Y, Z angles, with pitch and yaw negated; part() negates
        // them again when building. asin is clamped against rounding just past ±1.
        double[] turn = mul(rx(forward), rz(out));
        double sy = -turn[6];
        double y = Math.asin(Mth.clamp(sy, -1, 1));
        double x = Math.atan2(turn[7], turn[8]);
        double z = Math.atan2(turn[3], turn[0]);
        return new Limb((float) -x, (float) -y, (float) z, 0f, 0f, 0f);
    }

    private static double[] part(double xDegrees, double yDegrees, double zDegrees) {
        return mul(rz(zDegrees), mul(ry(-yDegrees), rx(-xDegrees)));
    }

    private static double[] part(Limb limb) {
        return part(Math.toDegrees(limb.xRot()), Math.toDegrees(limb.yRot()), Math.toDegrees(limb.zRot()));
    }

    /** The eight corners of every body part's box, in blocks. */
    public static List<Vec3[]> boxes(Body body) {
        double[] torso = rx(-body.lean());
        Vec3 hip = body.hip().scale(1.0 / PX);
        List<Vec3[]> boxes = new ArrayList<>();
        boxes.add(placed(hip, torso,
                new Vec3(-body.head().x(), 12 - body.head().y(), body.head().z()),
                part(body.head()), -4, 4, 0, 8, -4, 4));
        // The torso box spans 0 to 12 pixels above the hip, hung from the joint at 12.
        boxes.add(placed(hip, torso, new Vec3(0, 12, 0), part(Limb.NONE), -4, 4, -12, 0, -2, 2));
        boxes.add(placed(hip, torso, new Vec3(5, 10, 0), part(body.rightArm()), -1, 3, -10, 2, -2, 2));
        boxes.add(placed(hip, torso, new Vec3(-5, 10, 0), part(body.leftArm()), -3, 1, -10, 2, -2, 2));
        boxes.add(placed(hip, torso, new Vec3(1.9, 0, 0), part(body.rightLeg()), -2, 2, -12, 0, -2, 2));
        boxes.add(placed(hip, torso, new Vec3(-1.9, 0, 0), part(body.leftLeg()), -2, 2, -12, 0, -2, 2));
        return boxes;
    }

    private static Vec3[] placed(Vec3 hip, double[] torso, Vec3 joint, double[] turn,
            double x0, double x1, double y0, double y1, double z0, double z1) {
        Vec3[] corners = box(turn, x0, x1, y0, y1, z0, z1);
        for (int i = 0; i < corners.length; i++) {
            corners[i] = hip.add(apply(torso, joint.add(corners[i]))).scale(PX);
        }
        return corners;
    }

    private static Vec3[] box(double[] turn, double x0, double x1, double y0, double y1,
            double z0, double z1) {
        Vec3[] corners = new Vec3[8];
        int i = 0;
        for (double x : new double[] {x0, x1}) {
            for (double y : new double[] {y0, y1}) {
                for (double z : new double[] {z0, z1}) {
                    corners[i++] = apply(turn, new Vec3(x, y, z));
                }
            }
        }
        return corners;
    }

    private static double[] rx(double degrees) {
        double a = Math.toRadians(degrees);
        double c = Math.cos(a);
        double s = Math.sin(a);
        return new double[] {1, 0, 0, 0, c, -s, 0, s, c};
    }

    private static double[] ry(double degrees) {
        double a = Math.toRadians(degrees);
        double c = Math.cos(a);
        double s = Math.sin(a);
        return new double[] {c, 0, s, 0, 1, 0, -s, 0, c};
    }

    private static double[] rz(double degrees) {
        double a = Math.toRadians(degrees);
        double c = Math.cos(a);
        double s = Math.sin(a);
        return new double[] {c, -s, 0, s, c, 0, 0, 0, 1};
    }

    private static double[] mul(double[] a, double[] b) {
        double[] m = new double[9];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                m[3 * r + c] = a[3 * r] * b[c] + a[3 * r + 1] * b[3 + c] + a[3 * r + 2] * b[6 + c];
            }
        }
        return m;
    }

    private static Vec3 apply(double[] m, Vec3 v) {
        return new Vec3(
                m[0] * v.x + m[1] * v.y + m[2] * v.z,
                m[3] * v.x + m[4] * v.y + m[5] * v.z,
                m[6] * v.x + m[7] * v.y + m[8] * v.z
        );
    }

    /**
     * A monotone hermite spline through {@code time, value} pairs, held at the first and last value
     * outside them.
     */
    static float curve(float u, float... keys) {
        // Keys are (time, value) pairs in increasing time; one pair gives a constant. Example:
        // curve(3, 0, 3, 6, 0) gives 1.5, since both end slopes are 0.
        int n = keys.length / 2;
        if (u <= keys[0]) {
            return keys[1];
        }
        if (u >= keys[2 * (n - 1)]) {
            return keys[2 * n - 1];
        }
        int i = 0;
        while (u > keys[2 * (i + 1)]) {
            i++;
        }
        float t0 = keys[2 * i];
        float v0 = keys[2 * i + 1];
        float t1 = keys[2 * i + 2];
        float v1 = keys[2 * i + 3];
        float h = t1 - t0;
        float m0 = slope(keys, i);
        float m1 = slope(keys, i + 1);
        float t = (u - t0) / h;
        float t2 = t * t;
        float t3 = t2 * t;
        return (2 * t3 - 3 * t2 + 1) * v0 + (t3 - 2 * t2 + t) * h * m0
                + (-2 * t3 + 3 * t2) * v1 + (t3 - t2) * h * m1;
    }

    private static float slope(float[] keys, int i) {
        int n = keys.length / 2;
        // End keys get zero slope, so every curve eases in at its first key and out at its last.
        if (i <= 0 || i >= n - 1) {
            return 0;
        }
        // Monotone-cubic clamping: a slope that would overshoot its neighbours is zeroed.
        float hBefore = keys[2 * i] - keys[2 * i - 2];
        float hAfter = keys[2 * i + 2] - keys[2 * i];
        float before = (keys[2 * i + 1] - keys[2 * i - 1]) / hBefore;
        float after = (keys[2 * i + 3] - keys[2 * i + 1]) / hAfter;
        if (before * after <= 0) {
            // A true extremum stays flat instead of ringing.
            return 0;
        }
        // The weighted harmonic blend tracks uneven key spacing.
        float w1 = 2 * hAfter + hBefore;
        float w2 = hAfter + 2 * hBefore;
        // Example: with even spacing and secant slopes 1 and 3, this gives 1.5.
        return (w1 + w2) / (w1 / before + w2 / after);
    }
}
