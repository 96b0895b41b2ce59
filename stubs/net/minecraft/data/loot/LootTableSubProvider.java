// Stand-in for Minecraft's LootTableSubProvider: a data generator of loot tables.
package net.minecraft.data.loot;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public interface LootTableSubProvider {
    void run();

    interface Context {
        void accept(ResourceKey<LootTable> key, LootTable.Builder table);

        <T> HolderGetter<T> lookup(ResourceKey<? extends Registry<? extends T>> registry);
    }
}
