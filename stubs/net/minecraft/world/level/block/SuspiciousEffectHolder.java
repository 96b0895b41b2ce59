// Stand-in for Minecraft's SuspiciousEffectHolder: a flower that gives suspicious stew its effects.
package net.minecraft.world.level.block;

import net.minecraft.world.item.component.SuspiciousStewEffects;

public interface SuspiciousEffectHolder {
    SuspiciousStewEffects getSuspiciousEffects();
}
