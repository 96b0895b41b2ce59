// Stand-in for Minecraft's DamageType: a message id and exhaustion.
package net.minecraft.world.damagesource;

/**
 * Only msgId and exhaustion here; Minecraft's record also holds scaling, effects and death message
 * type.
 */
public record DamageType(String msgId, float exhaustion) {
}
