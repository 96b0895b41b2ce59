// Stand-in for Minecraft's BuiltInLootTables: the vanilla table keys the mod names.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> VILLAGE_PLAINS_HOUSE = key("chests/village/village_plains_house");
    public static final ResourceKey<LootTable> VILLAGE_DESERT_HOUSE = key("chests/village/village_desert_house");
    public static final ResourceKey<LootTable> VILLAGE_SAVANNA_HOUSE = key("chests/village/village_savanna_house");
    public static final ResourceKey<LootTable> VILLAGE_SNOWY_HOUSE = key("chests/village/village_snowy_house");
    public static final ResourceKey<LootTable> VILLAGE_TAIGA_HOUSE = key("chests/village/village_taiga_house");

    /** Every key above; the loader gives each an (empty) vanilla table when no data defines it. */
    public static final List<ResourceKey<LootTable>> ALL = List.of(VILLAGE_PLAINS_HOUSE, VILLAGE_DESERT_HOUSE,
            VILLAGE_SAVANNA_HOUSE, VILLAGE_SNOWY_HOUSE, VILLAGE_TAIGA_HOUSE);

    private BuiltInLootTables() {
    }

    private static ResourceKey<LootTable> key(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(path));
    }
}
