// Stand-in for Minecraft's CameraRenderState: the camera of a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos = Vec3.ZERO;
    public float xRot;
    public float yRot;
    public final Quaternionf orientation = new Quaternionf();
}
