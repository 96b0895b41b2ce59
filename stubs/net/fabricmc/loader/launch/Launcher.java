// Stand-in for the game's and Fabric Loader's start: brings up the stand-in game, calls the mods' entrypoints, loads their data and prints what they registered.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.recipe.v1.sync.ClientRecipeSynchronizedEvent;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.recipe.v1.sync.RecipeSynchronization;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.TradeSets;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.LootTable;

import com.terraformersmc.modmenu.ModMenuHost;
import com.terraformersmc.modmenu.api.ModMenuApi;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.PluginHost;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaHost;

import farmersdelight.FarmersDelight;

import telleria.vineandbarrel.fabric.FabricGameTestRegistration;

/**
 * Does the host's part of a start and no more: the game's registries, the {@code main} and
 * {@code client} entrypoints named in {@code fabric.mod.json}, the registries frozen, the mods'
 * {@code data/} loaded (tags, recipes, loot tables, villager trades and trade sets, advancements), the server-start events, and,
 * for other mods marked present ({@code -Dfabric.mods.present=jei,jade,...}), their plugins called
 * as those mods would; Farmer's Delight, when marked present, starts before the mods' entrypoints.
 */
public final class Launcher {
    /** The vanilla village types, whose house pools and farm processor lists the game's data holds. */
    private static final List<String> VILLAGES = List.of("plains", "desert", "savanna", "snowy", "taiga");
    /** The vanilla trade sets the game's data holds (empty here); each draws two trades from the villager trade tag of its name. */
    private static final List<ResourceKey<TradeSet>> TRADE_SETS = List.of(TradeSets.FARMER_LEVEL_1, TradeSets.FARMER_LEVEL_2,
            TradeSets.FARMER_LEVEL_3, TradeSets.FARMER_LEVEL_4, TradeSets.FARMER_LEVEL_5, TradeSets.WANDERING_TRADER_COMMON);

    private static MinecraftServer server;

    private Launcher() {
    }

    public static void main(String[] args) {
        MinecraftServer started = start(Path.of(args.length > 0 ? args[0] : "run"));
        print(started);
    }

    /** Starts the game and the mods once, and returns the running server. */
    public static synchronized MinecraftServer start(Path worldFolder) {
        if (server != null) {
            return server;
        }
        BuiltInRegistries.bootStrap();
        FabricLoader loader = FabricLoader.getInstance();
        if (loader.isModLoaded("farmersdelight")) {
            new FarmersDelight().onInitialize();
        }
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        // Client entrypoints run here in the same process as the server; in the game they run only
        // on a physical client, and a dedicated server never calls them.
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        BuiltInRegistries.freeze();

        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.addAll(worldgen());
        registries.addAll(gameTests());
        MappedRegistry<LootTable> lootTables = new MappedRegistry<>(Registries.LOOT_TABLE);
        LootDataLoader.load(null).forEach((key, table) -> lootTables.register(key, table, RegistrationInfo.BUILT_IN));
        registries.add(lootTables);
        registries.addAll(trades());
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(registries).freeze();

        TagLoader.loadAll(access);
        // Loaded again, now with the loot hooks that mods add through Fabric.
        LootDataLoader.load((key, builder) -> LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder,
                key.identifier().getNamespace().equals("minecraft") ? LootTableSource.VANILLA : LootTableSource.MOD, access));

        server = new MinecraftServer(access, worldFolder, 0L);
        server.getRecipeManager().loadFromClassPath();
        server.getAdvancements().load();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        joinClient(server);

