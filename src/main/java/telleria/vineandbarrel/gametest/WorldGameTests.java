/*
 * Registers and runs game tests that need a full overworld, checking how the mod's crops, trades,
 * loot and taverns fit into villages and their generation. The static block fills two parallel
 * collections: FUNCTIONS holds each test body under its name, and TESTS records the same name with
 * its structure template, tick limit and sky access. The platform entry point must call register()
 * first; it registers FUNCTIONS and queues registerTests, which turns each entry into a test
 * instance. Most tavern tests start from placeTavern and search the result through the Placed
 * record. layOutVillage runs jigsaw layout against a cached flat generator without placing blocks.
 */
package telleria.vineandbarrel.gametest;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.advancement.VBAdvancementGenerator;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BarrelStage;
import telleria.vineandbarrel.barrel.BungState;
import telleria.vineandbarrel.block.BushSupport;
import telleria.vineandbarrel.block.ClimbingBushBlock;
import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.block.VineOnRopeBlock;
import telleria.vineandbarrel.drink.DrinkItem;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.drink.PlacedDrink;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.KettleSupport;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tipsy.BlackoutSpots;
import telleria.vineandbarrel.world.village.FarmCropProcessor;
import telleria.vineandbarrel.world.village.TavernKeeper;
import telleria.vineandbarrel.world.village.VillageData;
import telleria.vineandbarrel.world.village.VillageStructures;
import telleria.vineandbarrel.world.village.VillageType;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityProcessor;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.AcquirePoi;
import net.minecraft.world.entity.ai.behavior.MoveToTargetSink;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.TradeSets;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tests that need a whole overworld to play in: villagers, villages, and the
 * worldgen that happens in them.
 */
public final class WorldGameTests {

    /** 32 x 6 x 32. */
    private static final Identifier LARGE = VineAndBarrel.id("gametest/empty_32x6x32");
    /** 20 x 22 x 20: room for a tavern above its cellar. */
    private static final Identifier TALL = VineAndBarrel.id("gametest/empty_20x22x20");

    /**
     * Test bodies keyed by name under the mod's namespace; each register(name, ...) call adds one
     * supplier here, and the whole register is handed to the platform only in register().
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(
            Registries.TEST_FUNCTION, "vineandbarrel");
    /**
     * One entry per registered body, in the same order and under the same name as FUNCTIONS;
     * registerTests reads it later to build the test instances, so it must be complete before the
     * platform asks for tests.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Only the two farm tests ask for sky access; every other call goes through the overload
        // that passes false.
        register("world_farm_processors_grow_our_crops", LARGE, 100, true, WorldGameTests::farmProcessors);
        register("world_zombie_village_farms_grow_our_crops", LARGE, 100, true, WorldGameTests::zombieFarmProcessors);
        register("world_trades_sell_our_seeds", LARGE, 100, WorldGameTests::trades);
        register("world_village_chests_gain_our_loot", LARGE, 100, WorldGameTests::houseLoot);
        register("world_tavern_chest_loot", LARGE, 100, WorldGameTests::tavernLoot);
        register("world_taverns_in_village_pools", LARGE, 100, WorldGameTests::tavernsInPools);
        // This test lays out 120 villages for every village type, so it gets twice the usual tick
        // limit.
        register("world_taverns_one_village_in_three", LARGE, 200, WorldGameTests::taverns_oneVillageInThree);
        register("world_tavern_cellar_casks_are_the_taverns", TALL, 100, WorldGameTests::cellarCasksAreTheTaverns);
        register("world_tavern_keeper_restocks_his_own_casks", TALL, 100, WorldGameTests::keeperRestocks);
        register("world_village_apply_is_idempotent", LARGE, 100, WorldGameTests::applyIsIdempotent);
        register("world_legacy_taverns_resolve_and_count", TALL, 100, WorldGameTests::legacyTavernsResolveAndCount);
        // Each layout gets its own copy of eleven tests, named from the layout, so a layout named
        // plains_tavern_1 yields for instance world_tavern_plains_tavern_1_is_lit; the lambdas
        // capture the loop's layout, so each copy checks only its own.
        for (VillageStructures.TavernLayout layout : VillageStructures.TAVERNS) {
            String n = "world_tavern_" + layout.name();
            register(n + "_places_and_barrels_tap", TALL, 200, helper -> tavernPlacesAndTaps(helper, layout));
            register(n + "_clears_solid_terrain", TALL, 100, helper -> tavernClearsTerrain(helper, layout));
            register(n + "_villagers_find_their_way", TALL, 100, helper -> villagersFindTheirWay(helper, layout));
            register(n + "_is_lit", TALL, 100, helper -> tavernIsLit(helper, layout));
            register(n + "_has_room_to_walk", TALL, 100, helper -> tavernHasRoomToWalk(helper, layout));
            register(n + "_is_built_whole", TALL, 100, helper -> tavernIsBuiltWhole(helper, layout));
            // This one and the other TALL tests need the 22-block height: the tavern sits 10
            // blocks up in the test area with its cellar laid out below.
            register(n + "_closes_its_stairwell_without_room_for_a_cellar", TALL, 100,
                    helper -> tavernWithoutCellar(helper, layout));
            register(n + "_takes_a_village_plot", LARGE, 100, helper -> tavernTakesAVillagePlot(helper, layout));
            register(n + "_holds_as_much_drink_as_before", LARGE, 100, helper -> tavernServings(helper, layout));
            // These two tests wait on villager AI to claim the kettle, so their limits run longer
            // than the placement checks.
            register(n + "_keeper_holds_his_kettle", TALL, 200, helper -> keeperHoldsHisKettle(helper, layout));
            register(n + "_a_villager_takes_its_free_kettle", TALL, 400,
                    helper -> villagerTakesFreeKettle(helper, layout));
        }
        // The longest limit of all, since this test waits three times in sequence for the keeper's
        // job-site memory to change.
        register("world_tavern_keeper_takes_his_kettle_again", TALL, 600, WorldGameTests::keeperTakesHisKettleAgain);
        register("world_tavern_keeper_from_a_generated_chunk_holds_his_kettle", TALL, 200,
                WorldGameTests::keeperFromAGeneratedChunk);
    }

    /**
     * What registerTests needs for one test: the key of its body in the test-function registry,
     * the template of its test area, its tick limit and whether it needs sky access.
     */
    private record Entry(ResourceKey<Consumer<GameTestHelper>> function, Identifier structure, int maxTicks,
                         boolean skyAccess) {}

    /**
     * Only static members; never instantiated.
     */
    private WorldGameTests() {}

    /** A relative position from an absolute one, in the template's own frame however the test is rotated. */
    static BlockPos relativePos(GameTestHelper helper, BlockPos absolute) {
        // The absolute position of the template's origin, used both as the pivot of the inverse
        // rotation and as the point subtracted at the end.
        BlockPos origin = helper.absolutePos(BlockPos.ZERO);
        // Every test here is registered with Rotation.NONE, so in practice the inverse below is
        // NONE too, but the method still holds for a rotated test.
        Rotation rotation = helper.getTestRotation();
        // Four quarter turns make a full turn, so applying the rotation three more times gives its
        // inverse: CLOCKWISE_90 turned by itself twice becomes COUNTERCLOCKWISE_90.
        Rotation inverse = rotation.getRotated(rotation).getRotated(rotation);
        // Turns the absolute position back about the origin, then subtracts the origin to leave a
        // position in the template's frame, the form the helper's relative getters and useBlock
        // expect.
        return StructureTemplate.transform(absolute, Mirror.NONE, inverse, origin).subtract(origin);
    }

    /**
     * The common case: a test without sky access.
     */
    private static void register(String name, Identifier structure, int timeout, Consumer<GameTestHelper> function) {
        register(name, structure, timeout, false, function);
    }

