// Stand-in for Fabric API's LootTableEvents: MODIFY, fired by whoever loads a loot table, before it is built.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Only MODIFY exists here, while Fabric API's LootTableEvents also has REPLACE and ALL_LOADED.
 */
public final class LootTableEvents {
    private LootTableEvents() {
    }

    public static final Event<Modify> MODIFY = EventFactory.createArrayBacked(Modify.class,
            listeners -> (key, tableBuilder, source, registries) -> {
                for (Modify listener : listeners) listener.modifyLootTable(key, tableBuilder, source, registries);
            });

    @FunctionalInterface
    public interface Modify {
        void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder tableBuilder, LootTableSource source,
                             HolderLookup.Provider registries);
    }
}
