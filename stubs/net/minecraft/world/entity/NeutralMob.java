// Stand-in for Minecraft's NeutralMob: a marker for mobs that anger when provoked.
package net.minecraft.world.entity;

public interface NeutralMob {
}
