// Stand-in for Minecraft's Frustum: the view volume (everything counts as inside).
package net.minecraft.client.renderer.culling;

import org.joml.Matrix4f;

public class Frustum {
    public Frustum(Matrix4f modelView, Matrix4f projection) {
    }

    public boolean pointInFrustum(double x, double y, double z) {
        return true;
    }
}