        if (loader.isModLoaded("jei")) {
            PluginHost.load(loader.getEntrypoints("jei_mod_plugin", IModPlugin.class));
        }
        if (loader.isModLoaded("jade")) {
            WailaHost.load(loader.getEntrypoints("jade", IWailaPlugin.class));
        }
        if (loader.isModLoaded("modmenu")) {
            ModMenuHost.load(loader.getEntrypoints("modmenu", ModMenuApi.class));
        }
        return server;
    }

    /**
     * The client's side of joining: its resources are loaded through the client reload listeners,
     * and it receives the recipes whose serializers the mods synchronize.
     */
    private static void joinClient(MinecraftServer server) {
        ResourceManager assets = new ResourceManager(PackType.CLIENT_RESOURCES);
        ResourceLoader.get(PackType.CLIENT_RESOURCES).listeners().values().forEach(listener -> listener.reload(assets));
        List<RecipeHolder<?>> synced = server.getRecipeManager().recipes.values().stream()
                .filter(holder -> RecipeSynchronization.isSynchronized(holder.value().getSerializer())).toList();
        ClientRecipeSynchronizedEvent.EVENT.invoker().onRecipesSynchronized(Minecraft.getInstance(), () -> synced);
    }

    /** The game's worldgen data that mods edit at start: biomes, village house pools, processor lists. */
    private static List<Registry<?>> worldgen() {
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        Biomes.all().forEach((key, biome) -> biomes.register(key, biome, RegistrationInfo.BUILT_IN));
        MappedRegistry<StructureTemplatePool> pools = new MappedRegistry<>(Registries.TEMPLATE_POOL);
        MappedRegistry<StructureProcessorList> lists = new MappedRegistry<>(Registries.PROCESSOR_LIST);
        Holder<StructureTemplatePool> empty = pools.register(pool("empty"),
                new StructureTemplatePool(null, new ArrayList<Pair<StructurePoolElement, Integer>>()), RegistrationInfo.BUILT_IN);
        List<String> processorLists = new ArrayList<>(List.of("empty", "mossify_10_percent"));
        for (String village : VILLAGES) {
            pools.register(pool("village/" + village + "/houses"), new StructureTemplatePool(empty, new ArrayList<>()),
                    RegistrationInfo.BUILT_IN);
            processorLists.addAll(List.of("farm_" + village, "zombie_" + village));
        }
        for (String list : processorLists) {
            lists.register(ResourceKey.create(Registries.PROCESSOR_LIST, Identifier.withDefaultNamespace(list)),
                    new StructureProcessorList(new ArrayList<>()), RegistrationInfo.BUILT_IN);
        }
        return List.of(biomes, pools, lists);
    }

    /** The villager trades and trade sets of the mods' data, and the vanilla trade sets they add to by tag. */
    private static List<Registry<?>> trades() {
        MappedRegistry<VillagerTrade> trades = new MappedRegistry<>(Registries.VILLAGER_TRADE);
        loadData(trades, VillagerTrade.CODEC, JsonOps.INSTANCE);
        MappedRegistry<TradeSet> sets = new MappedRegistry<>(Registries.TRADE_SET);
        loadData(sets, TradeSet.CODEC, RegistryOps.create(JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(List.of(trades))));
        HolderGetter<VillagerTrade> tags = trades.createRegistrationLookup();
        for (ResourceKey<TradeSet> set : TRADE_SETS) {
            if (!sets.containsKey(set)) {
                sets.register(set, new TradeSet(tags.getOrThrow(TagKey.create(Registries.VILLAGER_TRADE, set.identifier())), 2),
                        RegistrationInfo.BUILT_IN);
            }
        }
        return List.of(trades, sets);
    }

    /**
     * Reads {@code data/<ns>/<registry path>/**.json} into the registry, leaving out files whose
     * {@code fabric:load_conditions} fail; as in the game, a file the codec refuses stops the start.
     */
    private static <T> void loadData(WritableRegistry<T> registry, Codec<T> codec, DynamicOps<JsonElement> ops) {
        List<String> errors = new ArrayList<>();
        LootDataLoader.scanData(registry.key().identifier().getPath()).forEach((id, json) -> {
            if (json.isJsonObject() && !LootDataLoader.conditionsMet(json.getAsJsonObject())) return;
            DataResult<T> value = codec.parse(ops, json);
            value.error().ifPresent(error -> errors.add(id + ": " + error.message()));
            value.result().ifPresent(v -> registry.register(ResourceKey.create(registry.key(), id), v, RegistrationInfo.BUILT_IN));
        });
        if (!errors.isEmpty()) {
            throw new IllegalStateException("Couldn't load " + registry.key().identifier() + ": " + String.join("; ", errors));
        }
    }

    private static ResourceKey<StructureTemplatePool> pool(String path) {
        return ResourceKey.create(Registries.TEMPLATE_POOL, Identifier.withDefaultNamespace(path));
    }

    /**
     * The game-test registries the game loads from resources. Right before each freezes, the mod's
     * RegistryLoadTaskMixin hands it to the mod's game-test registration; the stand-in applies no
     * mixins, so the launcher makes that call.
     */
    private static List<Registry<?>> gameTests() {
        var environments = new MappedRegistry<>(Registries.TEST_ENVIRONMENT);
        var instances = new MappedRegistry<>(Registries.TEST_INSTANCE);
        for (MappedRegistry<?> registry : List.of(environments, instances)) {
            FabricGameTestRegistration.beforeFreeze(registry);
            registry.freeze();
        }
        return List.of(environments, instances);
    }

    /** Prints what the mods registered into the game's registries, and their recipes, tags and events. */
    public static void print(MinecraftServer server) {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            List<String> own = registry.keySet().stream()
                    .filter(id -> !id.getNamespace().equals("minecraft")).map(Identifier::toString).sorted().toList();
            if (!own.isEmpty()) {
                System.out.println(registry.key().identifier() + " (" + own.size() + "): " + String.join(", ", own));
            }
        }
        java.util.Map<String, List<String>> recipes = new java.util.TreeMap<>();
        server.getRecipeManager().recipes.values().forEach(holder -> recipes.computeIfAbsent(
                String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType())), type -> new ArrayList<>())
                .add(holder.id().identifier().toString()));
        recipes.forEach((type, ids) -> System.out.println("recipes " + type + " (" + ids.size() + "): " + String.join(", ", ids.stream().sorted().toList())));
        server.registryAccess().registries().forEach(entry -> {
            List<String> tags = entry.value().getTags().map(tag -> tag.key().location())
                    .filter(id -> !id.getNamespace().equals("minecraft")).map(Identifier::toString).sorted().toList();
            if (!tags.isEmpty()) {
                System.out.println("tags " + entry.key().identifier() + " (" + tags.size() + "): " + String.join(", ", tags));
            }
        });
        System.out.println("villager trades (" + server.registryAccess().lookupOrThrow(Registries.VILLAGER_TRADE).size()
                + "), trade sets (" + server.registryAccess().lookupOrThrow(Registries.TRADE_SET).size() + ")");
        System.out.println("advancements (" + server.getAdvancements().getAllAdvancements().size() + ")");
        System.out.println("events with listeners: " + String.join(", ", net.fabricmc.fabric.api.event.Event.withListeners()));
        if (PluginHost.current() != null) {
            System.out.println("JEI: categories " + PluginHost.current().categories().size()
                    + ", catalysts " + PluginHost.current().catalysts().size()
                    + ", click areas " + PluginHost.current().clickAreas().size());
        }
        if (WailaHost.current() != null) {
            System.out.println("Jade: component providers for " + WailaHost.current().blockComponentProviders().keySet());
        }
        if (ModMenuHost.current() != null) {
            System.out.println("Mod Menu: config screens for " + ModMenuHost.current().factories().keySet());
        }
    }
}
