// Stand-in for Minecraft's ContextIntProvider: an int drawn in a loot context (counts, rolls).
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.world.level.storage.loot.LootContext;

@FunctionalInterface
public interface ContextIntProvider {
    int sample(LootContext context);
}
