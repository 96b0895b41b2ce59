// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables loaded from the data.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return LootDataLoader.get(key);
        }
    }
}
