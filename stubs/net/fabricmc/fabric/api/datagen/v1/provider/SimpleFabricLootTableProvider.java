// Stand-in for Fabric API's SimpleFabricLootTableProvider: generates loot tables of one context type (recorded).
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.context.ContextKeySet;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class SimpleFabricLootTableProvider implements DataProvider {
    protected final FabricDataOutput output;
    protected final ContextKeySet lootContextType;
    private final Map<ResourceKey<LootTable>, LootTable.Builder> tables = new LinkedHashMap<>();

    public SimpleFabricLootTableProvider(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries,
            ContextKeySet lootContextType) {
        // The registries argument is ignored here, while Fabric's provider keeps the registry
        // lookup and waits for it before generating.
        this.output = output;
        this.lootContextType = lootContextType;
    }

    public abstract void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output);

    /** Collects the tables; the stand-in writes no files. */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return CompletableFuture.runAsync(() -> generate(tables::put));
    }

    public Map<ResourceKey<LootTable>, LootTable.Builder> tables() {
        return tables;
    }

    @Override
    public String getName() {
        return "Simple loot tables";
    }
}