    /**
     * Adds the body and its entry together, so FUNCTIONS and TESTS never disagree on a name.
     */
    private static void register(String name, Identifier structure, int timeout, boolean skyAccess,
                                 Consumer<GameTestHelper> function) {
        // The supplier hands back the same consumer on each call; the body itself holds no state
        // between runs.
        FUNCTIONS.register(name, () -> function);
        // The key must be built from the same namespace and name as the FUNCTIONS entry, or the
        // test instance would point at a body that was never registered.
        TESTS.add(new Entry(ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name)), structure, timeout,
                skyAccess));
    }

    /** Called from the platform entry point, before any test function is looked up. */
    public static void register() {
        // The function register goes first so that the keys the test instances carry already
        // resolve when the platform builds them.
        FUNCTIONS.register();
        // Defers building the instances until the platform's game-test hook fires, handing it
        // registerTests.
        Services.PLATFORM.addGameTests(WorldGameTests::registerTests);
    }

    /** Hands the described tests to the platform. */
    private static void registerTests(GameTestRegistrar event) {
        // All tests share one environment named world.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(VineAndBarrel.id("world"));
        for (Entry test : TESTS) {
            // Each test runs on the overworld, unrotated, with its entry's template, tick limit
            // and sky access; the remaining arguments are the same fixed values for every test.
            event.registerTest(test.function().identifier(), new FunctionGameTestInstance(test.function(),
                    new TestData(environment, Level.OVERWORLD, test.structure(), test.maxTicks(), 0, true,
                            Rotation.NONE, false, 1, 1, test.skyAccess(), 0)));
        }
    }

    /**
     * Farm processor lists of every village type, also checked for the farmersdelight rules when
     * that mod is loaded.
     */
    private static void farmProcessors(GameTestHelper helper) {
        farms(helper, VillageType::farmProcessors, true);
    }

    /**
     * The zombie-village lists, where the farmersdelight rules are not required.
     */
    private static void zombieFarmProcessors(GameTestHelper helper) {
        farms(helper, VillageType::zombieProcessors, false);
    }

    /**
     * Each farm's rules alongside Farmer's Delight's, and nothing of ours where
     * our rule picks nothing.
     */
    private static void farms(GameTestHelper helper, Function<VillageType, Identifier> listOf,
                               boolean fdToo) {
        // Works through every village type on the same vanilla plains farm template, so the only
        // thing that changes between types is the processor list applied to it.
        ServerLevel level = helper.getLevel();
        // Processor lists are looked up from the level's registries, the same ones world
        // generation uses.
        var lists = level.registryAccess().lookupOrThrow(Registries.PROCESSOR_LIST);
        // The template must exist; orElseThrow fails the test at once if it doesn't load.
        StructureTemplate farm = level.getStructureTemplateManager()
                .get(Identifier.withDefaultNamespace("village/plains/houses/plains_large_farm_1")).orElseThrow();
        // Farms are placed from one block in from the test area's corner, inside the 32 x 32 area.
        BlockPos origin = helper.absolutePos(new BlockPos(1, 0, 1));
        // Checked once, outside the type loop; the farmersdelight assertion runs only when this
        // and fdToo are both true.
        boolean fd = Services.PLATFORM.isModLoaded("farmersdelight");
        // Everything a rule could write, so a wrong pick that happens to place fails too.
        Set<Block> ours = Set.of(VBBlocks.BARLEY.get(), VBBlocks.GRAPE_BUSH.get(),
                VBBlocks.HOP_BUSH.get(), VBBlocks.WHITE_GRAPE_BUSH.get());

        // For each type the list must exist, hold exactly one processor of ours, run it before the
        // others, and place what the rule picks.
        for (VillageType type : VillageType.values()) {
            Identifier listId = listOf.apply(type);
            // A missing list comes back as null here and fails on the next line instead of
            // throwing.
            StructureProcessorList list = lists.getValue(listId);
            helper.assertTrue(list != null, "processor list " + listId);

            // Exactly one of ours, and it runs first.
            long count = list.list().stream().filter(VillageStructures::isOurFarmProcessor).count();
            // The stream count is a long, narrowed to compare with the expected 1.
            helper.assertValueEqual((int) count, 1, "our farm processors in " + listId);
            // Order matters: the first processor sees the template's wheat before any other rule
            // can replace it.
            helper.assertTrue(VillageStructures.isOurFarmProcessor(list.list().getFirst()),
                    "ours runs first in " + listId);
            // The farmersdelight rules are found by encoding each processor to JSON and looking
            // for that namespace in the text, since their types are not available here.
            if (fd && fdToo) {
                // A processor whose encoding fails counts as not theirs, through orElse(false).
                helper.assertTrue(list.list().stream().anyMatch(processor ->
                                StructureProcessorType.SINGLE_CODEC.encodeStart(JsonOps.INSTANCE, processor)
                                        .result().map(json -> json.toString().contains("\"farmersdelight:"))
                                        .orElse(false)),
                        "Farmer's Delight's farm rules are in " + listId);
            }

            // Place the farm sixteen times over, spread out so the rules see different positions.
            FarmCropProcessor rule = (FarmCropProcessor) VillageStructures.farmCropProcessor(VillageStructures.FARM_CROPS.get(type));
            // Counts every wheat spot compared across all sixteen placements; a farm with no wheat
            // would otherwise pass without checking anything.
            int checked = 0;
            // Sixteen copies in a 4 x 4 grid, 4 blocks apart in x and 5 in z.
            for (int i = 0; i < 16; i++) {
                // For instance i = 6 lands at (6 % 4) * 4 = 8 and (6 / 4) * 5 = 5 from the origin.
                BlockPos at = origin.offset((i % 4) * 4, 0, (i / 4) * 5);
                // A fresh settings object per placement, carrying every processor of the list in
                // its registry order.
                StructurePlaceSettings settings = new StructurePlaceSettings().setKnownShape(true);
                list.list().forEach(settings::addProcessor);
                // Every placement uses a random seeded with 1, so differences between copies come
                // from their positions, which is what the rule's pick depends on. UPDATE_CLIENTS
                // sends the change without neighbour updates.
                farm.placeInWorld(level, at, at, settings, RandomSource.create(1), Block.UPDATE_CLIENTS);
                // Filtering the template with default settings gives each wheat spot's world
                // position for this placement, regardless of what the processors put there.
                for (var wheat : farm.filterBlocks(at, new StructurePlaceSettings(), Blocks.WHEAT)) {
                    BlockState placed = level.getBlockState(wheat.pos());
                    // The rule is asked directly for this world position, so its answer can be
                    // compared with what the processors actually left.
                    BlockState pick = rule.pick(wheat.pos());
                    // A non-null pick means our rule claims the spot, and the block placed there
                    // must be exactly that crop.
                    if (pick != null) {
                        // Compares by block only, so the crop's age or other properties may differ
                        // from the picked state.
                        helper.assertTrue(placed.is(pick.getBlock()), "our rule picks " + pick.getBlock() + " at "
                                + wheat.pos() + " in a " + listId + " farm, it grew " + placed);
                        // What got placed can live where it stands.
                        helper.assertTrue(placed.canSurvive(level, wheat.pos()),
                                placed + " can't live on farmland in a " + listId + " farm");
                    } else {
                        // Where our rule passes, none of our four crop blocks may appear, whatever
                        // else grew there.
                        helper.assertFalse(ours.contains(placed.getBlock()), "nothing of ours where our rule picks"
                                + " nothing: " + placed + " at " + wheat.pos() + " in a " + listId + " farm");
                    }
                    checked++;
                }
            }
            // Guards against the farm template losing its wheat and the loop passing vacuously.
            helper.assertTrue(checked > 0, "the farm has wheat to check");
            // After the placements, checks the rule's overall shares for this type.
            farmShares(helper, type, rule);
        }
        // Reached only if every type passed all its checks.
        helper.succeed();
    }

    /**
     * Our crops cover what their shares say they should, and no more.
     */
    private static void farmShares(GameTestHelper helper, VillageType type, FarmCropProcessor rule) {
        // Counts per picked block over a 200 x 100 grid at y = 64, so 20,000 positions in all.
        Map<Block, Integer> found = new HashMap<>();
        int spots = 0;
        for (int x = 0; x < 200; x++) {
            for (int z = 0; z < 100; z++) {
                // The rule is asked for positions only; nothing is placed.
                BlockState pick = rule.pick(new BlockPos(x, 64, z));
                if (pick != null) {
                    found.merge(pick.getBlock(), 1, Integer::sum);
                }
                // Counts every position, picked or not, so spots always ends at 20,000.
                spots++;
            }
        }
        // The chance still left after the earlier crops have had their turn; the crops are tried
        // in list order.
        float left = 1.0f;
        for (VillageStructures.FarmCrop crop : VillageStructures.FARM_CROPS.get(type)) {
            // A crop's expected count is the positions times the share left times its own chance;
            // with chances 0.1 then 0.2, the first expects 20,000 x 1 x 0.1 = 2,000 and the second
            // 20,000 x 0.9 x 0.2 = 3,600.
            double mean = spots * left * crop.chance();
            int got = found.getOrDefault(crop.crop().get(), 0);
            // Allows 15% either way, so an expected 2,000 passes anywhere from 1,700 to 2,300.
            helper.assertTrue(got >= mean * 0.85 && got <= mean * 1.15, crop.crop().get() + " in " + type.id()
                    + " farms: " + got + " of " + spots + ", expected about " + Math.round(mean));
            // After 0.1 and 0.2 the share left is 0.9 x 0.8 = 0.72.
            left *= 1.0f - crop.chance();
        }
        // Sums every block the rule picked, including any not listed in the crop shares.
        int ourTotal = found.values().stream().mapToInt(Integer::intValue).sum();
        // The total may exceed the combined share by at most 10%: with 0.72 left, 20,000 x 0.28 x
        // 1.1 = 6,160.
        helper.assertTrue(ourTotal <= spots * (1.0f - left) * 1.1f,
                "our crops stay within their share of " + type.id() + " farms: " + ourTotal + " of " + spots);
    }

    /**
     * Checks that our trades sit in the right vanilla trade sets, what each offers, and that the
     * farmer levels stay balanced.
     */
    private static void trades(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Trade sets are data-driven registry entries, so they are read from the level's
        // registries.
        var sets = level.registryAccess().lookupOrThrow(Registries.TRADE_SET);
        // Ten set memberships in all, matching the ten non-keeper trades counted at the end.
        assertInSet(helper, sets, TradeSets.FARMER_LEVEL_1, VillageData.FARMER_1_BARLEY_SEEDS);
        assertInSet(helper, sets, TradeSets.FARMER_LEVEL_2, VillageData.FARMER_2_RED_GRAPES);
        assertInSet(helper, sets, TradeSets.FARMER_LEVEL_2, VillageData.FARMER_2_HOPS);
        assertInSet(helper, sets, TradeSets.FARMER_LEVEL_2, VillageData.FARMER_2_WHITE_GRAPES);
        assertInSet(helper, sets, TradeSets.WANDERING_TRADER_COMMON, VillageData.WANDERING_TRADER_RED_GRAPES);
        assertInSet(helper, sets, TradeSets.WANDERING_TRADER_COMMON, VillageData.WANDERING_TRADER_WHITE_GRAPES);
        assertInSet(helper, sets, TradeSets.WANDERING_TRADER_COMMON, VillageData.WANDERING_TRADER_HOPS);
        assertInSet(helper, sets, TradeSets.WANDERING_TRADER_COMMON, VillageData.WANDERING_TRADER_BARLEY_SEEDS);
        assertInSet(helper, sets, TradeSets.FARMER_LEVEL_1, VillageData.FARMER_1_BARLEY_EMERALD);
        assertInSet(helper, sets, TradeSets.FARMER_LEVEL_2, VillageData.FARMER_2_RED_GRAPES_EMERALD);

        // A villager to draw the trades for.
        Villager villager = helper.spawn(EntityTypes.VILLAGER, new BlockPos(4, 1, 4));
        // A trade loot context for the spawned villager; the additional-cost parameter is set so
        // offers that use it can be drawn.
        LootContext context = new LootContext.Builder(new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, villager.position())
                .withParameter(LootContextParams.THIS_ENTITY, villager)
                .withParameter(LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED, Unit.INSTANCE)
                .create(LootContextParamSets.VILLAGER_TRADE)).create(Optional.empty());

        // A level that offers all its vanilla trades has none of ours.
        for (ResourceKey<TradeSet> farmerLevel : List.of(TradeSets.FARMER_LEVEL_1, TradeSets.FARMER_LEVEL_2,
                TradeSets.FARMER_LEVEL_3, TradeSets.FARMER_LEVEL_4, TradeSets.FARMER_LEVEL_5)) {
            // Walks farmer levels 1 to 5; a missing set would fail here with an exception.
            TradeSet set = sets.getValue(farmerLevel);
            // Trades are counted by their key's namespace; a trade held without a key counts for
            // neither side.
            long vanilla = set.trades().stream().filter(h -> h.unwrapKey()
                    .map(k -> k.identifier().getNamespace().equals("minecraft")).orElse(false)).count();
            // Our trades in this level, under the mod's namespace.
            long ours = set.trades().stream().filter(h -> h.unwrapKey()
                    .map(k -> k.identifier().getNamespace().equals("vineandbarrel")).orElse(false)).count();
            // At most one of our buying trades per level.
            long buys = set.trades().stream().filter(h -> h.unwrapKey()
                    .map(k -> k.identifier().getNamespace().equals("vineandbarrel")
                            && k.identifier().getPath().endsWith("_emerald")).orElse(false)).count();
            // How many trades a villager of this level draws from the set.
            int drawn = set.calculateNumberOfTrades(context);
            // When the draw already covers every vanilla trade, none of ours may be in the set:
            // with 2 vanilla trades and 2 drawn, ours must be 0.
            if (vanilla <= drawn) {
                helper.assertValueEqual((int) ours, 0, farmerLevel.identifier() + " offers all " + vanilla
                        + " of its vanilla trades, so none of ours");
            }
            // Our buying trades are the ones whose path ends in _emerald.
            helper.assertTrue(buys <= 1, farmerLevel.identifier() + " has " + buys + " of our buying trades");
        }

        // Each offer here gives the item for one emerald; barley seeds come 6 at a time with 16
        // uses.
        assertOffer(helper, context, VillageData.FARMER_1_BARLEY_SEEDS, VBItems.BARLEY_SEEDS.get(), 6, 16);
        assertOffer(helper, context, VillageData.FARMER_2_RED_GRAPES, VBItems.RED_GRAPES.get(), 3, 16);
        assertOffer(helper, context, VillageData.FARMER_2_HOPS, VBItems.HOPS.get(), 3, 16);
        // The wandering trader's offers give a single item with 12 uses.
        assertOffer(helper, context, VillageData.WANDERING_TRADER_RED_GRAPES, VBItems.RED_GRAPES.get(), 1, 12);
        assertOffer(helper, context, VillageData.WANDERING_TRADER_HOPS, VBItems.HOPS.get(), 1, 12);
        assertOffer(helper, context, VillageData.WANDERING_TRADER_BARLEY_SEEDS, VBItems.BARLEY_SEEDS.get(), 1, 12);
        assertOffer(helper, context, VillageData.FARMER_2_WHITE_GRAPES, VBItems.WHITE_GRAPES.get(), 3, 16);
        assertOffer(helper, context, VillageData.WANDERING_TRADER_WHITE_GRAPES, VBItems.WHITE_GRAPES.get(), 1, 12);

        // Buying trades take 20 of the crop for one emerald, 16 times.
        assertBuys(helper, context, VillageData.FARMER_1_BARLEY_EMERALD, VBItems.BARLEY.get(), 20, 16);
        assertBuys(helper, context, VillageData.FARMER_2_RED_GRAPES_EMERALD, VBItems.RED_GRAPES.get(), 20, 16);

        // Besides the tavern keeper's, our trades are the farmers' and the wandering trader's.
        long ours = level.registryAccess().lookupOrThrow(Registries.VILLAGER_TRADE).listElementIds()
                .filter(key -> key.identifier().getNamespace().equals("vineandbarrel")
                        && !key.identifier().getPath().startsWith("tavern_keeper/")).count();
        // Ten, the same ten trades checked for set membership above; adding a trade means updating
        // both.
        helper.assertValueEqual((int) ours, 10, "our villager trades for farmers and the wandering trader");
        // Only reached after every set, offer and count check has passed.
        helper.succeed();
    }

    /** A trade that buys the item for an emerald. */
    private static void assertBuys(GameTestHelper helper, LootContext context,
                                   ResourceKey<VillagerTrade> key, Item wants, int count, int maxUses) {
        // Looks up the trade by key from the level's registries; a missing one comes back as null.
        VillagerTrade trade = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.VILLAGER_TRADE).getValue(key);
        helper.assertTrue(trade != null, "trade " + key.identifier());
        // The offer is drawn with the shared villager context.
        MerchantOffer offer = trade.getOffer(context);
        helper.assertTrue(offer != null, "an offer from " + key.identifier());
        // The cost must be exactly the count of the wanted item, with no second cost.
        helper.assertTrue(offer.getCostA().is(wants) && offer.getCostA().getCount() == count
                        && offer.getCostB().isEmpty(),
                key.identifier() + " wants " + offer.getCostA() + " + " + offer.getCostB());
        // The result is a single emerald.
        helper.assertTrue(offer.getResult().is(Items.EMERALD) && offer.getResult().getCount() == 1,
                key.identifier() + " gives " + offer.getResult());
        // Maximum uses must match exactly.
        helper.assertValueEqual(offer.getMaxUses(), maxUses, key.identifier() + " uses");
    }

    /**
     * Passes when the named trade set lists the trade by key.
     */
    private static void assertInSet(GameTestHelper helper, Registry<TradeSet> sets,
                                    ResourceKey<TradeSet> set, ResourceKey<VillagerTrade> trade) {
        // A missing set is null and fails the same assertion as a set without the trade.
        TradeSet tradeSet = sets.getValue(set);
        helper.assertTrue(tradeSet != null && tradeSet.trades().stream().anyMatch(h -> h.is(trade)),
                trade.identifier() + " is not in " + set.identifier());
    }

    /**
     * The mirror of assertBuys: one emerald in, the given count of the item out.
     */
    private static void assertOffer(GameTestHelper helper, LootContext context,
                                    ResourceKey<VillagerTrade> key, Item gives, int count, int maxUses) {
        // Looks up the trade by key; a missing one fails the next assertion.
        VillagerTrade trade = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.VILLAGER_TRADE).getValue(key);
        helper.assertTrue(trade != null, "trade " + key.identifier());
        // Draws the offer with the caller's context.
        MerchantOffer offer = trade.getOffer(context);
        helper.assertTrue(offer != null, "an offer from " + key.identifier());
        // The result must be the given item in exactly the given count.
        helper.assertTrue(offer.getResult().is(gives) && offer.getResult().getCount() == count,
                key.identifier() + " gives " + offer.getResult());
        // The cost must be one emerald with no second cost.
        helper.assertTrue(offer.getCostA().is(Items.EMERALD) && offer.getCostA().getCount() == 1
                        && offer.getCostB().isEmpty(),
                key.identifier() + " costs " + offer.getCostA() + " + " + offer.getCostB());
        // Maximum uses must match exactly.
        helper.assertValueEqual(offer.getMaxUses(), maxUses, key.identifier() + " uses");
    }

    /**
     * Every village house chest gains some of our loot.
     */
    private static void houseLoot(GameTestHelper helper) {
        // For each village type, rolls its vanilla house loot table 300 times.
        for (VillageType type : VillageType.values()) {
            // Loot tables come from the server's reloadable registries, so this reads the tables
            // as modified at load.
            LootTable table = helper.getLevel().getServer().reloadableRegistries()
                    .getLootTable(type.vanillaHouseLoot());
            // The items our changes can add to this type's house loot.
            Set<Item> ours = Set.copyOf(VillageData.houseLootItems(type));
            // Collects which of our items turned up across all rolls.
            Set<Item> seen = new HashSet<>();
            for (int i = 0; i < 300; i++) {
                // Seeds are spread per roll and per type, for instance roll 2 of the type with
                // ordinal 1 uses 2 x 7919 + 1 = 15,839, so each run is repeatable.
                List<ItemStack> loot = table.getRandomItems(chestParams(helper),
                        RandomSource.create(i * 7919L + type.ordinal()));
                // Keeps only our items from the roll.
                List<Item> ourLoot = loot.stream().map(ItemStack::getItem).filter(ours::contains).toList();
                // Every single roll must include at least one of ours.
                helper.assertTrue(!ourLoot.isEmpty(), type.id() + " house chest without our loot: " + loot);
                // Because seen only gathers items from ours, the equality below holds only once
                // every item of ours has appeared.
                seen.addAll(ourLoot);
            }
            // ... and everything of ours shows up from time to time.
            helper.assertValueEqual(seen, ours, "everything our " + type.id() + " house loot can add");
        }
        // Reached when every type passed both checks.
        helper.succeed();
    }

    /**
     * A tavern's bar chest and cellar chest hold seeds, vessels and drinks.
     */
    private static void tavernLoot(GameTestHelper helper) {
        // Only the types that have taverns are checked.
        for (VillageType type : VillageStructures.TAVERN_TYPES) {
            // The bar chest's table, run through the shared seeds, vessel and drink check first.
            LootTable bar = helper.getLevel().getServer().reloadableRegistries()
                    .getLootTable(type.tavernLoot());
            tavernLoot(helper, bar);
            // Vanilla's village loot shows up in the bar chest now and then.
            boolean vanilla = false;
            // Declared outside the loop so the loop stops as soon as one roll holds a vanilla
            // item.
            int i = 0;
            // At most 100 rolls, seeded 0 to 99.
            for (; i < 100 && !vanilla; i++) {
                // A vanilla item is anything under the minecraft namespace.
                vanilla = bar.getRandomItems(chestParams(helper), RandomSource.create(i)).stream()
                        .anyMatch(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace()
                                .equals("minecraft"));
            }
            helper.assertTrue(vanilla, type.id() + " tavern chest never holds anything of vanilla's village loot");

            // The cellar chest has its own table and its own checks.
            LootTable cellar = helper.getLevel().getServer().reloadableRegistries()
                    .getLootTable(type.tavernCellarLoot());
            // Counted as seeds here: the three seed items, hops, and barley itself.
            Set<Item> crops = Set.of(VBItems.BARLEY_SEEDS.get(), VBItems.RED_GRAPES.get(),
                    VBItems.WHITE_GRAPES.get(), VBItems.HOPS.get(), VBItems.BARLEY.get());
            boolean aged = false;
            // Every one of 100 rolls must have seeds and a drink; an aged drink need show up only
            // once.
            for (int j = 0; j < 100; j++) {
                List<ItemStack> loot = cellar.getRandomItems(chestParams(helper), RandomSource.create(j));
                helper.assertTrue(loot.stream().anyMatch(s -> crops.contains(s.getItem())),
                        type.id() + " cellar chest without seeds: " + loot);
                helper.assertTrue(loot.stream().anyMatch(s -> s.getItem() instanceof DrinkItem),
                        type.id() + " cellar chest without a drink: " + loot);
                // Aged drinks are recognised by an aged_ prefix on their item path.
                aged |= loot.stream().anyMatch(s ->
                        BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().startsWith("aged_"));
            }
            // Fails if none of the 100 rolls held one.
            helper.assertTrue(aged, type.id() + " cellar chest never holds an aged drink");
        }
        // Reached after every tavern type passed.
        helper.succeed();
    }

    /**
     * The checks shared by every bar chest table: each of 100 seeded rolls holds seeds, a mug or
     * wine glass, and a drink.
     */
    private static void tavernLoot(GameTestHelper helper, LootTable table) {
        // Barley counts as seeds here too.
        Set<Item> seeds = Set.of(VBItems.BARLEY_SEEDS.get(), VBItems.RED_GRAPES.get(), VBItems.WHITE_GRAPES.get(),
                VBItems.HOPS.get(), VBItems.BARLEY.get());
        Set<Item> vessels = Set.of(DrinkItems.MUG.get(), DrinkItems.WINE_GLASS.get());
        // Seeds 0 to 99, the same as the caller's vanilla loop, so results repeat from run to run.
        for (int i = 0; i < 100; i++) {
            List<ItemStack> loot = table.getRandomItems(chestParams(helper), RandomSource.create(i));
            helper.assertTrue(loot.stream().anyMatch(s -> seeds.contains(s.getItem())),
                    "tavern chest without seeds: " + loot);
            helper.assertTrue(loot.stream().anyMatch(s -> vessels.contains(s.getItem())),
                    "tavern chest without a mug or glass: " + loot);
            helper.assertTrue(loot.stream().anyMatch(s -> s.getItem() instanceof DrinkItem),
                    "tavern chest without a drink: " + loot);
        }
    }

    /**
     * Loot parameters for a chest at the centre of the test area's origin block; no entity or
     * player is supplied.
     */
    private static LootParams chestParams(GameTestHelper helper) {
        return new LootParams.Builder(helper.getLevel())
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
                .create(LootContextParamSets.CHEST);
    }

    /**
     * The tavern's element as it sits in its village houses pool, so the tests place exactly what
     * villages place.
     */
    private static SinglePoolElement tavernElement(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // The pool key comes from the layout's village type.
        StructureTemplatePool pool = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.TEMPLATE_POOL).getValue(layout.type().housesPool());
        // A missing pool fails here before the loop reads it.
        helper.assertTrue(pool != null, "pool " + layout.type().housesPool());
        // Searches the raw weighted entries; the first one matching the layout's template is
        // returned.
        for (Pair<StructurePoolElement, Integer> entry : pool.rawTemplates) {
            if (VillageStructures.isTemplate(entry.getFirst(), layout.id())) {
                return (SinglePoolElement) entry.getFirst();
            }
        }
        // Thrown as an assertion failure so the test reports which layout and pool are missing.
        throw helper.assertionException(layout.name() + " is not in " + layout.type().housesPool());
    }

    /**
     * Applying again changes neither the house pools nor the farm processors.
     */
    private static void applyIsIdempotent(GameTestHelper helper) {
        // Snapshots, for every type, the houses pool's raw entries, the size of its draw list, and
        // both farm processor lists.
        RegistryAccess access = helper.getLevel().registryAccess();
        // Keyed by type so the later comparison matches each type against its own snapshot.
        Map<VillageType, List<Object>> before = new HashMap<>();
        for (VillageType type : VillageType.values()) {
            // List.copyOf freezes each list, so a change made in place by the second apply shows
            // up as a difference.
            before.put(type, List.of(
                    List.copyOf(access.lookupOrThrow(Registries.TEMPLATE_POOL).getValue(type.housesPool()).rawTemplates),
                    access.lookupOrThrow(Registries.TEMPLATE_POOL).getValue(type.housesPool()).templates.size(),
                    List.copyOf(access.lookupOrThrow(Registries.PROCESSOR_LIST).getValue(type.farmProcessors()).list()),
                    List.copyOf(access.lookupOrThrow(Registries.PROCESSOR_LIST).getValue(type.zombieProcessors()).list())));
        }
        // Runs the mod's changes to the registries a second time on the live registries.
        VillageStructures.apply(access);
        for (VillageType type : VillageType.values()) {
            // Built in the same order as the snapshot so the list comparison lines up.
            List<Object> after = List.of(
                    List.copyOf(access.lookupOrThrow(Registries.TEMPLATE_POOL).getValue(type.housesPool()).rawTemplates),
                    access.lookupOrThrow(Registries.TEMPLATE_POOL).getValue(type.housesPool()).templates.size(),
                    List.copyOf(access.lookupOrThrow(Registries.PROCESSOR_LIST).getValue(type.farmProcessors()).list()),
                    List.copyOf(access.lookupOrThrow(Registries.PROCESSOR_LIST).getValue(type.zombieProcessors()).list()));
            // The raw entries and processors compare by element equality, and the draw list only
            // by size; a second apply must change none of them.
            helper.assertValueEqual(after, before.get(type), type.id() + " pool and farm processors after applying again");
        }
        // Reached only if no type changed.
        helper.succeed();
    }

    /**
     * Each village pool gets an entry for each layout of its biome's tavern, rigid,
     * dressed, fitting a plot, and laying its cellar.
     */
    private static void tavernsInPools(GameTestHelper helper) {
        // Checks every layout's entry in its pool, its template, its dressing and its cellar.
        ServerLevel level = helper.getLevel();
        for (VillageType type : VillageType.values()) {
            // Every village type needs at least two layouts.
            helper.assertTrue(type.taverns().size() >= 2, "two or more tavern layouts for " + type.id());
        }
        // For each layout, its own type's houses pool.
        for (VillageStructures.TavernLayout layout : VillageStructures.TAVERNS) {
            VillageType type = layout.type();
            StructureTemplatePool pool = level.registryAccess()
                    .lookupOrThrow(Registries.TEMPLATE_POOL).getValue(type.housesPool());
            // A missing pool fails before its lists are read.
            helper.assertTrue(pool != null, "pool " + type.housesPool());
            // Exactly once, at its weight: a doubled entry means the apply ran twice.
            long entries = pool.rawTemplates.stream()
                    .filter(e -> VillageStructures.isTemplate(e.getFirst(), layout.id())).count();
            // Exactly one raw entry per layout.
            helper.assertValueEqual((int) entries, 1, layout.name() + " entries in " + type.housesPool());
            // The weights of matching raw entries are summed; with one entry this is that entry's
            // weight.
            int weight = pool.rawTemplates.stream()
                    .filter(e -> VillageStructures.isTemplate(e.getFirst(), layout.id()))
                    .mapToInt(Pair::getSecond).sum();
            // The entry's weight must match what the layout declares.
            helper.assertValueEqual(weight, layout.weight(), layout.name() + " weight");
            // ... and as often as its weight in the list the builder draws from.
            long picks = pool.templates.stream().filter(e -> VillageStructures.isTemplate(e, layout.id())).count();
            // The draw list holds an element once per unit of weight, so a layout of weight 3 must
            // show up there three times.
            helper.assertValueEqual((int) picks, layout.weight(), layout.name() + " picks in the pool's draw list");

            // Fails through tavernElement if the layout is absent.
            SinglePoolElement element = tavernElement(helper, layout);
            // Rigid projection keeps the tavern flat instead of following the terrain.
            helper.assertTrue(element.getProjection() == StructureTemplatePool.Projection.RIGID,
                    "rigid like the vanilla houses");
            // Encodes the element with registry-aware ops so that its processor list and attached
            // structures appear by id in the text.
            String encoded = StructurePoolElement.CODEC.encodeStart(
                    RegistryOps.create(JsonOps.INSTANCE, level.registryAccess()), element).getOrThrow().toString();
            // The tavern_dressing processor list must be named in the encoding.
            helper.assertTrue(encoded.contains(VineAndBarrel.id("tavern_dressing").toString()),
                    layout.name() + " is dressed: " + encoded);
            // The template must load by the layout's id.
            StructureTemplate template = level.getStructureTemplateManager().get(layout.id()).orElse(null);
            helper.assertTrue(template != null, layout.name() + " template loads");
            // At most 15 wide in x and z.
            helper.assertTrue(template.getSize().getX() <= 15 && template.getSize().getZ() <= 15,
                    layout.name() + " fits a village plot: " + template.getSize());
            // The entrance jigsaw sits one block above the floor.
            helper.assertValueEqual(entranceOf(template).getY(), 1, layout.name() + " street joint one above the floor");
            // The cellar's id must appear in the element's encoding.
            helper.assertTrue(encoded.contains(layout.cellarId().toString()), layout.name() + " lays its cellar: " + encoded);

            // The cellar lies under the whole house, 10 high.
            StructureTemplate cellar = level.getStructureTemplateManager().get(layout.cellarId()).orElse(null);
            // Exactly 10 high, matching the 10 blocks the Placed box and placeTavern allow below
            // the house.
            helper.assertTrue(cellar != null && cellar.getSize().getY() == 10,
                    layout.name() + " cellar template loads, 10 high");
            // The same x and z size as the house template, so the cellar fills the whole
            // footprint.
            helper.assertTrue(cellar.getSize().getX() == template.getSize().getX()
                    && cellar.getSize().getZ() == template.getSize().getZ(),
                    layout.name() + " cellar " + cellar.getSize() + " under the whole house " + template.getSize());
        }
        // Reached after every layout passed.
        helper.succeed();
    }

    /**
     * A share of the villages laid out has a tavern, none has two, and every
     * layout turns up.
     */
    private static void taverns_oneVillageInThree(GameTestHelper helper) {
        // 120 villages per type; the 25% to 65% band below allows for chance.
        int villages = 120;
        // Collects each type's share and per-layout counts for the log line at the end.
        StringBuilder report = new StringBuilder();
        for (VillageType type : VillageType.values()) {
            // How many villages of this type have at least one tavern.
            int with = 0;
            // Counts taverns per template id, to prove every layout turns up.
            Map<Identifier, Integer> byLayout = new HashMap<>();
            // Villages are only laid out, not built, so each one costs no blocks in the world.
            for (int v = 0; v < villages; v++) {
                // Centres sit 304 blocks apart along x from (4096, 1, 4096); village v = 2 uses
                // seed 7919 x 2 + the type's ordinal.
                Optional<Structure.GenerationStub> stub = layOutVillage(helper, type,
                        new BlockPos(4096 + v * 304, 1, 4096), (7919L * v) + type.ordinal());
                int taverns = 0;
                // A village that fails to lay out counts as one without a tavern.
                if (stub.isPresent()) {
                    // Every piece of the stub is checked, not only the houses.
                    for (StructurePiece piece : stub.get().getPiecesBuilder().build().pieces()) {
                        if (piece instanceof PoolElementStructurePiece poolPiece
                                && VillageStructures.isTavern(poolPiece.getElement(), type)) {
                            // A tavern piece is any pool element that counts as a tavern of this
                            // type.
                            taverns++;
                            // The cast relies on the element being a single-template element.
                            byLayout.merge(((SinglePoolElement) poolPiece.getElement()).getTemplateLocation(), 1, Integer::sum);
                        }
                    }
                }
                // No village may hold two taverns.
                helper.assertTrue(taverns <= 1, "a " + type.id() + " village with " + taverns
                        + " taverns (village " + v + ")");
                // Counts villages, not taverns, so the limit above keeps this at one per village.
                with += taverns > 0 ? 1 : 0;
            }
            // For instance 40 villages with a tavern out of 120 give a share of about 0.33.
            double share = (double) with / villages;
            // Appends for instance " plains 33% [14, 13, 13]", the share and the per-layout counts
            // in map order.
            report.append(' ').append(type.id()).append(' ').append(Math.round(share * 100)).append("% ")
                    .append(byLayout.values());
            // Fails below 25% or above 65%.
            helper.assertTrue(share >= 0.25 && share <= 0.65, type.id() + " villages with a tavern: "
                    + Math.round(share * 100) + "% of " + villages);
            // Every layout of the type must be laid out at least three times.
            for (Identifier id : type.taverns()) {
                helper.assertTrue(byLayout.getOrDefault(id, 0) >= 3, id.getPath() + " laid out in only "
                        + byLayout.getOrDefault(id, 0) + " of " + villages + " villages");
            }
        }
        // Logged only when every type passed.
        VineAndBarrel.LOGGER.info("Villages with a tavern:{}", report);
        helper.succeed();
    }

    /**
     * A village laid out the way the jigsaw lays it out, on a deep flat world.
     */
    private static Optional<Structure.GenerationStub> layOutVillage(GameTestHelper helper, VillageType type,
                                                                    BlockPos centre, long seed) {
        // Lays out a village from the type's vanilla town centres pool, returning the generation
        // stub without placing anything.
        ServerLevel level = helper.getLevel();
        // The template pool registry the jigsaw will draw from, including the mod's changes.
        var pools = level.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL);
        // The start pool's id is built from the type's id, so a type's id must name a vanilla
        // village folder.
        Holder.Reference<StructureTemplatePool> centres = pools.get(ResourceKey.create(Registries.TEMPLATE_POOL,
                        Identifier.withDefaultNamespace("village/" + type.id() + "/town_centers"))).orElseThrow();
        // Lays the village out against a cached flat generator rather than the level's own, so the
        // layout doesn't depend on real terrain.
        ChunkGenerator generator = deepFlatGenerator(level);
        // The level's random state supplies the noise and the climate sampler for the context.
        RandomState randomState = level.getChunkSource().randomState();
        // The biome predicate always accepts, so any centre position can host the village.
        Structure.GenerationContext context = new Structure.GenerationContext(level.registryAccess(), generator,
                generator.getBiomeSource(), randomState.createClimateSampler(SamplerContext.EMPTY_UNCACHED),
                randomState, level.getStructureTemplateManager(), seed, ChunkPos.containing(centre), level, biome ->
                true);
        // Depth 6 and a maximum distance of 80 from the centre; the start piece stays at the
        // centre's height, since no heightmap projection is given.
        return JigsawPlacement.addPieces(context, centres, Optional.empty(), 6, centre, true, Optional.empty(),
                new JigsawStructure.MaxDistance(80), PoolAliasLookup.EMPTY,
                JigsawStructure.DEFAULT_DIMENSION_PADDING, JigsawStructure.DEFAULT_LIQUID_SETTINGS);
    }

    /**
     * Built on first use and kept for every later call, from the registries of the first level
     * that asks for it.
     */
    private static ChunkGenerator deepFlat;

    /** A flat world of 65 layers over plains, built once. */
    private static ChunkGenerator deepFlatGenerator(ServerLevel level) {
        // Built only once; later calls reuse it whatever level they pass.
        if (deepFlat == null) {
            RegistryAccess access = level.registryAccess();
            Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
            // Starts from the default flat settings, then replaces its layers and biome.
            FlatLevelGeneratorSettings settings = FlatLevelGeneratorSettings.getDefault(
                            biomes, access.lookupOrThrow(Registries.STRUCTURE_SET),
                            access.lookupOrThrow(Registries.PLACED_FEATURE))
                    .withBiomeAndLayers(List.of(
                            new FlatLayerInfo(1, Blocks.BEDROCK), new FlatLayerInfo(60, Blocks.STONE),
                            new FlatLayerInfo(3, Blocks.DIRT), new FlatLayerInfo(1, Blocks.GRASS_BLOCK)),
                            Optional.of(HolderSet.direct()), biomes.getOrThrow(Biomes.PLAINS));
            // 1 bedrock, 60 stone, 3 dirt and 1 grass make 65 layers of solid ground over plains,
            // with no structure sets.
            deepFlat = new FlatLevelSource(settings);
        }
        return deepFlat;
    }

    /** A tavern as the builder lays it, ready to be looked through. */
    private record Placed(ServerLevel level, BlockPos origin, StructureTemplate template, BlockPos joint) {
        /**
         * From 10 blocks below the origin, where the cellar starts, up to the far top corner of
         * the house template; the size is offset by -1 because fromCorners takes inclusive
         * corners.
         */
        BoundingBox box() {
            // For a 15 x 12 x 15 template at (0, 10, 0) this spans (0, 0, 0) to (14, 21, 14).
            return BoundingBox.fromCorners(origin.below(10),
                    origin.offset(template.getSize()).offset(-1, -1, -1));
        }

        /**
         * Scans every block of the box in order, returning the positions whose state passes the
         * test.
         */
        List<BlockPos> find(Predicate<BlockState> test) {
            List<BlockPos> found = new ArrayList<>();
            BoundingBox box = box();
            // The box is rebuilt on each call from the record's fields.
            for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
                    box.maxX(), box.maxY(), box.maxZ())) {
                // State is read when find runs, so it reflects the world as it is at that moment.
                if (test.test(level.getBlockState(pos))) {
                    // immutable() copies the position, since betweenClosed hands back one mutable
                    // position that changes as it iterates.
                    found.add(pos.immutable());
                }
            }
            // An empty list when nothing matches.
            return found;
        }

        /** Where the street joint stands. */
        BlockPos street() {
            // The joint is relative to the template and the origin is absolute, so the sum is the
            // joint's world position.
            return origin.offset(joint);
        }
    }

    /**
     * True where the block has any collision shape; air, doors open or not, and plants without a
     * shape count as passable only if their shape is empty.
     */
    private static boolean blocks(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Where the entrance joint of a tavern's template stands, relative to that template. */
    private static BlockPos entranceOf(StructureTemplate template) {
        // Filters the template at the zero origin so positions stay relative; a template without
        // an entrance jigsaw throws NoSuchElementException.
        return template.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), Blocks.JIGSAW).stream()
                .filter(info -> info.nbt() != null && "minecraft:building_entrance"
                        .equals(info.nbt().getStringOr("name", "")))
                .findFirst().orElseThrow().pos();
    }

    /** Built the way the village pool builds it. */
    private static Placed placeTavern(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Builds the layout the way the village pool would, for tests that look through it
        // afterwards.
        ServerLevel level = helper.getLevel();
        // The pool's own element carries the processors and cellar the village uses.
        SinglePoolElement element = tavernElement(helper, layout);
        StructureTemplate template = level.getStructureTemplateManager().get(layout.id()).orElseThrow();
        // The tavern always stands at TAVERN_AT within the test area.
        BlockPos origin = helper.absolutePos(TAVERN_AT);
        // The placement box reaches 12 below the origin and 2 beyond the sides, and 1 past the
        // top; the fixed random seed 5 means every run places the same tavern.
        boolean placed = element.place(level.getStructureTemplateManager(), level, level.structureManager(),
                level.getChunkSource().getGenerator(), origin, origin, Rotation.NONE,
                BoundingBox.fromCorners(origin.offset(-2, -12, -2),
                        origin.offset(template.getSize()).offset(1, 1, 1)),
                RandomSource.create(5), LiquidSettings.APPLY_WATERLOGGING, false);
        // Placement can fail, for example if the element finds nothing to place.
        helper.assertTrue(placed, layout.name() + " places");
        // The joint is read from the template so callers can find the street without searching the
        // world.
        return new Placed(level, origin, template, entranceOf(template));
    }

    /**
     * Walks in from the street joint: an open way with a path under it, up to a
     * wooden door's lower half with a floor under it.
     */
    private static BlockPos wayIn(GameTestHelper helper, Placed t, String type) {
        // The joint must lie on the template's z = 0 edge, the side facing the street.
        helper.assertValueEqual(t.joint().getZ(), 0, type + " street joint on the street edge");
        // Starts at the joint's world position.
        BlockPos pos = t.street();
        // Walks south one block at a time, at most the template's depth.
        for (int step = 0; step < t.template().getSize().getZ(); step++) {
            // Looks at the block at foot height on each step.
            BlockState state = t.level().getBlockState(pos);
            // The first door in line ends the walk, checked for its half, its tag and its floor.
            if (state.getBlock() instanceof DoorBlock) {
                // The lower half shows that the door stands at the joint's height.
                helper.assertTrue(state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER,
                        "the " + type + " door's lower half at the joint's height");
                // The wooden doors tag marks doors villagers can open.
                helper.assertTrue(state.is(BlockTags.WOODEN_DOORS),
                        "villagers can open the " + type + " door");
                // The floor under the door needs a sturdy top face.
                helper.assertTrue(t.level().getBlockState(pos.below())
                        .isFaceSturdy(t.level(), pos.below(), Direction.UP),
                        "a floor under the " + type + " door");
                // Returns the door's position, which callers may ignore.
                return pos;
            }
            // Before the door, both feet and head height must be passable.
            helper.assertTrue(!blocks(t.level(), pos) && !blocks(t.level(), pos.above()),
                    "the way to the " + type + " door is open at " + pos.subtract(t.origin()));
            // The block under each step must have a collision shape to walk on.
            helper.assertTrue(blocks(t.level(), pos.below()),
                    "a path under the way to the " + type + " door at " + pos.below().subtract(t.origin()));
            pos = pos.south();
        }
        // Reached when the walk crosses the whole template without meeting a door.
        throw helper.assertionException("no door in line with the " + type + " tavern's street joint");
    }

    /**
     * A tavern laid from the village pool carries a sign saying what it is, a
     * keeper by his kettle, chests, drinks on its tables, and casks that age and
     * tap.
     */
    private static void tavernPlacesAndTaps(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Places the layout, checks its fittings, then after short delays checks its stock, its
        // aging and tapping.
        ServerLevel level = helper.getLevel();
        // The tavern is placed once, and every later check reads this one placement.
        Placed t = placeTavern(helper, layout);
        VillageType type = layout.type();
        String name = layout.name();

        // The entrance jigsaw is one block above the floor.
        helper.assertValueEqual(t.joint().getY(), 1, name + " street joint one above the floor");
        wayIn(helper, t, name);
        // Jigsaws must all be gone after placement.
        helper.assertValueEqual(t.find(s -> s.is(Blocks.JIGSAW)).size(), 0, "jigsaws left in the " + name + " tavern");

        // One job site, and it is the keeper's kettle.
        List<BlockPos> sites = t.find(s -> PoiTypes.forState(s)
                .filter(poi -> poi.is(PoiTypeTags.ACQUIRABLE_JOB_SITE)).isPresent());
        helper.assertValueEqual(sites.size(), 1, "job sites in the " + name + " tavern");
        // That one site must be the keeper's kettle.
        helper.assertTrue(TavernKeeper.isJobSite(level.getBlockState(sites.getFirst())),
                "the " + name + " job site is the keeper's kettle");
        // Keepers are searched in the tavern's box, grown by one block.
        List<Villager> keepers = level.getEntitiesOfClass(Villager.class,
                AABB.of(t.box()).inflate(1), TavernKeeper::isKeeper);
        helper.assertValueEqual(keepers.size(), 1, name + " keepers");
        // A keeper with experience above zero keeps his profession while he has no job site.
        helper.assertTrue(keepers.getFirst().getVillagerXp() > 0,
                name + " keeper keeps his trade until he reaches his kettle");
        // Within 3 blocks of the kettle.
        helper.assertTrue(keepers.getFirst().blockPosition().closerThan(sites.getFirst(), 3),
                name + " keeper stands by his kettle: " + keepers.getFirst().blockPosition().subtract(t.origin()));

        // A dirt path that can't survive where it stands, for instance under a block, would turn
        // to dirt; any such path fails.
        List<BlockPos> sunk = t.find(s -> s.is(Blocks.DIRT_PATH)).stream()
                .filter(pos -> !level.getBlockState(pos).canSurvive(level, pos))
                .map(pos -> pos.subtract(t.origin())).toList();
        helper.assertTrue(sunk.isEmpty(), "dirt paths in the " + name + " tavern that turn to dirt: " + sunk);

        // The sign's text is translated, with an English fallback.
        List<BlockPos> signs = t.find(s -> s.getBlock() instanceof CeilingHangingSignBlock
                || s.getBlock() instanceof WallHangingSignBlock);
        // A front line must be translatable under sign.vineandbarrel.tavern with the fallback
        // Tavern.
        helper.assertTrue(signs.stream().anyMatch(pos -> level.getBlockEntity(pos) instanceof
                SignBlockEntity sign && sign.getText(SignTextSlot.FRONT).getMessages(false).stream()
                .anyMatch(c -> c.getContents() instanceof TranslatableContents tr
                        && tr.getKey().equals("sign.vineandbarrel.tavern") && "Tavern".equals(tr.getFallback()))),
                "a " + name + " hanging sign saying Tavern in every language");

        // Every climbing crop in the box; a vine on a rope is one of them and must not appear.
        for (BlockPos cropPos : t.find(s -> s.getBlock() instanceof ClimbingCropBlock)) {
            BlockState plant = level.getBlockState(cropPos);
            helper.assertFalse(plant.getBlock() instanceof VineOnRopeBlock,
                    name + " grows a vine on a rope at " + cropPos.subtract(t.origin()));
            // A bush's support property must match what BushSupport derives from the block above
            // it.
            if (plant.getBlock() instanceof ClimbingBushBlock bush) {
                helper.assertValueEqual(plant.getValue(ClimbingBushBlock.SUPPORT),
                        BushSupport.of(bush, level.getBlockState(cropPos.above())),
                        name + " bush support at " + cropPos.subtract(t.origin()));
            }
        }

        // Exactly one kettle.
        List<BlockPos> kettles = t.find(s -> s.getBlock() instanceof BrewKettleBlock);
        helper.assertValueEqual(kettles.size(), 1, name + " kettles");
        BlockState kettle = level.getBlockState(kettles.getFirst());
        // The kettle must stand on a tray.
        helper.assertTrue(kettle.getValue(BrewKettleBlock.SUPPORT) == KettleSupport.TRAY, "kettle on a tray: " + kettle);
        BlockState under = level.getBlockState(kettles.getFirst().below());
        // The campfire under it must be lit.
        helper.assertTrue(under.is(Blocks.CAMPFIRE) && under.getValue(CampfireBlock.LIT),
                "lit campfire under the kettle: " + under);
        // The hearth is a lit signal fire with nothing but air above it.
        List<BlockPos> hearths = t.find(s -> s.is(Blocks.CAMPFIRE) && s.getValue(CampfireBlock.LIT)
                && s.getValue(CampfireBlock.SIGNAL_FIRE));
        // Passes if at least one hearth has only air from above it up to the box's top.
        helper.assertTrue(hearths.stream().anyMatch(pos -> {
            for (BlockPos above = pos.above(); above.getY() <= t.box().maxY(); above = above.above()) {
                if (!level.getBlockState(above).isAir()) return false;
            }
            return true;
        }), "the " + name + " hearth smokes out of an open chimney: " + hearths);

        // Exactly two chests: one bar chest and one cellar chest.
        List<BlockPos> chests = t.find(s -> s.is(Blocks.CHEST));
        helper.assertValueEqual(chests.size(), 2, name + " chests");
        // The cellar chest is the one whose loot table is the type's cellar loot.
        List<BlockPos> cellarChests = chests.stream().filter(
                pos -> level.getBlockEntity(pos) instanceof ChestBlockEntity c
                        && type.tavernCellarLoot().equals(c.getLootTable())).toList();
        helper.assertValueEqual(cellarChests.size(), 1, name + " cellar chests");
        // It must lie below the origin, the house floor.
        helper.assertTrue(cellarChests.getFirst().getY() < t.origin().getY(),
                name + " cellar chest below the floor");
        // The other chest is the bar chest; its table must be the type's tavern loot.
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chests.stream()
                .filter(pos -> !cellarChests.contains(pos)).findFirst().orElseThrow());
        helper.assertTrue(chest != null && type.tavernLoot().equals(chest.getLootTable()),
                name + " tavern chest loot table");
        // Unpacking with no player rolls the loot table into the chest, so its contents can be
        // read.
        chest.unpackLootTable(null);
        boolean vessel = false;
        // Any slot holding a mug or wine glass counts.
        for (int i = 0; i < chest.getContainerSize(); i++) {
            vessel |= chest.getItem(i).is(DrinkItems.MUG.get()) || chest.getItem(i).is(DrinkItems.WINE_GLASS.get());
        }
        helper.assertTrue(vessel, "a mug or glass in the " + name + " tavern chest");

        // Placed-drinks blocks on tables and the bar; at least four of them.
        List<BlockPos> tables = t.find(s -> s.is(BarrelRegistry.PLACED_DRINKS.get()));
        helper.assertTrue(tables.size() >= 4, "drinks on the " + name + " tables and the bar: " + tables.size());
        for (BlockPos tablePos : tables) {
            // Each needs a block entity holding at least one drink.
            PlacedDrinksBlockEntity drinks = (PlacedDrinksBlockEntity) level.getBlockEntity(tablePos);
            helper.assertTrue(drinks != null && drinks.count() > 0, "drinks at " + tablePos.subtract(t.origin()));
            // What each spot shows is what it holds.
            for (int spot = 0; spot < 4; spot++) {
                // Each of the four spot properties on the state must match the item in that slot,
                // or NONE for an empty slot.
                PlacedDrink shown = level.getBlockState(tablePos).getValue(PlacedDrinksBlock.SPOT.get(spot));
                PlacedDrink held = drinks.getItem(spot).isEmpty() ? PlacedDrink.NONE
                        : PlacedDrink.of(drinks.getItem(spot));
                helper.assertValueEqual(shown, held, "what spot " + spot + " at "
                        + tablePos.subtract(t.origin()) + " shows");
            }
        }

        // Barrels anywhere in the box, house or cellar.
        List<BlockPos> barrels = t.find(s -> s.is(BarrelRegistry.AGING_BARREL.get()));
        // The floor's height, one below the street joint.
        int floorY = t.street().getY() - 1;
        // At least six casks below the floor, in the cellar.
        helper.assertTrue(barrels.stream().filter(pos -> pos.getY() < floorY).count() >= 6,
                "casks in the " + name + " cellar below the floor: "
                        + barrels.stream().filter(pos -> pos.getY() < floorY).count());
        // At least one barrel marked as stacked.
        helper.assertTrue(barrels.stream().anyMatch(pos -> level.getBlockState(pos).getValue(AgingBarrelBlock.STACKED)),
                "a barrel stack in the " + name + " tavern");
        // At least one barrel with neighbours on both sides.
        helper.assertTrue(barrels.stream().anyMatch(pos -> level.getBlockState(pos).getValue(AgingBarrelBlock.LEFT)
                && level.getBlockState(pos).getValue(AgingBarrelBlock.RIGHT)),
                "a barrel rack in the " + name + " tavern");
        // The stock is read three ticks after placement rather than at once.
        helper.runAfterDelay(3, () -> {
            // The stock: casks with a serving or two left, the aged ones never dry.
            List<BlockPos> stock = new ArrayList<>();
            for (BlockPos pos : barrels) {
                // The barrel's block entity; the position is absolute, read from the level.
                AgingBarrelBlockEntity be = (AgingBarrelBlockEntity) level.getBlockEntity(pos);
                // A wax bung marks an aged cask.
                boolean waxed = level.getBlockState(pos).getValue(AgingBarrelBlock.BUNG) == BungState.WAX;
                // Any cask holds at most two servings.
                helper.assertTrue(be.servings() <= 2,
                        "at most two servings left in the cask at " + relativePos(helper, pos)
                                + ": " + be.servings());
                // Every waxed cask holds at least one.
                helper.assertTrue(!waxed || be.servings() >= 1,
                        "the aged cask at " + relativePos(helper, pos) + " isn't drunk dry");
                // Stock positions are stored relative, as helper.getBlockEntity and tapsByHand
                // take them.
                if (be.servings() > 0) stock.add(relativePos(helper, pos));
            }
            // No cask of the stock may be home-brewed.
            for (BlockPos barrel : stock) {
                helper.assertFalse(helper.getBlockEntity(barrel, AgingBarrelBlockEntity.class).isHomeBrewed(),
                        "tavern stock is not home-brewed at " + barrel);
            }

            // The stock keeps aging.
            Map<BlockPos, Long> ages = new HashMap<>();
            // Remembers each cask's age and ticks to its next stage to compare after the wait.
            Map<BlockPos, Long> toNext = new HashMap<>();
            for (BlockPos barrel : stock) {
                AgingBarrelBlockEntity be = helper.getBlockEntity(barrel, AgingBarrelBlockEntity.class);
                ages.put(barrel, be.age());
                toNext.put(barrel, be.ticksToNextStage());
            }
            // The wait is measured in game time, not assumed to be exactly 20.
            long start = level.getGameTime();
            helper.runAfterDelay(20, () -> {
                // The ticks that really passed, used as the lower bound on aging.
                long waited = level.getGameTime() - start;
                for (BlockPos barrel : stock) {
                    AgingBarrelBlockEntity be = helper.getBlockEntity(barrel, AgingBarrelBlockEntity.class);
                    // A cask that aged 20 ticks in a 20-tick wait passes; one that aged less
                    // fails.
                    helper.assertTrue(be.age() >= ages.get(barrel) + waited,
                            "the barrel at " + barrel + " aged " + (be.age() - ages.get(barrel)) + " ticks in " + waited);
                    // Only young casks must come closer to their next stage; aged ones are not
                    // checked.
                    if (be.stage() == BarrelStage.YOUNG) {
                        // With 500 ticks to go before and 20 waited, at most 480 may remain.
                        helper.assertTrue(be.ticksToNextStage() <= toNext.get(barrel) - waited,
                                "the young barrel at " + barrel + " comes closer to aged");
                    }
                }

                // Every cask of the stock taps by hand, a few of them aged.
                int aged = 0;
                // Each cask is tapped once; tapsByHand returns whether it was aged.
                for (BlockPos barrel : stock) {
                    aged += tapsByHand(helper, barrel) ? 1 : 0;
                }
                // Between one and seven aged casks in the stock.
                helper.assertTrue(aged >= 1 && aged <= 7, "a few aged casks in the " + name + " tavern: " + aged);
                // Succeeds only after both delays have run their checks.
                helper.succeed();
            });
        });
    }

    /**
     * A tavern placed into solid stone clears the air of its house and cellar,
     * and its way in stays open.
     */
    private static void tavernClearsTerrain(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Fills the tavern's whole volume with stone, places the tavern, then checks every air
        // block of both templates was cleared.
        ServerLevel level = helper.getLevel();
        // The same origin placeTavern uses.
        BlockPos origin = helper.absolutePos(TAVERN_AT);
        StructureTemplate template = level.getStructureTemplateManager().get(layout.id()).orElseThrow();
        // From 10 below the origin up to the house template's far top corner: the house and its
        // cellar.
        for (BlockPos pos : BlockPos.betweenClosed(origin.below(10),
                origin.offset(template.getSize()).offset(-1, -1, -1))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Placed after the stone, so the placement has to replace it.
        Placed t = placeTavern(helper, layout);

        // The cellar's air is checked at the cellar's own origin, 10 below the house.
        StructureTemplate cellar = level.getStructureTemplateManager().get(layout.cellarId()).orElseThrow();
        for (StructureTemplate.StructureBlockInfo info : cellar.filterBlocks(BlockPos.ZERO,
                new StructurePlaceSettings(), Blocks.AIR)) {
            // Each of its air blocks must be air in the world.
            helper.assertTrue(level.getBlockState(origin.below(10)
                    .offset(info.pos())).isAir(),
                    "stone left at " + info.pos() + " in the cellar of " + layout.name());
        }
        // Filtering for air reads the air the template stores.
        List<StructureTemplate.StructureBlockInfo> air = template.filterBlocks(BlockPos.ZERO,
                new StructurePlaceSettings(), Blocks.AIR);
        // More than 500 air blocks, so an empty or near-empty filter can't pass vacuously.
        helper.assertTrue(air.size() > 500, layout.name() + " template keeps its air: " + air.size());
        // Each of the house's air blocks must be air in the world.
        for (StructureTemplate.StructureBlockInfo info : air) {
            helper.assertTrue(level.getBlockState(origin.offset(info.pos())).isAir(),
                    "stone left at " + info.pos() + " in " + layout.name());
        }
        // The way in must be open through the cleared stone too.
        wayIn(helper, t, layout.name());
        helper.succeed();
    }

    /**
     * A tavern holds about as many servings, and as many aged casks, as before 1.2.
     */
    private static void tavernServings(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Reads templates only; nothing is placed.
        StructureTemplateManager manager = helper.getLevel().getStructureTemplateManager();

        // Expected servings of each stocked cask: 1.5 when aged or full, 0.75 otherwise.
        double expected = 0;
        // Both the house and the cellar templates are counted.
        for (Identifier id : List.of(layout.id(), layout.cellarId())) {
            // Every aging barrel the template carries.
            for (StructureTemplate.StructureBlockInfo info : manager.get(id).orElseThrow()
                    .filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), BarrelRegistry.AGING_BARREL.get())) {
                // A barrel without NBT, or without a Batch or TavernChoices key, is not stock and
                // is skipped.
                CompoundTag nbt = info.nbt();
                if (nbt == null || !(nbt.contains("Batch") || nbt.contains("TavernChoices"))) continue;
                // A cask counts 1.5 servings when waxed or marked TavernFull, 0.75 otherwise: ten
                // plain casks and two waxed ones give 7.5 + 3 = 10.5.
                expected += info.state().getValue(AgingBarrelBlock.BUNG) != BungState.WAX
                        && !nbt.getBooleanOr("TavernFull", false)
                        ? 0.75 : 1.5;
            }
        }
        // Every layout name needs an entry in SERVINGS_BEFORE, or unboxing the missing value
        // throws.
        double before = SERVINGS_BEFORE.get(layout.name());
        // Counts waxed barrels across both templates, stocked or not.
        int aged = 0;
        for (Identifier id : List.of(layout.id(), layout.cellarId())) {
            aged += manager.get(id).orElseThrow().filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(),
                    BarrelRegistry.AGING_BARREL.get()).stream()
                    .filter(info -> info.state().getValue(AgingBarrelBlock.BUNG) == BungState.WAX).count();
        }
        // plains_tavern_2 has one aged cask; every other layout two.
        helper.assertValueEqual(aged, layout.name().equals("plains_tavern_2") ? 1 : 2,
                layout.name() + " aged casks, as before 1.2");
        // Within 10%: for plains_tavern_1's 18.8, anything from 16.92 to 20.68 passes.
        helper.assertTrue(Math.abs(expected - before) <= before * 0.1,
                layout.name() + " holds " + expected + " servings on average, " + before + " before 1.2");
        // Reached when both counts pass.
        helper.succeed();
    }

    /** Where each tavern is placed in the test area. */
    private static final BlockPos TAVERN_AT = new BlockPos(2, 10, 2);
    private static final int TAVERN_FLOOR = 0;

    /** The average servings each layout held before 1.2. */
    private static final Map<String, Double> SERVINGS_BEFORE = Map.of(
            "plains_tavern_1", 18.8, "plains_tavern_2", 15.0,
            "desert_tavern_1", 20.2, "desert_tavern_2", 20.2,
            "savanna_tavern_1", 18.8, "savanna_tavern_2", 17.2,
            "snowy_tavern_1", 18.0, "snowy_tavern_2", 16.5,
            "taiga_tavern_1", 18.8, "taiga_tavern_2", 18.8);

    /**
     * Places the layout and hands its box, street joint and floor height to TavernWalk; the
     * failure message includes its problems and map.
     */
    private static void tavernHasRoomToWalk(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        Placed t = placeTavern(helper, layout);
        // The floor height is one below the street joint, as in tavernPlacesAndTaps.
        TavernWalk.Result walk = TavernWalk.check(t.level(), t.box(), t.street(), t.street().getY() - 1);
        helper.assertTrue(walk.ok(), layout.name() + " has no room to walk: " + walk.problems() + "\n" + walk.map());
        helper.succeed();
    }

    /**
     * Tables stand on legs, hearths are closed but for their mouths, chimneys
     * are whole and carried, and the cellar walls hide bare soil.
     */
    private static void tavernIsBuiltWhole(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Checks tables, hearths, chimneys and cellar walls of one placed layout.
        ServerLevel level = helper.getLevel();
        Placed t = placeTavern(helper, layout);
        String name = layout.name();
        // The house box alone, from the origin to the template's far corner; the cellar below is
        // left out.
        BoundingBox house = BoundingBox.fromCorners(t.origin(),
                t.origin().offset(t.template().getSize()).offset(-1, -1, -1));

        // Every closed top-half trapdoor in the box is a table top.
        for (BlockPos top : t.find(WorldGameTests::isTableTop)) {
            // Only tops whose block below has a sturdy upper face are checked against tableStands.
            if (level.getBlockState(top.below()).isFaceSturdy(level, top.below(), Direction.UP)) {
                helper.assertTrue(tableStands(level, top),
                        "the " + name + " table at " + top.subtract(t.origin())
                                + " floats: no leg under it or its row");
            }
        }

        // Signal-fire campfires mark hearths; there must be at least one.
        List<BlockPos> hearths = t.find(s -> s.is(Blocks.CAMPFIRE) && s.getValue(CampfireBlock.SIGNAL_FIRE));
        helper.assertFalse(hearths.isEmpty(), name + " has a hearth");
        for (BlockPos fire : hearths) {
            BlockPos at = fire.subtract(t.origin());
            // Counts horizontal sides without a collision shape; a hearth may be open on one side,
            // its mouth, and no more.
            long open = Direction.Plane.HORIZONTAL.stream().filter(d -> !blocks(level, fire.relative(d))).count();
            helper.assertTrue(open <= 1,
                    "the " + name + " hearth at " + at + " is open on " + open + " sides, not just its mouth");
            // The chimney reaches as high as anything stands beside the smoke.
            int top = fire.getY();
            // Finds the highest level, up to the house's top, at which anything with a collision
            // shape stands beside the smoke column.
            for (BlockPos p = fire.above(); p.getY() <= house.maxY(); p = p.above()) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    if (blocks(level, p.relative(d))) {
                        // Raised at each such level, so it ends at the highest.
                        top = p.getY();
                    }
                }
            }
            // From two above the fire up to that height, all four sides of the column must be
            // non-air.
            for (BlockPos p = fire.above(2); p.getY() <= top; p = p.above()) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    helper.assertFalse(level.getBlockState(p.relative(d)).isAir(),
                            "the " + name + " chimney is open beside the smoke at "
                                    + p.relative(d).subtract(t.origin()));
                }
            }
            // Every full stone block around the chimney rests on something, or on air hidden inside.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // From three above the fire to one above the chimney's top, the eight blocks
                    // around the column, leaving out the column itself.
                    for (int y = fire.getY() + 3; y <= top + 1; y++) {
                        BlockPos p = new BlockPos(fire.getX() + dx, y, fire.getZ() + dz);
                        BlockState stone = level.getBlockState(p);
                        // Only full-block stone that needs a pickaxe is checked.
                        if ((dx != 0 || dz != 0) && stone.is(BlockTags.MINEABLE_WITH_PICKAXE)
                                && stone.isCollisionShapeFullBlock(level, p)) {
                            BlockPos under = p.below();
                            BlockState below = level.getBlockState(under);
                            // It is held by a full block, an upside-down stair, a top or double
                            // slab, or air that no horizontal line reaches out of the house
                            // through.
                            boolean holds = below.isCollisionShapeFullBlock(level, under)
                                    || below.getBlock() instanceof StairBlock
                                    && below.getValue(StairBlock.HALF) == Half.TOP
                                    || below.getBlock() instanceof SlabBlock
                                    && below.getValue(SlabBlock.TYPE) != SlabType.BOTTOM
                                    || below.isAir() && !openToTheOutside(level, under, house);
                            // Fails on a full stone block left hanging where it can be seen from
                            // outside.
                            helper.assertTrue(holds,
                                    "the " + name + " chimney's stone at " + p.subtract(t.origin())
                                            + " stands on " + below + ", seen from outside");
                        }
                    }
                }
            }
        }

        // The cellar is checked against its own template, placed 10 below the house.
        StructureTemplate cellar = level.getStructureTemplateManager().get(layout.cellarId()).orElseThrow();
        BlockPos cellarAt = t.origin().below(10);
        // Around every air block of the cellar template, all six neighbours are checked.
        for (StructureTemplate.StructureBlockInfo info : cellar.filterBlocks(BlockPos.ZERO,
                new StructurePlaceSettings(), Blocks.AIR)) {
            for (Direction d : Direction.values()) {
                // The neighbour's world position.
                BlockPos next = cellarAt.offset(info.pos()).relative(d);
                BlockState wall = level.getBlockState(next);
                // Dirt other than rooted dirt, sand or gravel counts as bare soil in the wall.
                helper.assertFalse(wall.is(BlockTags.DIRT) && !wall.is(Blocks.ROOTED_DIRT) || wall.is(BlockTags.SAND)
                                || wall.is(Blocks.GRAVEL),
                        "bare " + BuiltInRegistries.BLOCK.getKey(wall.getBlock()).getPath() + " in the " + name
                                + " cellar wall at " + next.subtract(cellarAt));
            }
        }
        // Reached after every check passed.
        helper.succeed();
    }

    /** A closed trapdoor in the top half of its block. */
    private static boolean isTableTop(BlockState state) {
        // Closed and in the top half: a trapdoor laid flat at the top of its block.
        return state.getBlock() instanceof TrapDoorBlock
                && !state.getValue(TrapDoorBlock.OPEN)
                && state.getValue(TrapDoorBlock.HALF) == Half.TOP;
    }

    /** A row of table tops beside this one ends on an upside-down stair, its leg. */
    private static boolean tableStands(ServerLevel level, BlockPos top) {
        // Looks out from the top along each horizontal direction for a leg.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = top.relative(d);
            // Walks across adjacent table tops in one direction until something else stops it.
            while (true) {
                BlockState s = level.getBlockState(p);
                // A stair ends the walk: upside down it is a leg, otherwise that direction fails.
                if (s.getBlock() instanceof StairBlock) {
                    // Tops at x = 0 and 1 with an upside-down stair at x = 2 pass from x = 0 by
                    // walking east across x = 1.
                    if (s.getValue(StairBlock.HALF) == Half.TOP) return true;
                    break;
                }
                // Anything that is neither a stair nor a table top ends that direction.
                if (!isTableTop(s)) break;
                p = p.relative(d);
            }
        }
        // No direction found a leg.
        return false;
    }

    /** Air runs from here out of the house in some horizontal direction. */
    private static boolean openToTheOutside(ServerLevel level, BlockPos pos, BoundingBox house) {
        // Tries each horizontal direction in turn.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = pos;
            // Walks through air while inside the house box.
            while (house.isInside(p) && level.getBlockState(p).isAir()) {
                p = p.relative(d);
            }
            // Leaving the box means the air runs out of the house; stopping on a non-air block
            // inside means this direction is closed.
            if (!house.isInside(p)) return true;
        }
        // Closed in all four directions; a starting position that isn't air always ends here.
        return false;
    }

    /** A villager from the street finds the bar and the cellar, and his way back out. */
    private static void villagersFindTheirWay(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Paths from the street to the bar and to the cellar, then back out from the cellar.
        ServerLevel level = helper.getLevel();
        Placed t = placeTavern(helper, layout);
        String name = layout.name();
        // The bar chest is the chest with the type's tavern loot table.
        BlockPos chest = t.find(s -> s.is(Blocks.CHEST)).stream()
                .filter(pos -> level.getBlockEntity(pos) instanceof ChestBlockEntity c
                        && layout.type().tavernLoot().equals(c.getLootTable()))
                .findFirst().orElseThrow();
        // The bar is the block in front of the chest, along its facing.
        BlockPos bar = chest.relative(level.getBlockState(chest).getValue(ChestBlock.FACING));
        // The front of a cask on the cellar floor, not one stacked on another.
        BlockPos cellar = t.find(s -> s.is(BarrelRegistry.AGING_BARREL.get())).stream()
                .filter(pos -> pos.getY() == t.origin().getY() - 4
                        && !level.getBlockState(pos.below()).is(BarrelRegistry.AGING_BARREL.get()))
                .sorted(Comparator.comparingInt((BlockPos pos) -> -pos.getX()).thenComparingInt(pos -> -pos.getZ()))
                .map(pos -> pos.relative(level.getBlockState(pos).getValue(AgingBarrelBlock.FACING)))
                .filter(front -> level.getBlockState(front).isAir() && level.getBlockState(front.above()).isAir())
                .findFirst().orElseThrow();
        // Spawns at the street joint, converted to a relative position as spawn expects.
        Villager villager = helper.spawn(EntityTypes.VILLAGER, relativePos(helper, t.street()));
        // Marked on the ground before paths are asked for.
        villager.setOnGround(true);
        // Both targets must be reached with an accuracy of 0, the exact block.
        for (BlockPos target : List.of(bar, cellar)) {
            // Only asks for a path; the villager doesn't move.
            Path path = villager.getNavigation().createPath(target, 0);
            // The message lists the path's nodes relative to the origin.
            helper.assertTrue(path != null && path.canReach(),
                    "a villager from the " + name + " street reaches " + target.subtract(t.origin())
                            + ": " + describe(path, t.origin()));
        }
        // Moves the villager into the cellar, centred on the block, to path from there.
        villager.teleportTo(cellar.getX() + 0.5, cellar.getY(), cellar.getZ() + 0.5);
        villager.setOnGround(true);
        // The way out ends at the street joint.
        Path out = villager.getNavigation().createPath(t.street(), 0);
        helper.assertTrue(out != null && out.canReach(),
                "a villager in the " + name + " cellar finds its way out: " + out);
        // Reached once all three paths were found.
        helper.succeed();
    }

    /** With the draw weighted towards it, a village lays the tavern out on a plot of its own. */
    private static void tavernTakesAVillagePlot(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Weights the draw towards one layout, tries up to 32 seeds, then restores the pool.
        ServerLevel level = helper.getLevel();
        VillageType type = layout.type();
        // The pool is the live registry entry, shared with the world.
        Registry<StructureTemplatePool> pools = level.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL);
        StructureTemplatePool houses = pools.getValue(type.housesPool());
        SinglePoolElement tavern = tavernElement(helper, layout);
        // 30 extra draws of the tavern tip the odds far enough to find it in a few seeds.
        int favour = 30;
        for (int i = 0; i < favour; i++) {
            // Appended to the draw list, not the raw entries, so only the odds change.
            houses.templates.add(tavern);
        }
        // The finally block undoes the change even if the layout throws.
        try {
            // An absolute position, fine here since the village is only laid out, not built.
            BlockPos centre = new BlockPos(8, 1, 8);
            int taverns = 0;
            // Stops at the first seed whose village includes the layout, or after seed 31.
            for (int seed = 0; seed < 32 && taverns == 0; seed++) {
                // Seeds 0 to 31, so the result repeats from run to run.
                Optional<Structure.GenerationStub> stub = layOutVillage(helper, type, centre, seed);
                if (stub.isPresent()) {
                    for (StructurePiece piece : stub.get().getPiecesBuilder().build().pieces()) {
                        // Matches the exact template of this layout, not just any tavern.
                        if (piece instanceof PoolElementStructurePiece poolPiece
                                && VillageStructures.isTemplate(poolPiece.getElement(), layout.id())) {
                            taverns++;
                        }
                    }
                }
            }
            // Fails if no seed placed it.
            helper.assertTrue(taverns > 0, "no " + type.id() + " village laid out " + layout.name());
        } finally {
            // The pool is shared with the world, so the extra draws go again.
            for (int i = 0; i < favour; i++) {
                // Removes from the end, so the 30 added entries are the ones removed as long as
                // nothing else appended meanwhile.
                houses.templates.remove(houses.templates.size() - 1);
            }
        }
        // Succeeds after the pool is restored.
        helper.succeed();
    }

    /** No roofed floor in the tavern is dark enough for a monster to spawn on. */
    private static void tavernIsLit(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Places the layout, then looks for spawnable spots without block light after 20 ticks.
        ServerLevel level = helper.getLevel();
        Placed t = placeTavern(helper, layout);
        // Lighting is read after a delay rather than at once.
        helper.runAfterDelay(20, () -> {
            BoundingBox box = t.box();
            // One position per 16-block step across the box's base, clamped to its far edge.
            List<BlockPos> corners = new ArrayList<>();
            // For a box from x = 100 to 114, x takes 100 and 116, the second clamped to 114, so
            // both ends are covered.
            for (int x = box.minX(); x <= box.maxX() + 15; x += 16) {
                for (int z = box.minZ(); z <= box.maxZ() + 15; z += 16) {
                    corners.add(new BlockPos(Math.min(x, box.maxX()), box.minY(), Math.min(z, box.maxZ())));
                }
            }
            // Passes those positions to settleLightAt before reading brightness.
            VBCropTests.settleLightAt(helper, corners);
            List<BlockPos> dark = new ArrayList<>();
            // The box's floor and top layers are left out, so each spot has a block below and one
            // above.
            for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY() + 1, box.minZ(), box.maxX(),
                    box.maxY() - 1, box.maxZ())) {
                BlockPos below = pos.below();
                // A spot needs passable feet and head, no fluid and a sturdy floor.
                if (!blocks(level, pos) && !blocks(level, pos.above())
                        && level.getBlockState(pos).getFluidState().isEmpty()
                        && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                    boolean roofed = false;
                    // Roofed when any non-air block stands from two above the spot up to the box's
                    // top.
                    for (BlockPos above = pos.above(2); above.getY() <= box.maxY() && !roofed; above = above.above()) {
                        roofed = !level.getBlockState(above).isAir();
                    }
                    // Only block light counts; sky light is not read.
                    if (roofed && level.getBrightness(LightLayer.BLOCK, pos) == 0) {
                        dark.add(pos.subtract(t.origin()));
                    }
                }
            }
            // Lists every dark spot relative to the origin.
            helper.assertTrue(dark.isEmpty(), "dark spots a monster could spawn on in " + layout.name() + ": " + dark);
            helper.succeed();
        });
    }

    /** A cask in the cellar, below the house piece's box, still belongs to the tavern. */
    private static void cellarCasksAreTheTaverns(GameTestHelper helper) {
        // The first plains layout stands for all; its cellar cask is checked for village, tavern
        // and tapping.
        ServerLevel level = helper.getLevel();
        VillageStructures.TavernLayout layout = VillageStructures.taverns(VillageType.PLAINS).getFirst();
        Placed t = placeTavern(helper, layout);
        // The house piece's box, without the cellar.
        BoundingBox piece = BoundingBox.fromCorners(t.origin(),
                t.origin().offset(t.template().getSize()).offset(-1, -1, -1));
        // The first cask below the floor with a serving left.
        BlockPos cask = t.find(s -> s.is(BarrelRegistry.AGING_BARREL.get())).stream()
                .filter(pos -> pos.getY() < t.origin().getY()
                        && ((AgingBarrelBlockEntity) level.getBlockEntity(pos)).servings() > 0)
                .findFirst()
                .orElseThrow(() -> helper.assertionException("no full cask in the cellar"));
        // The cask must lie outside the piece's box, so the checks below test the cellar case.
        helper.assertFalse(piece.isInside(cask), "the cellar cask lies under the piece's box");
        // Runs the checks inside BlackoutGameTests.inVillage, given the piece's box.
        BlackoutGameTests.inVillage(helper, piece, () -> {
            helper.assertTrue(VillageStructures.villageAt(level, cask).isValid(), "the cellar cask is in the village");
            helper.assertTrue(BlackoutSpots.inTavern(level, cask), "the cellar cask is in the tavern");
            // The barrels found within 16 blocks of two above the cask must include it.
            helper.assertTrue(BlackoutSpots.tavernBarrels(level, cask.above(2), 16).contains(cask),
                    "the blackout counts the cellar cask");
            // The mock player is removed in finally, so a failed check doesn't leave it in the
            // player list.
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            try {
                AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) level.getBlockEntity(cask);
                // Holds the vessel the barrel's drink needs, one of it.
                player.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(AgingBarrelBlockEntity.vesselOf(barrel.drink()), 1));
                // Uses the cask at its relative position, as a player would.
                helper.useBlock(relativePos(helper, cask), player);
                AdvancementHolder onTap = level.getServer().getAdvancements().get(VBAdvancementGenerator.id("on_tap"));
                // Taps by checking the On Tap advancement completed for this player.
                helper.assertTrue(onTap != null && player.getAdvancements().getOrStartProgress(onTap).isDone(),
                        "On Tap from a cellar cask");
            } finally {
                // Always run, passed or failed.
                level.getServer().getPlayerList().remove(player);
            }
        });
        // Reached after the check block returns.
        helper.succeed();
    }

    /** A keeper loaded from saved data still knows his kettle and takes it. */
    private static void keeperFromAGeneratedChunk(GameTestHelper helper) {
        // Saves the placed keeper, loads a copy as a chunk would, and checks the copy takes his
        // kettle.
        ServerLevel level = helper.getLevel();
        // The first desert layout stands for all.
        Placed t = placeTavern(helper, VillageStructures.taverns(VillageType.DESERT).getFirst());
        BlockPos kettle = t.find(TavernKeeper::isJobSite).getFirst();
        // Throws unless exactly one keeper stands in the tavern.
        Villager placed = keeperOf(t);

        // Save him and load him again, as a chunk does.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        // save returns false if the entity wasn't written.
        helper.assertTrue(placed.save(output), "the keeper is saved with his chunk");
        // The original is removed so only the loaded copy can claim the kettle.
        placed.discard();

        // Loaded with the LOAD spawn reason, as from saved chunk data, into the same level.
        Entity loaded = EntityType.loadEntityRecursive(
                TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()), level,
                EntitySpawnReason.LOAD, EntityProcessor.NOP);
        helper.assertTrue(loaded instanceof Villager, "and loaded with it: " + loaded);
        Villager keeper = (Villager) loaded;
        // The saved data must still carry his tavern's kettle.
        helper.assertTrue(TavernKeeper.TAVERN_KETTLE.has(keeper),
                "he still knows his tavern's kettle once loaded");

        // Added to the world only after the check, so the AI starts from the loaded state.
        level.addFreshEntity(keeper);
        // Retried each tick until he holds the kettle and its job site is taken, or the test times
        // out.
        helper.succeedWhen(() -> helper.assertTrue(holds(keeper, kettle) && !free(level, kettle),
                "the loaded keeper holds his kettle: " + jobState(level, keeper, kettle, t.origin())));
    }

    /**
     * The keeper restocks the tavern's own dry cask, and leaves the player's
     * casks alone, in the tavern or not.
     */
    private static void keeperRestocks(GameTestHelper helper) {
        // Sets up the tavern's casks, one of them dry and one the player's, then checks which cask
        // the keeper picks to restock.
        ServerLevel level = helper.getLevel();
        Placed t = placeTavern(helper, VillageStructures.taverns(VillageType.PLAINS).getFirst());
        // The house piece's box, for the village context.
        BoundingBox piece = BoundingBox.fromCorners(t.origin(),
                t.origin().offset(t.template().getSize()).offset(-1, -1, -1));
        BlockPos kettle = t.find(s -> s.getBlock() instanceof BrewKettleBlock).getFirst();
        // The first keeper found in the box grown by one.
        Villager keeper = level.getEntitiesOfClass(Villager.class, AABB.of(t.box()).inflate(1),
                TavernKeeper::isKeeper).getFirst();

        // Every cask of the placed tavern, in the box's scan order.
        List<BlockPos> casks = t.find(s -> s.is(BarrelRegistry.AGING_BARREL.get()));
        for (BlockPos pos : casks) {
            // As placed, every cask must be marked as the tavern's.
            helper.assertTrue(((AgingBarrelBlockEntity) level.getBlockEntity(pos)).isTavernCask(),
                    "placed with the tavern: its own cask at " + pos.subtract(t.origin()));
        }
        // One cask on the cellar floor runs dry; the one nearest the kettle becomes the player's.
        BlockPos dry = casks.stream().filter(pos -> pos.getY() == t.origin().getY() - 4).findFirst().orElseThrow();
        // The player's cask is the other cask nearest the kettle.
        BlockPos mine = casks.stream().filter(pos -> !pos.equals(dry)).min(
                Comparator.comparingDouble(pos -> pos.distSqr(kettle))).orElseThrow();
        // Nearer than the dry one, so restockCask has to pass over it.
        helper.assertTrue(mine.distSqr(kettle) < dry.distSqr(kettle),
                "the player's cask in the tavern lies nearer the kettle");

        // Every cask emptied and placed again; all but the player's are the tavern's, all but two full.
        for (BlockPos pos : casks) {
            // The old state is kept to place the same cask back empty.
            BlockState state = level.getBlockState(pos);
            // Replacing with air first drops the old block entity; setting the same block straight
            // over it would keep the entity and its contents.
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            // FILL 0 shows an empty gauge.
            level.setBlockAndUpdate(pos, state.setValue(AgingBarrelBlock.FILL, 0));
            if (!pos.equals(mine)) {
                ((AgingBarrelBlockEntity) level.getBlockEntity(pos)).setTavernCask(true);
            }
            // All others but the dry one and the player's are refilled with barley ale.
            if (!pos.equals(dry) && !pos.equals(mine)) {
                TavernKeeper.fill(level, pos, DrinkItems.BARLEY_ALE.get());
            }
        }
        // And an empty cask of the player's outside the tavern.
        BlockPos players = t.origin().offset(-2, 1, 2);
        // Stone under it to stand on.
        level.setBlockAndUpdate(players.below(), Blocks.STONE.defaultBlockState());
        // A fresh barrel, empty and not marked as the tavern's.
        level.setBlockAndUpdate(players, BarrelRegistry.AGING_BARREL.get().defaultBlockState());

        // Runs the checks inside BlackoutGameTests.inVillage, given the piece's box.
        BlackoutGameTests.inVillage(helper, piece, () -> {
            helper.assertFalse(BlackoutSpots.inTavern(level, players), "the player's cask is not the tavern's");
            // Marked on the ground before restockCask may ask for paths.
            keeper.setOnGround(true);
            // The kettle is the keeper's reference point for the search.
            BlockPos cask = TavernKeeper.restockCask(level, keeper, kettle);
            // Only for the failure message, describing the path to the dry cask.
            Path path = keeper.getNavigation().createPath(dry, 1);
            helper.assertTrue(dry.equals(cask), "the cask he restocks: " + cask
                    + " (tavern casks " + BlackoutSpots.tavernBarrels(level, kettle, 16).size()
                    + ", path to the dry one " + (path == null
                            ? "none" : path.canReach() + " " + path.getNodeCount() + " to " + path.getTarget())
                    + ", keeper at " + keeper.blockPosition().subtract(t.origin())
                    + ", dry at " + dry.subtract(t.origin()) + ")");
            // fill returns true when the cask was filled.
            helper.assertTrue(TavernKeeper.fill(level, cask, DrinkItems.BARLEY_ALE.get()), "filled");
            AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) level.getBlockEntity(cask);
            helper.assertFalse(barrel.isHomeBrewed(), "the tavern's stock, not home-brewed");
            // The outside cask stays empty.
            helper.assertTrue(((AgingBarrelBlockEntity) level.getBlockEntity(players)).contents().isEmpty(),
                    "the player's cask left alone");
            // The player's cask in the tavern counts as in the tavern, and still stays empty.
            helper.assertTrue(BlackoutSpots.inTavern(level, mine), "the player's cask in the tavern is in the tavern");
            helper.assertTrue(((AgingBarrelBlockEntity) level.getBlockEntity(mine)).contents().isEmpty(),
                    "and left alone too");
        });
        // Reached after the check block returns.
        helper.succeed();
    }

    /**
     * The 0.9.0 taverns are out of the pools but still load, count as taverns,
     * and serve from their casks.
     */
    private static void legacyTavernsResolveAndCount(GameTestHelper helper) {
        // Checks that every type's legacy tavern template stays out of its pools but still loads
        // and counts as a tavern; the plains one is then placed and tapped.
        ServerLevel level = helper.getLevel();

        for (VillageType type : VillageType.values()) {
            Identifier legacy = type.legacyTavern();
            // The legacy tavern is not among the layouts.
            helper.assertFalse(type.taverns().contains(legacy), legacy + " is not one of the layouts");

            StructureTemplate template = level.getStructureTemplateManager().get(legacy).orElse(null);
            helper.assertTrue(template != null, legacy + " still loads");
            // The legacy template is 11 blocks on each side.
            helper.assertTrue(template.getSize().equals(new Vec3i(11, 11, 11)),
                    legacy + " is the 0.9.0 tavern: " + template.getSize());

            StructureTemplatePool pool = level.registryAccess()
                    .lookupOrThrow(Registries.TEMPLATE_POOL).getValue(type.housesPool());
            // Absent from the raw entries.
            helper.assertFalse(pool.rawTemplates.stream()
                            .anyMatch(e -> VillageStructures.isTemplate(e.getFirst(), legacy)),
                    legacy + " is not in " + type.housesPool());
            // And from the draw list.
            helper.assertFalse(pool.templates.stream().anyMatch(e -> VillageStructures.isTemplate(e, legacy)),
                    legacy + " is never drawn");

            // A freshly built element, since none of the pools holds one.
            SinglePoolElement element = legacyTavernElement(level, type);
            helper.assertTrue(VillageStructures.isTavern(element, type),
                    legacy + " counts as a " + type.id() + " tavern");
            // Counts both as its own type's tavern and as a tavern of any type.
            helper.assertTrue(VillageStructures.isAnyTavern(element), legacy + " counts as a tavern");
        }

        SinglePoolElement element = legacyTavernElement(level, VillageType.PLAINS);
        // The plains legacy template, loaded only for its size.
        StructureTemplate template = level.getStructureTemplateManager()
                .get(VillageType.PLAINS.legacyTavern()).orElseThrow();
        BlockPos origin = helper.absolutePos(TAVERN_AT);
        // The box allows 2 blocks around the template on every side, with the fixed seed 5.
        helper.assertTrue(element.place(level.getStructureTemplateManager(), level,
                        level.structureManager(), level.getChunkSource().getGenerator(), origin, origin, Rotation.NONE,
                        BoundingBox.fromCorners(origin.offset(-2, -2, -2), origin.offset(template.getSize()).offset(1, 1, 1)),
                        RandomSource.create(5), LiquidSettings.APPLY_WATERLOGGING, false),
                "the 0.9.0 tavern places");
        // The element's box at the origin, unrotated.
        BoundingBox box = element.getBoundingBox(level.getStructureTemplateManager(), origin, Rotation.NONE);
        // The first cask in the box with a serving left.
        BlockPos cask = BlockPos.betweenClosedStream(box)
                .filter(pos -> level.getBlockEntity(pos) instanceof AgingBarrelBlockEntity barrel
                        && barrel.servings() > 0)
                .map(BlockPos::immutable).findFirst()
                .orElseThrow(() -> helper.assertionException("no full cask in the 0.9.0 tavern"));

        // Runs the checks inside BlackoutGameTests.inVillage, given the box and the element.
        BlackoutGameTests.inVillage(helper, box, element, () -> {
            helper.assertTrue(BlackoutSpots.inTavern(level, cask), "the 0.9.0 cask is in the tavern");
            // The barrels found within 16 blocks of two above the cask must include it.
            helper.assertTrue(BlackoutSpots.tavernBarrels(level, cask.above(2), 16).contains(cask),
                    "the blackout counts the 0.9.0 cask");

            // Removed in finally, whatever happens.
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            try {
                AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) level.getBlockEntity(cask);
                // Its cask holds tavern stock, not home-brew.
                helper.assertFalse(barrel.isHomeBrewed(), "the 0.9.0 cask holds tavern stock");
                player.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(AgingBarrelBlockEntity.vesselOf(barrel.drink()), 1));
                // Taps as a player would; On Tap must follow.
                helper.useBlock(relativePos(helper, cask), player);
                AdvancementHolder onTap = level.getServer().getAdvancements().get(VBAdvancementGenerator.id("on_tap"));
                helper.assertTrue(onTap != null && player.getAdvancements().getOrStartProgress(onTap).isDone(),
                        "On Tap from a 0.9.0 tavern's cask");
            } finally {
                // Always run, passed or failed.
                level.getServer().getPlayerList().remove(player);
            }
        });
        // Reached after the check block returns.
        helper.succeed();
    }

    /** The 0.9.0 tavern as a rigid pool element without processors. */
    private static SinglePoolElement legacyTavernElement(ServerLevel level, VillageType type) {
        // The empty processor list, by vanilla's id.
        var processors = level.registryAccess().lookupOrThrow(Registries.PROCESSOR_LIST)
                .getOrThrow(ResourceKey.create(Registries.PROCESSOR_LIST,
                        Identifier.withDefaultNamespace("empty")));
        // Built from the type's legacy id with the empty list and rigid projection.
        return SinglePoolElement.single(type.legacyTavern().toString(), processors)
                .apply(StructureTemplatePool.Projection.RIGID);
    }

    /**
     * A tavern placed at the bottom of the world, with no room for its cellar,
     * lays no casks under it and leaves no hole in its floor.
     */
    private static void tavernWithoutCellar(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Places the layout two blocks above the world's bottom and checks no cask or open
        // stairwell is left.
        ServerLevel level = helper.getLevel();
        // The pool's element, which carries the cellar.
        SinglePoolElement element = tavernElement(helper, layout);
        StructureTemplate template = level.getStructureTemplateManager().get(layout.id()).orElseThrow();

        // Two blocks above the bottom of the world.
        BlockPos test = helper.absolutePos(TAVERN_AT);
        // Two layers above the world's minimum height, far too few for a 10-high cellar.
        BlockPos origin = new BlockPos(test.getX(), level.getMinY() + 2, test.getZ());

        // The box runs down to the world's minimum height and 2 beyond the sides.
        helper.assertTrue(element.place(level.getStructureTemplateManager(), level, level.structureManager(),
                        level.getChunkSource().getGenerator(), origin, origin, Rotation.NONE,
                        BoundingBox.fromCorners(new BlockPos(origin.getX() - 2, level.getMinY(), origin.getZ() - 2),
                                origin.offset(template.getSize()).offset(1, 1, 1)),
                        RandomSource.create(5), LiquidSettings.APPLY_WATERLOGGING, false),
                layout.name() + " places at the bottom of the world");

        // Every column under the footprint, from the world's bottom up to just below the floor.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.getX(), level.getMinY(), origin.getZ(),
                origin.getX() + template.getSize().getX() - 1, origin.getY() - 1,
                origin.getZ() + template.getSize().getZ() - 1)) {
            // No cask may be placed there.
            helper.assertFalse(level.getBlockState(pos).is(BarrelRegistry.AGING_BARREL.get()),
                    "a cask under " + layout.name() + " without room for its cellar");
        }
        // Air or a stair in the floor is the stairwell left open.
        List<BlockPos> holes = new ArrayList<>();
        // The floor is the template's bottom layer, at the origin's height.
        for (BlockPos pos : BlockPos.betweenClosed(origin,
                origin.offset(template.getSize().getX() - 1, 0, template.getSize().getZ() - 1))) {
            BlockState state = level.getBlockState(pos);
            // Air or a stair in it shows the stairwell left open.
            if (state.isAir() || state.getBlock() instanceof StairBlock) {
                holes.add(pos.subtract(origin));
            }
        }
        // Lists the openings relative to the origin.
        helper.assertTrue(holes.isEmpty(), layout.name()
                + " floor left open without a cellar under it: " + holes);
        // Reached after both checks passed.
        helper.succeed();
    }

    /** The only keeper of a placed tavern. */
    private static Villager keeperOf(Placed t) {
        // Searches the tavern's box grown by one.
        List<Villager> keepers = t.level().getEntitiesOfClass(Villager.class, AABB.of(t.box()).inflate(1),
                TavernKeeper::isKeeper);
        // Zero or several keepers throw rather than picking one.
        if (keepers.size() != 1) {
            throw new IllegalStateException("keepers in the tavern: " + keepers.size());
        }
        // Exactly one keeper.
        return keepers.getFirst();
    }

    /** Whether the kettle's job site still has room for a villager to claim it. */
    private static boolean free(ServerLevel level, BlockPos kettle) {
        // Job-site records of the tavern's job-site type within range 0 of the kettle that still
        // have room; true while nobody holds the kettle.
        return level.getPoiManager().getInRange(poi -> poi.is(TavernKeeper.JOB_SITE),
                        kettle, 0, PoiManager.Occupancy.HAS_SPACE)
                .anyMatch(record -> record.getPos().equals(kettle));
    }

    /** A spot to stand beside the fire under the kettle. */
    private static BlockPos besideTheFire(ServerLevel level, BlockPos kettle) {
        // The kettle sits on the fire, so kettle.below() is the fire; its four sides are tried in
        // north, east, south, west order.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos feet = kettle.below().relative(side);
            // Air at feet and head, on a solid block.
            if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()
                    && level.getBlockState(feet.below()).isSolid()) {
                // The first that fits, which the walk test compares against.
                return feet;
            }
        }
        // Thrown when none of the four sides fits.
        throw new IllegalStateException("no room beside the fire under " + kettle);
    }

    /** A villager's profession, place and job site memories, for failure messages. */
    private static String jobState(ServerLevel level, Villager villager, BlockPos kettle, BlockPos origin) {
        // Failure messages only: nothing here changes the villager.
        Brain<Villager> brain = villager.getBrain();
        // Reads like "x at 1, 2, 3, job site 1, 3, 4, on his way to none, kettle at 1, 3, 4
        // taken".
        return villager.getVillagerData().profession().getRegisteredName() + " at "
                + villager.blockPosition().subtract(origin).toShortString()
                + ", job site " + brain.getMemory(MemoryModuleType.JOB_SITE)
                        .map(site -> site.pos().subtract(origin).toShortString()).orElse("none")
                + ", on his way to " + brain.getMemory(MemoryModuleType.POTENTIAL_JOB_SITE)
                        .map(site -> site.pos().subtract(origin).toShortString()).orElse("none")
                + ", kettle at " + kettle.subtract(origin).toShortString()
                + " " + (free(level, kettle) ? "free" : "taken");
    }

    /**
     * True when his job-site memory points at the kettle's position, whatever dimension it names.
     */
    private static boolean holds(Villager villager, BlockPos kettle) {
        // No memory reads as false.
        return villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                .map(site -> site.pos().equals(kettle)).orElse(false);
    }

    /** The placed keeper comes to hold his kettle as his job site. */
    private static void keeperHoldsHisKettle(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Places the layout and checks that after 100 ticks its keeper holds the kettle.
        ServerLevel level = helper.getLevel();
        Placed t = placeTavern(helper, layout);
        // The kettle is the first job site found in the box.
        BlockPos kettle = t.find(TavernKeeper::isJobSite).getFirst();
        Villager keeper = keeperOf(t);
        // Free as placed: the keeper hasn't claimed it yet.
        helper.assertTrue(free(level, kettle), layout.name() + ": nobody holds the kettle as the tavern is placed");
        // Checked once, after 100 ticks.
        helper.runAfterDelay(100, () -> {
            // The state string is built once and shared by the messages.
            String state = jobState(level, keeper, kettle, t.origin());
            // He keeps his trade.
            helper.assertTrue(TavernKeeper.isKeeper(keeper), layout.name() + " keeper keeps his trade: " + state);
            helper.assertTrue(holds(keeper, kettle),
                    layout.name() + " keeper holds his kettle as his job site: " + state);
            helper.assertFalse(free(level, kettle), layout.name() + " keeper's kettle is taken (his): " + state);
            // Reached when all three checks pass.
            helper.succeed();
        });
    }

    /** Without its keeper, the kettle is found, reached and taken by a jobless villager. */
    private static void villagerTakesFreeKettle(GameTestHelper helper, VillageStructures.TavernLayout layout) {
        // Removes the keeper, shows a walker from the street finds and reaches the kettle, then
        // shows a jobless villager beside it takes it.
        ServerLevel level = helper.getLevel();
        Placed t = placeTavern(helper, layout);
        // The kettle is the first job site in the box.
        BlockPos kettle = t.find(TavernKeeper::isJobSite).getFirst();
        // With the keeper gone, nobody holds the kettle.
        keeperOf(t).discard();
        helper.assertTrue(free(level, kettle), layout.name() + ": the kettle is free");

        // The spot the walk is expected to end on.
        BlockPos beside = besideTheFire(level, kettle);
        // A villager from the street finds a path to the kettle.
        Villager walker = helper.spawn(EntityTypes.VILLAGER, relativePos(helper, t.street()));
        // No AI, so he stands still while paths are asked for.
        walker.setNoAi(true);
        walker.setOnGround(true);
        // The tavern job site's type, for the search below.
        Holder.Reference<PoiType> site = level.registryAccess()
                .lookupOrThrow(Registries.POINT_OF_INTEREST_TYPE).getOrThrow(TavernKeeper.JOB_SITE);
        // The search villagers use to find a job site.
        Path found = AcquirePoi.findPathToPois(walker, Set.of(Pair.of(site, kettle)));
        helper.assertTrue(found != null && found.canReach(),
                "a villager from the " + layout.name() + " street finds the kettle: "
                        + describe(found, t.origin()));

        // His walk there ends beside the fire under it.
        walker.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                new WalkTarget(kettle, 0.5f, 1));
        // Starting this behaviour makes the villager's navigation compute its path to the walk
        // target.
        new MoveToTargetSink().tryStart(level, walker, level.getGameTime());
        // Reads back the path the behaviour computed.
        Path walk = walker.getNavigation().getPath();
        // The end node must be beside the fire, the first side besideTheFire picks.
        helper.assertTrue(walk != null && walk.canReach() && walk.getEndNode() != null
                        && beside.equals(walk.getEndNode().asBlockPos()),
                "his walk to the " + layout.name() + " kettle ends beside its fire at "
                        + beside.subtract(t.origin()).toShortString() + ": " + describe(walk, t.origin()));
        // Removed so only the jobless villager can claim the kettle.
        walker.discard();

        // A jobless villager standing still beside the fire takes the kettle.
        Villager jobless = helper.spawn(EntityTypes.VILLAGER, relativePos(helper, beside));
        // Movement speed 0 keeps him where he stands.
        jobless.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        // Retried each tick until he is a keeper, holds the kettle and it is taken, or the test
        // times out.
        helper.succeedWhen(() -> helper.assertTrue(TavernKeeper.isKeeper(jobless)
                        && holds(jobless, kettle) && !free(level, kettle),
                "a jobless villager in the " + layout.name() + " takes its kettle: "
                        + jobState(level, jobless, kettle, t.origin())));
    }

    /** A keeper who lost his kettle keeps his trade and takes it back once it is there again. */
    private static void keeperTakesHisKettleAgain(GameTestHelper helper) {
        // Takes the kettle away from the keeper and puts it back, checking he keeps his trade and
        // claims it again.
        ServerLevel level = helper.getLevel();
        // The first plains layout stands for all.
        Placed t = placeTavern(helper, VillageStructures.taverns(VillageType.PLAINS).getFirst());
        BlockPos kettle = t.find(TavernKeeper::isJobSite).getFirst();
        // The kettle's state is kept to put it back as it was.
        BlockState state = level.getBlockState(kettle);
        Villager keeper = keeperOf(t);
        // Picked while the kettle still stands, so its position is known for later.
        BlockPos beside = besideTheFire(level, kettle);

        // Each wait step is retried until it passes or the test times out; each execute step runs
        // once.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(holds(keeper, kettle),
                        "the keeper holds his kettle first: " + jobState(level, keeper, kettle, t.origin())))
                .thenExecute(() -> level.setBlockAndUpdate(kettle, Blocks.AIR.defaultBlockState()))
                .thenWaitUntil(() -> helper.assertTrue(keeper.getBrain().getMemory(MemoryModuleType.JOB_SITE).isEmpty(),
                        "without the kettle no job site: " + jobState(level, keeper, kettle, t.origin())))
                .thenExecute(() -> {
                    // He must keep his trade after losing his job site.
                    helper.assertTrue(TavernKeeper.isKeeper(keeper), "he keeps his trade without his kettle");
                    // The kettle back, and the keeper held still beside its fire.
                    level.setBlockAndUpdate(kettle, state);
                    // Centred on the block beside the fire.
                    keeper.teleportTo(beside.getX() + 0.5, beside.getY(), beside.getZ() + 0.5);
                    // Movement speed 0 holds him there while he claims the kettle.
                    keeper.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
                })
                .thenWaitUntil(() -> helper.assertTrue(holds(keeper, kettle) && !free(level, kettle),
                        "the keeper takes the kettle back: " + jobState(level, keeper, kettle, t.origin())))
                .thenSucceed();
    }

    /**
     * Node positions relative to the origin, for failure messages.
     */
    private static String describe(Path path, BlockPos origin) {
        // A null path reads "no path".
        if (path == null) return "no path";
        StringBuilder out = new StringBuilder();
        // Each node as x,y,z without spaces, so "nodes 1,1,0 1,1,1".
        for (int i = 0; i < path.getNodeCount(); i++) {
            out.append(' ').append(path.getNode(i).asBlockPos().subtract(origin).toShortString().replace(" ", ""));
        }
        // A path with no nodes reads just "nodes".
        return "nodes" + out;
    }

    /**
     * Taps the barrel at a relative position by hand, as a player would, and
     * checks its gauge, bung and the serving it gives.
     *
     * @return whether the barrel was aged
     */
    private static boolean tapsByHand(GameTestHelper helper, BlockPos relative) {
        // Reads the barrel by relative position; servings, stage and drink are taken before
        // tapping.
        AgingBarrelBlockEntity barrel = helper.getBlockEntity(relative, AgingBarrelBlockEntity.class);
        int servings = barrel.servings();
        BarrelStage stage = barrel.stage();
        var drink = barrel.drink();
        // At least one serving.
        helper.assertTrue(servings >= 1, "a serving or more in the barrel at " + relative + ": " + servings);
        // Only young or aged barrels can be tapped.
        helper.assertTrue(stage == BarrelStage.YOUNG || stage == BarrelStage.AGED, "ready to tap at "
                + relative + ": " + stage);
        // The fill gauge on the state matches the servings.
        helper.assertValueEqual(helper.getBlockState(relative).getValue(AgingBarrelBlock.FILL), servings,
                "fill gauge at " + relative);
        // The bung on the state matches what the stage shows.
        helper.assertValueEqual(helper.getBlockState(relative).getValue(AgingBarrelBlock.BUNG), stage.bung(),
                "bung at " + relative);

        // The vessel the drink needs.
        Item vessel = AgingBarrelBlockEntity.vesselOf(drink);
        helper.assertTrue(vessel != null, "a vessel for " + drink);
        // A survival mock player, so the vessel is used up rather than kept.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Two vessels, so a use leaves one to count.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vessel, 2));
        // Uses the barrel as a player would.
        helper.useBlock(relative, player);
        // One vessel gone.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 1, "one " + vessel + " used at " + relative);
        // The player holds the tapped drink.
        helper.assertTrue(player.getInventory().contains(drink.copyWithCount(1)),
                "tapped a " + drink.getItem() + " at " + relative);
        // One serving fewer.
        helper.assertValueEqual(barrel.servings(), servings - 1, "servings after tapping at " + relative);

        // True for an aged barrel, so the caller can count aged casks.
        return stage == BarrelStage.AGED;
    }
}
