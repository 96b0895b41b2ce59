// Stand-in for Minecraft's ConsumeEffect: only what this mod calls.
package net.minecraft.world.item.consume_effects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Something that happens to whoever eats or drinks an item. */
public interface ConsumeEffect {
    boolean apply(Level level, ItemStack stack, LivingEntity entity);
}
