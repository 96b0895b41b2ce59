package telleria.vineandbarrel.world.village;

import java.util.List;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * One of vanilla's five village kinds, with the ids of its houses pool
 * ({@code village/<name>/houses}), its farm and zombie processor lists and its loot tables
 */
public enum VillageType {
    /**
     * The declaration order is the iteration order of values() used by apply and the tavern
     * checks.
     */
    PLAINS("plains", BuiltInLootTables.VILLAGE_PLAINS_HOUSE),
    DESERT("desert", BuiltInLootTables.VILLAGE_DESERT_HOUSE),
    SAVANNA("savanna", BuiltInLootTables.VILLAGE_SAVANNA_HOUSE),
    SNOWY("snowy", BuiltInLootTables.VILLAGE_SNOWY_HOUSE),
    TAIGA("taiga", BuiltInLootTables.VILLAGE_TAIGA_HOUSE);

    private final String name;
    private final ResourceKey<LootTable> vanillaHouseLoot;

    VillageType(String name, ResourceKey<LootTable> vanillaHouseLoot) {
        this.name = name;
        this.vanillaHouseLoot = vanillaHouseLoot;
    }

    public String id() {
        return name;
    }

    public Identifier housesPool() {
        // Example: PLAINS gives minecraft:village/plains/houses.
        return Identifier.withDefaultNamespace("village/" + name + "/houses");
    }

    public Identifier farmProcessors() {
        // Example: PLAINS gives minecraft:farm_plains and minecraft:zombie_plains for the next
        // method.
        return Identifier.withDefaultNamespace("farm_" + name);
    }

    public Identifier zombieProcessors() {
        return Identifier.withDefaultNamespace("zombie_" + name);
    }

    /** The farm and zombie processor lists, each of which gets the farm crop processor */
    public List<Identifier> farmProcessorLists() {
        return List.of(farmProcessors(), zombieProcessors());
    }

    /** Vanilla's loot table for this village's houses */
    public ResourceKey<LootTable> vanillaHouseLoot() {
        return vanillaHouseLoot;
    }

    public ResourceKey<LootTable> houseLoot() {
        // Example: PLAINS gives chests/village/village_plains_house under VineAndBarrel.id.
        return ResourceKey.create(Registries.LOOT_TABLE, VineAndBarrel.id("chests/village/village_" + name + "_house"));
    }

    public ResourceKey<LootTable> tavernLoot() {
        return ResourceKey.create(Registries.LOOT_TABLE, VineAndBarrel.id("chests/village/tavern_" + name));
    }

    /** The loot table of the chest in a tavern's cellar */
    public ResourceKey<LootTable> tavernCellarLoot() {
        return ResourceKey.create(Registries.LOOT_TABLE, VineAndBarrel.id("chests/village/tavern_cellar_" + name));
    }

    /** This village's first tavern */
    public Identifier tavern() {
        // Throws when this type has no entry in VillageStructures.TAVERNS; otherwise it is the
        // first in that list's order.
        return taverns().getFirst();
    }

    /**
     * The legacy single tavern template of this village.
     */
    public Identifier legacyTavern() {
        // Example: PLAINS gives village/plains/houses/plains_tavern.
        return VineAndBarrel.id("village/" + name + "/houses/" + name + "_tavern");
    }

    /** This village's taverns */
    public List<Identifier> taverns() {
        // This is rebuilt on every call by filtering VillageStructures.TAVERNS, and isTavern calls
        // it for each element it checks.
        return VillageStructures.taverns(this).stream().map(VillageStructures.TavernLayout::id).toList();
    }
}
