/*
 * Wires the mod's data generation into Fabric. buildRegistry seeds the advancement, villager trade
 * and trade set registries, and onInitializeDataGenerator adds five providers to one pack.
 * RegistryEntries writes back every entry of those three registries, and KeeperTradeTags groups
 * the bootstrapped trades by keeper level. VillageLoot feeds chest loot through a sub-provider
 * context bridged to the registry lookup, and the two thirst providers write tags and raw JSON
 * files built from CompatData and Quench. Providers get the registry lookup as a future, so
 * anything that needs holders waits on it.
 */
package telleria.vineandbarrel.fabric;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import telleria.vineandbarrel.advancement.VBAdvancementGenerator;
import telleria.vineandbarrel.compat.CompatData;
import telleria.vineandbarrel.compat.thirst.Quench;
import telleria.vineandbarrel.world.village.VillageData;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagProvider;
import net.fabricmc.fabric.api.datagen.v1.provider.SimpleFabricLootTableProvider;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

/**
 * Fabric data generation entry point ({@code fabric-datagen}). It hands the mod's generators to the
 * game's data generation: advancements, villager trades and trade sets as registry entries, the
 * tavern keeper's trade tags, the village chest loot, and the data for the thirst mods.
 */
public final class VineAndBarrelDataGenerator implements DataGeneratorEntrypoint {

    @Override
    public void onInitializeDataGenerator(FabricDataGenerator generator) {
        // The constructor references match the provider factory shapes: four take the output and
        // the registry future, while ThirstFiles takes only the output.
        FabricDataGenerator.Pack pack = generator.createPack();
        pack.addProvider(RegistryEntries::new);
        pack.addProvider(KeeperTradeTags::new);
        pack.addProvider(VillageLoot::new);
        pack.addProvider(ThirstTags::new);
        pack.addProvider(ThirstFiles::new);
    }

    @Override
    public void buildRegistry(RegistrySetBuilder registryBuilder) {
        // A new advancement generator is built for each bootstrap context, so it registers into
        // the context it is handed.
        registryBuilder.add(Registries.ADVANCEMENT, context -> new VBAdvancementGenerator(context).generate());
        registryBuilder.add(Registries.VILLAGER_TRADE, VillageData::bootstrapTrades);
        registryBuilder.add(Registries.TRADE_SET, VillageData::bootstrapTradeSets);
    }

    /** Writes the entries that {@link #buildRegistry} bootstraps. */
    private static final class RegistryEntries extends FabricDynamicRegistryProvider {
        RegistryEntries(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void configure(HolderLookup.Provider registries, Entries entries) {
            // addAll writes every entry the lookup holds for each registry. A registry seeded in
            // buildRegistry is written only if it is also listed here.
            entries.addAll(registries.lookupOrThrow(Registries.ADVANCEMENT));
            entries.addAll(registries.lookupOrThrow(Registries.VILLAGER_TRADE));
            entries.addAll(registries.lookupOrThrow(Registries.TRADE_SET));
        }

        @Override
        public String getName() {
            return "Vine and Barrel advancements and trades";
        }
    }

    /** The tavern keeper's trade tags, one per level, that its trade sets draw from. */
    private static final class KeeperTradeTags extends FabricTagProvider<VillagerTrade> {
        KeeperTradeTags(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, Registries.VILLAGER_TRADE, registries);
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            // The five levels of VillageData.bootstrapTradeSets.
            for (int level = 1; level <= 5; level++) {
                // Each trade key for the level goes into that level's tag, so a key listed for two
                // levels ends up in both tags.
                VillageData.keeperTradeKeys(level).forEach(builder(VillageData.keeperTag(level))::add);
            }
        }
    }

    /** The village house, tavern and cellar chests, from {@link VillageData.ChestLoot}. */
    private static final class VillageLoot extends SimpleFabricLootTableProvider {
        /**
         * Kept from the constructor because generate does not receive the registries and has to
         * wait on them itself.
         */
        private final CompletableFuture<HolderLookup.Provider> registries;

        VillageLoot(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, LootContextParamSets.CHEST);
            this.registries = registries;
        }

        @Override
        public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
            // join blocks until the registries are ready; if the future failed, join throws and
            // this provider's generation fails.
            HolderLookup.Provider lookup = registries.join();
            // The anonymous context adapts this provider to what ChestLoot expects: tables go
            // straight to the output, and registry lookups throw if a registry is missing.
            new VillageData.ChestLoot(new LootTableSubProvider.Context() {
                @Override
                public void accept(ResourceKey<LootTable> key, LootTable.Builder table) {
                    output.accept(key, table);
                }

                @Override
                public <T> HolderGetter<T> lookup(ResourceKey<? extends Registry<? extends T>> registry) {
                    return lookup.lookupOrThrow(registry);
                }
            }).run();
        }
    }

    /** Tough As Nails' thirst and hydration tags, from {@link CompatData}. */
    private static final class ThirstTags extends FabricTagProvider.ItemTagProvider {
        ThirstTags(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            // Only items the tanDrink predicate picks are tagged. Each goes into one thirst tag
            // and one hydration tag chosen by its values, so items with equal values share a tag.
            for (Item item : CompatData.quenching(Quench::tanDrink)) {
                // orElseThrow expects every item returned by quenching to have a Quench; an item
                // without one stops tag generation.
                Quench quench = Quench.of(item).orElseThrow();
                valueLookupBuilder(CompatData.tanThirstTag(quench.tanThirst)).add(item);
                valueLookupBuilder(CompatData.tanHydrationTag(quench.tanHydration)).add(item);
            }
        }
    }

    /** Homeostatic's and Thirst Was Taken's files, from {@link CompatData}, each at its data path. */
    private static final class ThirstFiles implements DataProvider {
        /**
         * The data pack output root, resolved once in the constructor; file() appends the
         * namespace and path below it.
         */
        private final Path data;

        ThirstFiles(FabricDataOutput output) {
            this.data = output.getOutputFolder(PackOutput.Target.DATA_PACK);
        }

        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            // Each save runs asynchronously, so the futures are collected and run completes only
            // after all of them.
            List<CompletableFuture<?>> writes = new ArrayList<>();
            // One file for the whole set, then one file per item from Quench.items().
            writes.add(DataProvider.saveStable(output, CompatData.thirstWasTakenJson(), file(CompatData.TWT_FILE)));
            for (Item item : Quench.items()) {
                writes.add(DataProvider.saveStable(output,
                        CompatData.homeostaticJson(item, Quench.of(item).orElseThrow()),
                        file(CompatData.homeostaticFile(item))));
            }
            // allOf completes exceptionally if any single write fails, which fails the provider.
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        }

        /** The file's path under the data folder: namespace, then path. */
        private Path file(Identifier id) {
            // An id with namespace ns and path x/y.json becomes <data>/ns/x/y.json. The path is
            // used as-is, so it must already carry the file extension.
            return data.resolve(id.getNamespace()).resolve(id.getPath());
        }

        @Override
        public String getName() {
            return "Vine and Barrel thirst mod data";
        }
    }
}
