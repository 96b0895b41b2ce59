package telleria.vineandbarrel.watch.client;

import telleria.vineandbarrel.watch.WatchScene;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * How a scene is seen: an orbiting camera around the frame's centre and a zoom on top of the
 * automatic fit. Pitch stays between {@link #MIN_PITCH} and {@link #MAX_PITCH}, zoom between
 * {@link #MIN_ZOOM} and {@link #MAX_ZOOM}.
 */
public final class SceneView {

    /**
     * Pitch stays within 5 to 80 degrees, so the view never reaches level or straight down.
     */
    static final float MIN_PITCH = 5.0F;
    static final float MAX_PITCH = 80.0F;
    static final float MIN_ZOOM = 0.6F;
    static final float MAX_ZOOM = 2.0F;

    private final WatchScene.View start;

    public float yaw;
    public float pitch;
    public float zoom = 1.0F;

    /**
     * The view starts at the scene's starting angles with a zoom of 1.
     */
    SceneView(WatchScene.View start) {
        this.start = start;
        reset();
    }

    void turn(float dYaw, float dPitch) {
        // The yaw is wrapped to -180 to 180, so it never grows without bound over many turns.
        yaw = Mth.wrapDegrees(yaw + dYaw);
        pitch = Mth.clamp(pitch + dPitch, MIN_PITCH, MAX_PITCH);
    }

    void zoomBy(float factor) {
        // Zoom is multiplicative: two steps of 1.1 from 1 give 1.21. The result is clamped to 0.6
        // to 2.
        zoom = Mth.clamp(zoom * factor, MIN_ZOOM, MAX_ZOOM);
    }

    void reset() {
        yaw = start.yaw();
        pitch = start.pitch();
        zoom = 1.0F;
    }

    /** The frame's centre, one cell over the stage, where the orbit and the fit both look. */
    static Vec3 centre(WatchScene scene) {
        // The frame spans y from 0 to 1 plus the view height. For example, width 5, height 3 and
        // depth 4 give a centre of (2.5, 2, 2).
        return new Vec3(scene.width() / 2.0, (1 + scene.view().height()) / 2.0, scene.depth() / 2.0);
    }

    /**
     * Scale that fits every corner of the frame, rotated by the scene's starting view, into the
     * window at a zoom of 1.
     */
    static float scale(WatchScene scene, int windowWidth, int windowHeight) {
        Matrix4f view = viewMatrix(scene.view().yaw(), scene.view().pitch(), 1.0F);
        Vec3 centre = centre(scene);
        // These start above zero so the division below never divides by zero, even for a flat
        // frame.
        float maxX = 0.01F;
        float maxY = 0.01F;
        // Bit 1 picks x, bit 2 picks y and bit 4 picks z. For example, corner 5 is the far x and
        // far z at y 0.
        for (int corner = 0; corner < 8; corner++) {
            double x = (corner & 1) == 0 ? 0 : scene.width();
            double y = (corner & 2) == 0 ? 0 : 1 + scene.view().height();
            double z = (corner & 4) == 0 ? 0 : scene.depth();
            Vector3f v = view.transformPosition((float) (x - centre.x), (float) (y - centre.y), (float) (z - centre.z), new Vector3f());
            maxX = Math.max(maxX, Math.abs(v.x));
            maxY = Math.max(maxY, Math.abs(v.y));
        }
        // Each extent is half-width from the centre. For example, a 200 by 100 window with maxX 4
        // and maxY 2 gives min(25, 26.5), which is 25.
        return Math.min(windowWidth * 0.5F / maxX, windowHeight * 0.53F / maxY);
    }

    /** The camera's own rotation, for the real renderers: yaw about y, pitch about x, no roll. */
    static Quaternionf cameraRotation(float yaw, float pitch) {
        // Yaw is measured from PI, and pitch is negated.
        return new Quaternionf().rotationYXZ(Mth.PI - yaw * Mth.DEG_TO_RAD, -pitch * Mth.DEG_TO_RAD, 0.0F);
    }

    /** The same rotation inverted, flipped about x for the screen, then zoomed. */
    static Matrix4f viewMatrix(float yaw, float pitch, float zoom) {
        Quaternionf view = cameraRotation(yaw, pitch).conjugate();
        // Rotating PI about x flips y and z for the screen. Zoom is applied last, around the
        // centre.
        return new Matrix4f().rotationX(Mth.PI).rotate(view).scale(zoom);
    }

    /** One point of the stage, where the view puts it, scaled onto the screen. */
    static Vector3f project(Matrix4f view, Vec3 relative, float scale) {
        Vector3f v = view.transformPosition((float) relative.x, (float) relative.y, (float) relative.z, new Vector3f());
        // Only x and y are scaled; depth is left as the view put it.
        return v.mul(scale, scale, 1.0F);
    }

    /** The camera handed to the particle renderer, set to the scene camera's position and rotation. */
    static final class SceneCamera extends Camera {
        /**
         * The position is set before the rotation, with both taken from the stage camera each
         * frame.
         */
        void set(Vec3 position, float yaw, float pitch) {
            setPosition(position);
            setRotation(yaw, pitch);
        }
    }
}
