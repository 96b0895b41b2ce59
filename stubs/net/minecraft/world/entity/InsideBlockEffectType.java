// Stand-in for Minecraft's InsideBlockEffectType.
package net.minecraft.world.entity;

public enum InsideBlockEffectType {
    FREEZE,
    CLEAR_FREEZE,
    FIRE_IGNITE,
    LAVA_IGNITE,
    EXTINGUISH
}
