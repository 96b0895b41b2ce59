// Stand-in for Minecraft's CookingFuel: an item's burn time, as a named int provider.
package net.minecraft.world.item.component;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

public record CookingFuel(ResourceKey<ContextIntProvider> burnTime) {
}
