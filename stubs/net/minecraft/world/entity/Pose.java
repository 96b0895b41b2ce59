// Stand-in for Minecraft's Pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    CROUCHING,
    SITTING,
    DYING
}
