// Stand-in for Minecraft's PoseStack: a stack of joml matrices, only what this mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose top = last();
        poses.push(new Pose(new Matrix4f(top.pose()), new Matrix3f(top.normal())));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        Pose top = last();
        top.pose().rotate(axis.rotationDegrees(degrees));
        top.normal().rotate(axis.rotationDegrees(degrees));
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
