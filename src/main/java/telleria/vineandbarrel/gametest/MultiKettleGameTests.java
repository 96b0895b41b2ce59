/*
 * Game tests for a brewing kettle that can join into a 2×2×2 multiblock and grow a copper chimney
 * up through roofs. Each `test` call in the static initializer queues a function in a deferred
 * test-function registry and records its key, timeout and structure. `register` flushes that
 * registry and hooks `registerTests`, which later turns each recorded key into a
 * FunctionGameTestInstance sharing one environment. The tests build kettles at the fixed BASE
 * position inside the room structure, drive them with mock players, block placement, removal and
 * random ticks, and assert on block states, servings, slots and dropped items. Shared helpers lay
 * fires, place single kettles or cubes, build a joined Big Kettle, fill brews, lay roofs and count
 * drops.
 */
package telleria.vineandbarrel.gametest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettlePartBlock;
import telleria.vineandbarrel.kettle.KettleChimneyBlock;
import telleria.vineandbarrel.kettle.KettleContents;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.kettle.KettleShape;
import telleria.vineandbarrel.kettle.KettleSupport;
import telleria.vineandbarrel.kettle.WeatheringBrewKettlePartBlock;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Multiblock kettle tests, in a 16×14×16 room.
 */
public final class MultiKettleGameTests {
    /**
     * Structure every test here is placed in: each registration goes through the three-argument
     * `test`, which passes ROOM on to the full overload.
     */
    private static final Identifier ROOM =
            VineAndBarrel.id("gametest/empty_16x14x16");

    /**
     * Functions registered here are only queued until `register` calls FUNCTIONS.register(); the
     * static initializer fills it before that can happen.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");
    /**
     * Holds the test keys in registration order, so `registerTests` registers tests in the order
     * of the static block. TIMEOUTS and STRUCTURES below use the same keys, and the full `test`
     * overload writes all three together, so a key in this list has an entry in both maps.
     */
    private static final List<ResourceKey<Consumer<GameTestHelper>>> TESTS = new ArrayList<>();
    private static final Map<ResourceKey<Consumer<GameTestHelper>>, Integer> TIMEOUTS = new HashMap<>();
    private static final Map<ResourceKey<Consumer<GameTestHelper>>, Identifier> STRUCTURES = new HashMap<>();

    // A kettle's block state and contents as saved by 1.0.
    static final String STATE_1_0 =
            "vineandbarrel:brew_kettle[facing=north,support=tray,open=false,fill=1,waterlogged=false]";
    /**
     * Saved block-entity data in SNBT form. Its nine inventory slots hold three sweet berries in
     * slot 0, slots 1 to 5 empty, eight servings of juice in slot 6, two glass bottles in slot 7
     * and an empty slot 8, plus brew progress 50 of 200, a bucket form and a recipe count.
     */
    static final String DATA_1_0 =
            "{id:\"vineandbarrel:brew_kettle\",Inventory:{stacks:[{id:\"minecraft:sweet_berries\",count:3},"
                    + "{},{},{},{},{},"
                    + "{id:\"vineandbarrel:sweet_berry_juice\",count:8},"
                    + "{id:\"minecraft:glass_bottle\",count:2},{}]},"
                    + "BrewTime:50,BrewTimeTotal:200,"
                    + "BucketForm:{id:\"vineandbarrel:sweet_berry_juice_bucket\",count:1},"
                    + "RecipesUsed:{\"vineandbarrel:brewing/sweet_berry_juice\":2}}";

    static {
        // Each call queues one test; the number is its timeout in ticks. Most get 100 ticks; the
        // brewing tests need more because they wait for a batch to finish.
        test("multikettle_joins_big_cube", 100, MultiKettleGameTests::joinsBigCube);
        test("multikettle_joins_when_sneaking", 100, MultiKettleGameTests::joinsWhenSneaking);
        test("multikettle_27_kettles_make_no_great_kettle", 100, MultiKettleGameTests::noGreatKettle);
        test("multikettle_different_brews_dont_join", 100, MultiKettleGameTests::differentBrewsDontJoin);
        test("multikettle_join_pools_the_brew", 100, MultiKettleGameTests::joinPoolsTheBrew);
        // 600 ticks leaves room past the check at tick 350 and then for the batch itself to
        // complete inside succeedWhen.
        test("multikettle_big_batch_on_four_fires", 600, MultiKettleGameTests::bigBatchOnFourFires);
        test("multikettle_one_fire_is_slower", 600, MultiKettleGameTests::oneFireIsSlower);
        test("multikettle_break_shares_the_brew", 100, MultiKettleGameTests::breakSharesTheBrew);
        test("multikettle_removed_part_keeps_the_brew", 100, MultiKettleGameTests::removedPartKeepsTheBrew);
        test("multikettle_serves_from_any_block", 100, MultiKettleGameTests::servesFromAnyBlock);
        // The hopper has to move items down into the kettle before the check can pass, so this one
        // gets 400 ticks.
        test("multikettle_hopper_feeds_any_block", 400, MultiKettleGameTests::hopperFeedsAnyBlock);
        test("multikettle_waxes_and_scrapes_as_one", 100, MultiKettleGameTests::waxesAndScrapesAsOne);
        test("multikettle_weathers_as_one", 100, MultiKettleGameTests::weathersAsOne);
        test("multikettle_sight_glass_and_capacity", 100, MultiKettleGameTests::sightGlassAndCapacity);
        test("multikettle_saves_more_than_a_stack", 100, MultiKettleGameTests::savesMoreThanAStack);
        test("kettle_chimney_grows_with_copper", 100, MultiKettleGameTests::chimneyGrowsWithCopper);
        test("kettle_chimney_falls_and_drops_ingots", 100, MultiKettleGameTests::chimneyFallsAndDropsIngots);
        test("kettle_chimney_weathers_with_the_kettle", 100, MultiKettleGameTests::chimneyWeathersWithKettle);
        test("kettle_chimney_on_big_kettle", 100, MultiKettleGameTests::chimneyOnBigKettle);
        test("kettle_chimney_goes_through_the_roof", 100, MultiKettleGameTests::chimneyGoesThroughRoof);
        test("kettle_chimney_through_a_stair_roof", 100, MultiKettleGameTests::chimneyThroughStairRoof);
        test("kettle_chimney_through_a_two_block_roof", 100, MultiKettleGameTests::chimneyThroughTwoBlockRoof);
        test("kettle_chimney_stops_at_three_roof_blocks", 100, MultiKettleGameTests::chimneyStopsAtThreeRoofBlocks);
        test("kettle_chimney_stops_at_a_chest", 100, MultiKettleGameTests::chimneyStopsAtChest);
        test("kettle_chimney_on_big_kettle_through_stairs", 100, MultiKettleGameTests::chimneyOnBigKettleThroughStairs);
        test("kettle_chimney_over_the_roof_falls_with_the_kettle", 100,
                MultiKettleGameTests::chimneyOverRoofFallsWithKettle);
        test("kettle_chimney_over_the_roof_falls_with_the_piece_below", 100,
                MultiKettleGameTests::chimneyOverRoofFallsWithPieceBelow);
        test("kettle_chimney_cap_comes_back_under_the_roof", 100, MultiKettleGameTests::chimneyCapComesBackUnderRoof);
        test("kettle_chimney_steam_over_the_roof", 100, MultiKettleGameTests::chimneySteamOverRoof);
        test("kettle_chimney_over_the_roof_weathers", 100, MultiKettleGameTests::chimneyOverRoofWeathers);
        test("kettle_chimney_old_flashing_piece_stays", 100, MultiKettleGameTests::chimneyOldFlashingPieceStays);
        test("kettle_chimney_in_a_hole_gets_flashing", 100, MultiKettleGameTests::chimneyInHoleGetsFlashing);
        test("multikettle_breaking_the_controller_splits", 100, MultiKettleGameTests::breakingTheControllerSplits);
        test("multikettle_removed_controller_keeps_the_brew", 100, MultiKettleGameTests::removedControllerKeepsTheBrew);
        test("multikettle_copper_change_on_one_part_turns_all", 100,
                MultiKettleGameTests::copperChangeOnOnePartTurnsAll);
        test("kettle_chimney_stops_at_obsidian", 100, MultiKettleGameTests::chimneyStopsAtObsidian);
        test("kettle_chimney_stops_at_unbreakable_blocks", 100, MultiKettleGameTests::chimneyStopsAtUnbreakable);
        test("kettle_chimney_stops_at_a_vine", 100, MultiKettleGameTests::chimneyStopsAtVine);
        test("kettle_chimney_stops_at_a_bush_a_rope_vine_and_a_torch", 100,
                MultiKettleGameTests::chimneyStopsAtPlantsAndTorches);
        test("kettle_chimney_through_a_slab_roof", 100, MultiKettleGameTests::chimneyThroughSlabRoof);
        test("kettle_chimney_through_a_deepslate_roof", 100, MultiKettleGameTests::chimneyThroughDeepslateRoof);
        test("kettle_chimney_through_a_roof_in_one_click", 100, MultiKettleGameTests::chimneyThroughRoofInOneClick);
        test("multikettle_removed_full_kettle_never_overfills", 100,
                MultiKettleGameTests::removedFullKettleNeverOverfills);
        test("kettle_chimney_grows_from_the_chimney", 100, MultiKettleGameTests::chimneyGrowsFromChimney);
        test("kettle_sight_glass_shows_the_brew", 100, MultiKettleGameTests::smallSightGlass);
        test("kettle_saved_by_1_0_loads_unchanged", 100, MultiKettleGameTests::savedBy10LoadsUnchanged);
    }

    /**
     * Everything here is static; no instance is ever made.
     */
    private MultiKettleGameTests() {
    }

    /**
     * Short form used by every test in this class: places the test in ROOM.
     */
    private static void test(String name, int timeoutTicks, Consumer<GameTestHelper> function) {
        test(name, timeoutTicks, ROOM, function);
    }

    private static void test(String name, int timeoutTicks, Identifier structure,
            Consumer<GameTestHelper> function) {
        // The supplier hands back the same Consumer each time; the registry entry's name is the
        // test name as given.
        FUNCTIONS.register(name, () -> function);

        // The key is built again from the same name instead of being read back from FUNCTIONS, so
        // it has to name the entry the deferred register creates for that name.
        ResourceKey<Consumer<GameTestHelper>> key =
                ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name));

        // All three collections are written for the same key at once; registerTests reads the maps
        // with keys taken from this list.
        TESTS.add(key);
        TIMEOUTS.put(key, timeoutTicks);
        STRUCTURES.put(key, structure);
    }

    /**
     * Must be called once during setup. Calling a static method runs the class's static
     * initializer first, so every `test` call above has queued its function before
     * FUNCTIONS.register() flushes them.
     */
    public static void register() {
        // Flushes the queued test functions into the registry before the platform asks for the
        // tests.
        FUNCTIONS.register();

        // The platform calls registerTests later, when game tests are gathered; nothing is
        // registered with the test framework at this point.
        Services.PLATFORM.addGameTests(MultiKettleGameTests::registerTests);
    }

    /**
     * Registers one shared environment, then one FunctionGameTestInstance per key recorded by
     * `test`.
     */
    private static void registerTests(GameTestRegistrar event) {
        // A single environment serves every test in this class.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(VineAndBarrel.id("multikettle"));

        // The loop follows TESTS, so tests are registered in static-block order; the map lookups
        // find an entry for each key because `test` filled all three together.
        for (ResourceKey<Consumer<GameTestHelper>> function : TESTS) {
            event.registerTest(
                    function.identifier(),
                    new FunctionGameTestInstance(
                            function,
                            new TestData<>(
                                    environment,
                                    STRUCTURES.get(function),
                                    TIMEOUTS.get(function),
                                    0,
                                    true
                            )
                    )
            );
        }
    }

    // Helpers

    // Kettles go here; the fires go one block below.
    private static final net.minecraft.core.BlockPos BASE =
            new net.minecraft.core.BlockPos(3, 2, 3);

    /**
     * Lays a size×size grid one block under BASE. The first `lit` cells in x-then-z order get lit
     * campfires and the rest get stone. For size 2 and lit 1 the counter runs 0 at (0,0), 1 at
     * (0,1), 2 at (1,0), 3 at (1,1), so only (0,0) burns; lit 0 gives all stone and lit 4 lights
     * all four.
     */
    private static void fires(GameTestHelper helper, int size, int lit) {
        int n = 0;
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                net.minecraft.core.BlockPos at = BASE.offset(x, -1, z);
                // n is compared before it is incremented, so exactly `lit` cells pass the test
                // while n runs from 0.
                helper.setBlock(at, n++ < lit
                        ? Blocks.CAMPFIRE.defaultBlockState()
                                .setValue(CampfireBlock.LIT, true)
                        : Blocks.STONE.defaultBlockState());
            }
        }
    }

    /**
     * A mock survival player holding the given stack in its main hand, used for right-click
     * interactions in the tests.
     */
    private static Player playerHolding(GameTestHelper helper, ItemStack stack) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /** Places a kettle at the given position, against the block below it. */
    private static void place(GameTestHelper helper, net.minecraft.core.BlockPos pos, boolean sneaking) {
        // Placement goes through the kettle item and the player, not setBlock, so the block's own
        // placement logic runs; joinsBigCube depends on the eighth placement joining the cube this
        // way.
        ItemStack kettle = new ItemStack(KettleRegistry.kettleItem());
        Player player = playerHolding(helper, kettle);
        // The shift flag is set before placing; joinsWhenSneaking checks that sneaking placement
        // still joins.
        player.setShiftKeyDown(sneaking);

        // The kettle is placed against the top face of the block under pos, so that block has to
        // exist: fires or earlier kettles for higher layers.
        helper.placeAt(player, kettle, pos.below(), Direction.UP);
    }

    /** Places a size × size × size cube of kettles. */
    private static void placeCube(GameTestHelper helper, int size) {
        // Layers go bottom-up because each kettle is placed against the block below it; a kettle
        // at y > 0 needs the one at y - 1 already placed. Fires under the bottom layer are not
        // laid here.
        for (int y = 0; y < size; y++) {
            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    place(helper, BASE.offset(x, y, z), false);
                }
            }
        }
    }

    /** Places a kettle of the given shape on fires. Returns the controller. */
    private static BrewKettleBlockEntity bigKettle(GameTestHelper helper,
            KettleShape shape, int lit) {

        // Fires come first so the cube stands on them; `lit` is how many of them burn.
        fires(helper, shape.size(), lit);

        // Set the whole cube outright, then join it.
        for (int y = 0; y < shape.size(); y++) {
            for (int z = 0; z < shape.size(); z++) {
                for (int x = 0; x < shape.size(); x++) {
                    // setBlock puts each kettle in directly, bypassing item placement, so nothing
                    // joins until tryJoin below.
                    helper.setBlock(BASE.offset(x, y, z), KettleRegistry.kettle());
                }
            }
        }

        // tryJoin takes an absolute position; BASE is relative to the test structure, so it is
        // converted first.
        KettleMultiblock.tryJoin(helper.getLevel(), helper.absolutePos(BASE));

        BrewKettleBlockEntity controller = controller(helper);
        // Fails the test at once if the join produced some other shape, so callers can rely on the
        // returned controller being of the asked shape.
        helper.assertValueEqual(controller.shape(), shape, "kettle shape");

        return controller;
    }

    /**
     * Finds the controller block entity of whichever kettle covers BASE. A failed assertTrue ends
     * the test, so a caller carrying on has a non-null controller.
     */
    private static BrewKettleBlockEntity controller(GameTestHelper helper) {
        BrewKettleBlockEntity controller =
                KettleMultiblock.controller(helper.getLevel(), helper.absolutePos(BASE));

        helper.assertTrue(controller != null, "a kettle at the base");
        return controller;
    }

    /** Gives the controller a brew, written the way the item holds it. */
    private static void fillBrew(BrewKettleBlockEntity controller, int servings) {
        // Builds a kettle item carrying KettleContents of `servings` juice plus the juice bucket
        // as bucket form, then applies the item's components to the controller. The brew thus
        // enters the block entity by the same path a placed tagged kettle item would take.
        ItemStack tagged = new ItemStack(KettleRegistry.kettleItem());

        tagged.set(KettleRegistry.KETTLE_CONTENTS.get(), new KettleContents(
                new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), servings),
                new ItemStack(BaseItems.SWEET_BERRY_JUICE_BUCKET.get())
        ));

        controller.applyComponentsFromItemStack(tagged);
    }

    /**
     * Checks every block of a size-cube at BASE: with `parts` true each must be a
     * BrewKettlePartBlock (joined), with false each must be a plain BrewKettleBlock (single).
     */
    private static void assertAllParts(GameTestHelper helper, int size, boolean parts) {
        for (int y = 0; y < size; y++) {
            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    Block block = helper.getBlockState(BASE.offset(x, y, z)).getBlock();
                    // The failure message carries the relative x, y, z of the first block that
                    // doesn't match.
                    helper.assertTrue(parts
                            ? block instanceof BrewKettlePartBlock
                            : block instanceof BrewKettleBlock,
                            (parts ? "a part of the big kettle" : "a single kettle")
                                    + " at " + x + "," + y + "," + z);
                }
            }
        }
    }

    /**
     * Sums getServings over each position of a size-cube at BASE that holds a
     * BrewKettleBlockEntity; air and other blocks add nothing.
     */
    private static int servingsAround(GameTestHelper helper, int size) {
        int total = 0;
        for (int y = 0; y < size; y++) {
            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    // Reads the level directly with an absolute position and a pattern match, so
                    // positions without a kettle entity are skipped rather than failing the test.
                    if (helper.getLevel().getBlockEntity(helper.absolutePos(BASE.offset(x, y, z)))
                            instanceof BrewKettleBlockEntity kettle) {
                        total += kettle.getServings();
                    }
                }
            }
        }

        return total;
    }

    /**
     * Adds up the servings recorded in the KettleContents of item entities within 6 blocks of the
     * BASE block. Items without that component count as KettleContents.EMPTY.
     */
    private static int droppedServings(GameTestHelper helper) {
        int total = 0;
        // The box is the single BASE block grown by 6 in each direction, wide enough for drops
        // from a 2×2×2 kettle.
        for (ItemEntity item : helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(BASE)).inflate(6.0))) {

            total += item.getItem()
                    .getOrDefault(KettleRegistry.KETTLE_CONTENTS.get(), KettleContents.EMPTY)
                    .servings();
        }

        return total;
    }

    /** Counts every stack of this item lying around the base. */
    private static int dropped(GameTestHelper helper, Item item) {
        // Uses a 12-block reach, twice that of droppedServings, so it also covers ingots dropped
        // from chimney pieces several blocks above BASE.
        int total = 0;
        for (ItemEntity entity : helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(BASE)).inflate(12.0))) {
            // Only stacks of the given item count; the sum is of stack sizes, not of entities, so
            // one entity with three ingots counts as 3.
            if (entity.getItem().is(item)) {
                total += entity.getItem().getCount();
            }
        }

        return total;
    }

    // Joining and breaking apart

    private static void joinsBigCube(GameTestHelper helper) {
        // A 2×2 grid of lit campfires under the cube.
        fires(helper, 2, 4);

        // The low bits of i give the cell: x is bit 0, z is bit 1, y is bit 2. i = 0..3 fill the
        // bottom layer (0,0,0), (1,0,0), (0,0,1), (1,0,1) and i = 4..6 give (0,1,0), (1,1,0),
        // (0,1,1), leaving (1,1,1), which i = 7 would be. The bottom layer comes first, so each
        // upper kettle has a kettle below to be placed against.
        for (int i = 0; i < 7; i++) {
            place(helper, BASE.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1), false);
        }

        // With one corner missing no join may happen yet; BASE must still be a plain kettle.
        helper.assertTrue(helper.getBlockState(BASE).getBlock() instanceof BrewKettleBlock,
                "seven kettles stay single");

        // The missing top corner completes the 2×2×2 cube.
        place(helper, BASE.offset(1, 1, 1), false);

        // The checks wait two ticks so the join has run before they look at the blocks.
        helper.runAfterDelay(2L, () -> {
            assertAllParts(helper, 2, true);
            helper.assertValueEqual(controller(helper).shape(), KettleShape.BIG,
                    "the eighth kettle completes a Big Kettle");
            // 8 blocks × 64 = 512 servings for the joined kettle.
            helper.assertValueEqual(controller(helper).capacity(), 8 * 64,
                    "a Big Kettle holds 64 per block");

            helper.succeed();
        });
    }

    // Sneaking still joins the kettles.
    private static void joinsWhenSneaking(GameTestHelper helper) {
        // Same layout as joinsBigCube, but every placement is made while sneaking.
        fires(helper, 2, 4);

        for (int i = 0; i < 7; i++) {
            // Same bit walk as joinsBigCube: the seven cells other than (1,1,1), bottom layer
            // first.
            place(helper, BASE.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1), true);
        }

        helper.assertTrue(helper.getBlockState(BASE).getBlock() instanceof BrewKettleBlock,
                "seven stay single");

        place(helper, BASE.offset(1, 1, 1), true);

        helper.runAfterDelay(2L, () -> {
            assertAllParts(helper, 2, true);
            helper.succeed();
        });
    }

    /**
     * Fills a full 3×3×3 cube on nine lit fires and checks that it doesn't join into anything
     * larger than a Big Kettle.
     */
    private static void noGreatKettle(GameTestHelper helper) {
        fires(helper, 3, 9);

        // Item placement, so each kettle gets the join logic as it is placed.
        placeCube(helper, 3);

        helper.runAfterDelay(2L, () -> {
            // Nothing got bigger than a Big Kettle.
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 3; z++) {
                    for (int x = 0; x < 3; x++) {
                        net.minecraft.world.level.block.state.BlockState state =
                                helper.getBlockState(BASE.offset(x, y, z));

                        // Single kettles pass outright; part blocks pass while PART is under 8,
                        // the block count of a 2×2×2 Big Kettle, and the test reads any higher
                        // PART as a Great Kettle part.
                        helper.assertTrue(
                                !(state.getBlock() instanceof BrewKettlePartBlock)
                                        || state.getValue(BrewKettlePartBlock.PART) < 8,
                                "no Great Kettle part at " + x + "," + y + "," + z);
                    }
                }
            }

            helper.succeed();
        });
    }

    /**
     * Places the same seven kettles as joinsBigCube, gives two of them different juices, then adds
     * the eighth; none may join.
     */
    private static void differentBrewsDontJoin(GameTestHelper helper) {
        fires(helper, 2, 4);

        // Seven kettles, two of them holding different juices.
        for (int i = 0; i < 7; i++) {
            place(helper, BASE.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1), false);
        }

        // (0,0,0) gets four servings of sweet berry juice.
        fillBrew(helper.getBlockEntity(BASE, BrewKettleBlockEntity.class), 4);

        // A kettle item tagged with grape juice and its bucket, written the same way fillBrew
        // writes sweet berry juice.
        ItemStack grape = new ItemStack(KettleRegistry.kettleItem());
        grape.set(KettleRegistry.KETTLE_CONTENTS.get(), new KettleContents(
                new ItemStack(BaseItems.GRAPE_JUICE.get(), 4),
                new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get())
        ));

        // BASE.east() is (1,0,0), the neighbour of the sweet berry kettle, so the two brews meet
        // in one would-be cube.
        helper.getBlockEntity(BASE.east(), BrewKettleBlockEntity.class)
                .applyComponentsFromItemStack(grape);

        // The eighth kettle at (1,1,1), which would complete the cube if the brews matched.
        place(helper, BASE.offset(1, 1, 1), false);

        helper.runAfterDelay(2L, () -> {
            // Every kettle stays single.
            assertAllParts(helper, 2, false);
            helper.succeed();
        });
    }

    private static void joinPoolsTheBrew(GameTestHelper helper) {
        // Two kettles hold the same juice (5 and 3 servings) and two others hold loose berries in
        // different grid slots; joining must merge both.
        fires(helper, 2, 4);

        // Seven kettles, some holding brew and some ingredients.
        for (int i = 0; i < 7; i++) {
            place(helper, BASE.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1), false);
        }

        // (0,0,0) gets 5 servings and (1,0,0) gets 3, with the same juice and bucket form so the
        // join is allowed.
        fillBrew(helper.getBlockEntity(BASE, BrewKettleBlockEntity.class), 5);
        fillBrew(helper.getBlockEntity(BASE.east(), BrewKettleBlockEntity.class), 3);

        // (0,0,1) holds 10 berries in grid slot 0.
        helper.getBlockEntity(BASE.south(), BrewKettleBlockEntity.class)
                .setStack(0, new ItemStack(Items.SWEET_BERRIES, 10));
        // (1,0,1) holds 6 berries in grid slot 2, so pooling has to merge across slots.
        helper.getBlockEntity(BASE.south().east(), BrewKettleBlockEntity.class)
                .setStack(2, new ItemStack(Items.SWEET_BERRIES, 6));

        place(helper, BASE.offset(1, 1, 1), false);

        // Check the pooled brew only after the join has run.
        helper.runAfterDelay(2L, () -> joinPoolsTheBrewAfter(helper));
    }

    /**
     * Run after the join: the controller must hold both brews and all berries.
     */
    private static void joinPoolsTheBrewAfter(GameTestHelper helper) {
        BrewKettleBlockEntity controller = controller(helper);

        // 5 + 3 = 8 servings in the one pooled brew.
        helper.assertValueEqual(controller.getServings(), 5 + 3, "the brews pooled");

        int berries = 0;
        // Slots 0 to 5 are the ingredient grid; the berries may land in any of them, so the counts
        // are summed over all six.
        for (int i = 0; i < 6; i++) {
            if (controller.stackIn(i).is(Items.SWEET_BERRIES)) {
                berries += controller.stackIn(i).getCount();
            }
        }

        // 10 + 6 = 16 berries, none lost in merging.
        helper.assertValueEqual(berries, 10 + 6, "the ingredients pooled into one grid");

        helper.succeed();
    }

    // Brewing scales with the fires

    private static void bigBatchOnFourFires(GameTestHelper helper) {
        // A joined Big Kettle standing on four lit fires.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        // 32 berries and 8 sugar make 8 sets of 4 berries and 1 sugar, the amount the final check
        // expects to be used up.
        controller.setStack(0, new ItemStack(Items.SWEET_BERRIES, 8 * 4));
        controller.setStack(1, new ItemStack(Items.SUGAR, 8));

        // At tick 350 the batch must not be done yet, so four fires don't finish it that fast.
        helper.runAtTickTime(350L, () -> helper.assertValueEqual(
                controller(helper).getServings(), 0, "not done after 350 ticks"));

        // One batch of a Big Kettle, however long four fires take.
        helper.succeedWhen(() -> {
            // succeedWhen retries until this passes or the 600-tick timeout; 8 sets × 4 servings
            // each = 32 servings.
            helper.assertValueEqual(controller(helper).getServings(), 32,
                    "one batch of a Big Kettle: 32 servings");
            helper.assertTrue(controller(helper).stackIn(0).isEmpty()
                    && controller(helper).stackIn(1).isEmpty(),
                    "all 8 sets taken");
        });
    }

    private static void oneFireIsSlower(GameTestHelper helper) {
        // Same Big Kettle but only one of the four campfires lit.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 1);

        // 8 berries and 2 sugar: two sets of 4 berries and 1 sugar.
        controller.setStack(0, new ItemStack(Items.SWEET_BERRIES, 8));
        controller.setStack(1, new ItemStack(Items.SUGAR, 2));

        // Nothing brewed yet at tick 300 with a single fire.
        helper.runAtTickTime(300L, () -> helper.assertValueEqual(
                controller(helper).getServings(), 0, "one fire is slower"));

        // A partial batch: two sets.
        helper.succeedWhen(() -> helper.assertValueEqual(controller(helper).getServings(),
                8, "a partial batch: 2 sets, 8 servings"));
    }

    // Breaking apart shares the brew

    private static void breakSharesTheBrew(GameTestHelper helper) {
        // Breaking one block of a joined kettle with a survival server player, so the block drops
        // as it would from play.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        // 32 servings over 8 blocks: 4 per block once split.
        fillBrew(controller, 32);

        // destroyBlock through the player's game mode runs the survival break path, with drops.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);

        // The corner, not the controller: each kettle keeps its own share.
        player.gameMode.destroyBlock(helper.absolutePos(BASE.offset(1, 1, 1)));

        // Checked right after the break, with no delay: the split into single kettles happens at
        // once.
        helper.assertTrue(helper.getBlockState(BASE).getBlock() instanceof BrewKettleBlock,
                "the rest fell apart into single kettles");
        // Seven remaining kettles × 4 = 28 servings.
        helper.assertValueEqual(servingsAround(helper, 2), 28, "seven kettles keep seven shares");

        // The broken one drops its own.
        helper.succeedWhen(() -> helper.assertValueEqual(droppedServings(helper), 4,
                "the broken block drops its share"));
    }

    private static void breakingTheControllerSplits(GameTestHelper helper) {
        // Same as breakSharesTheBrew, but the controller block itself is broken.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        fillBrew(controller, 32);

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);

        // BASE is the controller, so the split has to come from the controller's own break.
        player.gameMode.destroyBlock(helper.absolutePos(BASE));

        // (1,1,1) is checked here because BASE is now gone.
        helper.assertTrue(helper.getBlockState(BASE.offset(1, 1, 1)).getBlock()
                        instanceof BrewKettleBlock,
                "the rest fell apart into single kettles");
        helper.assertValueEqual(servingsAround(helper, 2), 28,
                "seven kettles keep seven shares");

        helper.succeedWhen(() -> helper.assertValueEqual(droppedServings(helper), 4,
                "the controller drops its share"));
    }

    private static void removedControllerKeepsTheBrew(GameTestHelper helper) {
        // The controller is removed with setBlock instead of being broken by a player.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        fillBrew(controller, 32);

        // Replacing the block outright, with no player break and no drop.
        helper.setBlock(BASE, net.minecraft.world.level.block.Blocks.AIR);

        helper.assertTrue(helper.getBlockState(BASE.offset(1, 1, 1)).getBlock()
                        instanceof BrewKettleBlock,
                "the rest fell apart into single kettles");
        // All 32 servings stay among the seven remaining kettles; servingsAround reads BASE as air
        // and adds nothing for it.
        helper.assertValueEqual(servingsAround(helper, 2), 32, "nothing lost");

        helper.succeed();
    }

    private static void copperChangeOnOnePartTurnsAll(GameTestHelper helper) {
        // A waxed variant is swapped onto a single part directly, to check the other parts and the
        // brew react to it.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        fillBrew(controller, 16);

        // Only one part is turned waxed: the rest follow it.
        net.minecraft.core.BlockPos at = BASE.offset(1, 1, 1);
        // Kept so its properties, such as PART, carry over to the replacement block.
        net.minecraft.world.level.block.state.BlockState state = helper.getBlockState(at);

        // singleOf maps the part block to its single-kettle block, waxedOf to the waxed single,
        // and partOf back to the matching part block; withPropertiesOf copies the old state's
        // properties onto it.
        helper.setBlock(at, KettleRegistry.partOf(KettleRegistry.waxedOf(KettleRegistry.singleOf(state.getBlock())))
                .withPropertiesOf(state));

        // The kettle must still be joined after the swap: all eight remain part blocks.
        assertAllParts(helper, 2, true);
        helper.assertValueEqual(controller(helper).getServings(), 16, "the brew stayed");

        helper.succeed();
    }

    private static void removedPartKeepsTheBrew(GameTestHelper helper) {
        // Removing a part with setBlock keeps all of the brew, unlike a player break, which drops
        // the removed block's share.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        fillBrew(controller, 32);

        // Removed some other way than breaking: the rest keeps all of the
        // brew.
        helper.setBlock(BASE.offset(1, 1, 1), net.minecraft.world.level.block.Blocks.AIR);

        // Checked at once: removing the corner splits the rest into single kettles.
        helper.assertTrue(helper.getBlockState(BASE).getBlock() instanceof BrewKettleBlock,
                "the rest fell apart into single kettles");
        helper.assertValueEqual(servingsAround(helper, 2), 32, "nothing lost when a block is removed some other way");

        // A single kettle removed takes its own share.
        helper.setBlock(BASE, net.minecraft.world.level.block.Blocks.AIR);
        // 32 over seven kettles can't be even; the expected 27 means the single kettle at BASE
        // held 5 of the 32, and removing it with setBlock takes those 5 with it.
        helper.assertValueEqual(servingsAround(helper, 2), 27,
                "a single kettle removed takes its own share, as in 1.0");

        helper.succeed();
    }

    // Filling from any block

    private static void servesFromAnyBlock(GameTestHelper helper) {
        // Five servings in a joined kettle, then a glass bottle is used on a block other than the
        // controller.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        fillBrew(controller, 5);

        // Filled from the top corner.
        Player player = playerHolding(helper, new ItemStack(Items.GLASS_BOTTLE));

        // (1,1,1) is the top corner, a part block far from the controller at BASE.
        helper.useBlock(BASE.offset(1, 1, 1), player);

        helper.assertTrue(player.getMainHandItem().is(BaseItems.SWEET_BERRY_JUICE.get()),
                "a bottle filled from the top corner");
        // The bottle's serving comes out of the shared brew: 5 - 1 = 4.
        helper.assertValueEqual(controller(helper).getServings(), 4, "taken from the kettle's brew");

        helper.succeed();
    }

    private static void smallSightGlass(GameTestHelper helper) {
        // Size 1 with 0 lit puts stone under the kettle rather than a campfire.
        fires(helper, 1, 0);

        // One single kettle, no joining.
        place(helper, BASE, false);

        // 33 servings in a kettle the test treats as holding 64.
        fillBrew(helper.getBlockEntity(BASE, BrewKettleBlockEntity.class), 33);

        // The lid stays shut over the brew: the sight glass shows its level.
        helper.succeedWhen(() -> {
            // succeedWhen, since the block state's FILL and OPEN values may update a little after
            // the brew is set.
            helper.assertValueEqual(
                    helper.getBlockState(BASE).getValue(BrewKettleBlock.FILL),
                    3, "the Kettle's sight glass shows 33 of 64");
            helper.assertTrue(!helper.getBlockState(BASE).getValue(BrewKettleBlock.OPEN),
                    "the lid stays shut: the glass shows the brew");
        });
    }

    private static void hopperFeedsAnyBlock(GameTestHelper helper) {
        // The returned controller isn't kept; the check looks it up again each time it is retried.
        bigKettle(helper, KettleShape.BIG, 4);

        // A hopper over the top corner, pointing down.
        net.minecraft.core.BlockPos hopper = BASE.offset(1, 2, 1);

        // The hopper sits one block above the top corner (1,1,1), pointing down into it.
        helper.setBlock(hopper, Blocks.HOPPER.defaultBlockState()
                .setValue(net.minecraft.world.level.block.HopperBlock.FACING, Direction.DOWN));

        // 4 berries in hopper slot 0 and 1 sugar in slot 1: one set of ingredients.
        helper.getBlockEntity(hopper, net.minecraft.world.level.block.entity.HopperBlockEntity.class)
                .setItem(0, new ItemStack(Items.SWEET_BERRIES, 4));
        helper.getBlockEntity(hopper, net.minecraft.world.level.block.entity.HopperBlockEntity.class)
                .setItem(1, new ItemStack(Items.SUGAR, 1));

        // The berries arrive, or have already been brewed.
        helper.succeedWhen(() -> {
            // Counts berries across the six grid slots of the controller, since the hopper fed a
            // part block.
            int berries = 0;
            for (int i = 0; i < 6; i++) {
                if (controller(helper).stackIn(i).is(Items.SWEET_BERRIES)) {
                    berries += controller(helper).stackIn(i).getCount();
                }
            }

            // Either outcome shows the items reached the kettle: the berries are in the grid, or
            // brewing has already used them and made servings.
            helper.assertTrue(berries == 4 || controller(helper).getServings() > 0,
                    "a hopper on a top corner feeds the kettle");
        });
    }

    // Waxing and scraping

    private static void waxesAndScrapesAsOne(GameTestHelper helper) {
        // Waxing and scraping a single part must change all eight blocks.
        bigKettle(helper, KettleShape.BIG, 4);

        // One honeycomb, used once on the part at (1,1,0).
        Player player = playerHolding(helper, new ItemStack(Items.HONEYCOMB));

        // One honeycomb on one block.
        helper.useBlock(BASE.offset(1, 1, 0), player);

        // A waxed part isn't a WeatheringBrewKettlePartBlock, so the check is that none of the
        // eight still is one.
        for (int y = 0; y < 2; y++) {
            for (int z = 0; z < 2; z++) {
                for (int x = 0; x < 2; x++) {
                    helper.assertTrue(!(helper.getBlockState(BASE.offset(x, y, z)).getBlock()
                            instanceof WeatheringBrewKettlePartBlock),
                            "every block waxed by one honeycomb");
                }
            }
        }

        Player axe = playerHolding(helper, new ItemStack(Items.IRON_AXE));

        // The axe is used on a different part, (0,1,1), so the scrape too has to reach the whole
        // kettle.
        helper.useBlock(BASE.offset(0, 1, 1), axe);

        for (int y = 0; y < 2; y++) {
            for (int z = 0; z < 2; z++) {
                for (int x = 0; x < 2; x++) {
                    // After the scrape each block is back to a weathering part.
                    helper.assertTrue(helper.getBlockState(BASE.offset(x, y, z)).getBlock()
                            instanceof WeatheringBrewKettlePartBlock,
                            "every block unwaxed by one scrape");
                }
            }
        }

        // Waxing and scraping must not break the join.
        helper.assertValueEqual(controller(helper).shape(), KettleShape.BIG,
                "still one kettle");

        helper.succeed();
    }

    private static void weathersAsOne(GameTestHelper helper) {
        // Random ticks on the controller must weather the whole kettle in one step.
        bigKettle(helper, KettleShape.BIG, 4);

        // Random-ticks BASE until its block stops being the unaffected part, capped at 2000 ticks
        // so the loop ends even if it never weathers; if it doesn't change, the assertions below
        // fail.
        for (int i = 0; i < 20 * 100 && helper.getBlockState(BASE).getBlock()
                == KettleRegistry.PARTS.get(
                net.minecraft.world.level.block.WeatheringCopper.WeatherState.UNAFFECTED).get(); i++) {
            helper.randomTick(BASE);
        }

        // The part block for the next weathering stage, which all eight must now be.
        net.minecraft.world.level.block.Block exposed =
                KettleRegistry.PARTS.get(
                        net.minecraft.world.level.block.WeatheringCopper.WeatherState.EXPOSED).get();

        // Every part must have moved to the exposed stage together, not just the ticked
        // controller.
        for (int y = 0; y < 2; y++) {
            for (int z = 0; z < 2; z++) {
                for (int x = 0; x < 2; x++) {
                    helper.assertValueEqual(
                            helper.getBlockState(BASE.offset(x, y, z)).getBlock(),
                            exposed, "every block weathered together");
                }
            }
        }

        // Only the controller takes the random ticks.
        helper.assertTrue(!helper.getBlockState(BASE.east()).isRandomlyTicking(),
                "only the controller takes random ticks");

        helper.succeed();
    }

    // Capacity, sight glass and save round trip

    private static void sightGlassAndCapacity(GameTestHelper helper) {
        // Zero lit fires: stone under the kettle.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 0);

        // 256 of the 512 servings: half full.
        fillBrew(controller, 256);

        helper.succeedWhen(() -> {
            // gauge() returns an absolute position, so the state is read straight from the level
            // rather than through the helper.
            net.minecraft.core.BlockPos gauge =
                    KettleMultiblock.kettleAt(helper.getLevel(), helper.absolutePos(BASE)).gauge();

            // 256 of 512 is half, which the test expects to show as LEVEL 2.
            helper.assertValueEqual(
                    helper.getLevel().getBlockState(gauge).getValue(BrewKettlePartBlock.LEVEL),
                    2, "half full shows half the glass");

            // Any brew shows, full shows all.
            helper.assertValueEqual(BrewKettleBlockEntity.gaugeLevel(1, 512), 1,
                    "any brew shows in the glass");
            // gaugeLevel(servings, capacity): one serving already shows level 1, and 512 of 512
            // shows level 4.
            helper.assertValueEqual(BrewKettleBlockEntity.gaugeLevel(512, 512), 4,
                    "a full kettle fills the glass");
        });
    }

    private static void savesMoreThanAStack(GameTestHelper helper) {
        // Unlit Big Kettle, so the brew isn't changed by brewing during the test.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 0);

        fillBrew(controller, 64);

        // Four passes of growing the brew by 64 and writing it back to slot 6: 64 + 4 × 64 = 320
        // servings. setStack puts the grown stack back whether or not getBrew hands out a copy.
        for (int i = 0; i < 4; i++) {
            ItemStack grow = controller.getBrew();
            grow.grow(64);
            controller.setStack(6, grow);
        }

        // 5 × 64 = 320, more than one item stack normally holds.
        helper.assertValueEqual(controller.getServings(), 5 * 64, "a Big Kettle holds 320");

        // More than a stack of servings goes through saving and loading.
        net.minecraft.nbt.CompoundTag tag =
                controller.saveWithFullMetadata(helper.getLevel().registryAccess());

        // Clearing first means the checks below can only see what was loaded from the tag.
        controller.clearContent();
        // Loads the saved tag back through the value-input API; ProblemReporter.DISCARDING drops
        // any problems reported while reading.
        controller.loadWithComponents(
                net.minecraft.world.level.storage.TagValueInput.create(
                        net.minecraft.util.ProblemReporter.DISCARDING,
                        helper.getLevel().registryAccess(), tag));

        // The count survives the save and load, along with the bucket form checked next.
        helper.assertValueEqual(controller.getServings(), 5 * 64,
                "320 servings after saving and loading");
        helper.assertTrue(controller.getBucketForm().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()),
                "bucket form after loading");

        helper.succeed();
    }

    // Chimneys grow with the kettle

    private static void chimneyGrowsWithCopper(GameTestHelper helper) {
        // A single kettle on one lit fire, clicked with copper ingots to grow a chimney.
        fires(helper, 1, 1);
        place(helper, BASE, false);

        // 12 ingots: enough for the eight-piece limit with four to spare.
        Player player = playerHolding(helper, new ItemStack(Items.COPPER_INGOT, 12));

        // Each click adds one piece and takes one ingot.
        for (int i = 0; i < 3; i++) {
            helper.useBlock(BASE, player);
        }

        // EXTENDED on the kettle marks that chimney pieces stand on it.
        helper.assertTrue(helper.getBlockState(BASE).getValue(BrewKettleBlock.EXTENDED),
                "the kettle's chimney is extended");

        // Pieces stand at 1, 2 and 3 blocks above the kettle.
        for (int i = 1; i <= 3; i++) {
            BlockState piece = helper.getBlockState(BASE.above(i));

            helper.assertTrue(piece.getBlock() instanceof KettleChimneyBlock, "a chimney piece at " + i);
            // TOP is true on the highest piece and false on each one under it.
            helper.assertValueEqual(piece.getValue(KettleChimneyBlock.TOP), i == 3,
                    "only the top piece has the cap");
        }

        // 12 - 3 = 9 ingots left.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 9, "three ingots used");

        // Nine more clicks: the chimney stops at eight pieces.
        for (int i = 0; i < 9; i++) {
            helper.useBlock(BASE, player);
        }

        // Three plus nine more clicks is twelve, but the chimney stops at eight pieces,
        // BASE.above(1) to BASE.above(8).
        helper.assertTrue(helper.getBlockState(BASE.above(8)).getBlock() instanceof KettleChimneyBlock,
                "eight pieces high");
        helper.assertTrue(helper.getBlockState(BASE.above(9)).isAir(), "never more than eight");
        // Eight pieces cost 8 ingots, so 12 - 8 = 4 remain; the clicks after the eighth piece take
        // nothing.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 4, "the ninth ingot isn't taken");

        // An empty-handed, sneaking player, the interaction that would otherwise change the
        // kettle's support.
        Player sneaking = playerHolding(helper, ItemStack.EMPTY);
        sneaking.setShiftKeyDown(true);

        // Sneak-clicking the extended kettle must not switch its support to HANDLE.
        helper.useBlock(BASE, sneaking);

        helper.assertTrue(helper.getBlockState(BASE).getValue(BrewKettleBlock.SUPPORT) != KettleSupport.HANDLE,
                "an extended kettle doesn't hang");

        helper.succeed();
    }

    private static void chimneyFallsAndDropsIngots(GameTestHelper helper) {
        // One lit fire and a single kettle.
        fires(helper, 1, 1);
        place(helper, BASE, false);

        // Four ingots and four clicks: pieces at 1 to 4 above the kettle.
        Player player = playerHolding(helper, new ItemStack(Items.COPPER_INGOT, 4));

        // Each click adds the next piece on top.
        for (int i = 0; i < 4; i++) {
            helper.useBlock(BASE, player);
        }

        // Break the second piece: the ones above it fall.
        helper.getLevel().destroyBlock(helper.absolutePos(BASE.above(2)), true);

        // succeedWhen, since the pieces above the broken one fall and drop over the next ticks.
        helper.succeedWhen(() -> {
            helper.assertTrue(
                    helper.getBlockState(BASE.above(3)).isAir()
                            && helper.getBlockState(BASE.above(4)).isAir(),
                    "the pieces above fell");
            helper.assertTrue(helper.getBlockState(BASE.above(1)).getValue(KettleChimneyBlock.TOP),
                    "the piece below is the new top");
            // One ingot from the broken piece and one each from the two that fell: 3.
            helper.assertValueEqual(dropped(helper, Items.COPPER_INGOT), 3, "three ingots back");
            helper.assertTrue(helper.getBlockState(BASE).getValue(BrewKettleBlock.EXTENDED),
                    "still extended by one piece");
        });
    }

    private static void chimneyWeathersWithKettle(GameTestHelper helper) {
        // Single kettle on one lit fire with a two-piece chimney.
        fires(helper, 1, 1);
        place(helper, BASE, false);

        // Two ingots, used by the two clicks below.
        Player player = playerHolding(helper, new ItemStack(Items.COPPER_INGOT, 2));

        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        // The honeycomb is used on the kettle, not on a chimney piece.
        helper.useBlock(BASE, playerHolding(helper, new ItemStack(Items.HONEYCOMB)));

        helper.assertValueEqual(helper.getBlockState(BASE).getBlock(),
                KettleRegistry.WAXED_KETTLES.get(WeatheringCopper.WeatherState.UNAFFECTED).get(),
                "the kettle is waxed");
        // The top piece, two blocks up, is waxed along with the kettle.
        helper.assertValueEqual(helper.getBlockState(BASE.above(2)).getBlock(),
                KettleRegistry.WAXED_CHIMNEYS.get(WeatheringCopper.WeatherState.UNAFFECTED).get(),
                "its chimney too");

        helper.succeed();
    }

    private static void chimneyOnBigKettle(GameTestHelper helper) {
        // A joined Big Kettle whose chimney is grown from a bottom block.
        bigKettle(helper, KettleShape.BIG, 4);

        Player player = playerHolding(helper, new ItemStack(Items.COPPER_INGOT, 2));

        // The click is on (1,0,1), a bottom part that isn't the controller.
        helper.useBlock(BASE.offset(1, 0, 1), player);

        // chimney() is an absolute position, so blocks above it are read from the level directly.
        BlockPos chimney = KettleMultiblock.kettleAt(helper.getLevel(), helper.absolutePos(BASE)).chimney();
        BlockState piece = helper.getLevel().getBlockState(chimney.above());

        helper.assertTrue(piece.getBlock() instanceof KettleChimneyBlock,
                "a piece on the Big Kettle's chimney");
        // SIZE 2 matches the 2×2×2 kettle, where a single kettle's piece has size 1.
        helper.assertValueEqual(piece.getValue(KettleChimneyBlock.SIZE), 2,
                "sized for the Big Kettle");

        // Taking a block of the kettle takes the chimney with it.
        helper.setBlock(BASE.offset(1, 1, 1), Blocks.AIR);

        helper.succeedWhen(() -> {
            helper.assertTrue(helper.getLevel().getBlockState(chimney.above()).isAir(),
                    "the chimney fell with the kettle");
            // One click, so one piece and one ingot back.
            helper.assertValueEqual(dropped(helper, Items.COPPER_INGOT), 1, "its ingot back");
        });
    }

    /**
     * A survival server player in the level with four ingots; the ingots left in hand after a test
     * show how many pieces were placed.
     */
    private static ServerPlayer survivorWithIngots(GameTestHelper helper) {
        // A survival player in the level, holding four ingots.
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COPPER_INGOT, 4));
        return player;
    }

    /**
     * Lays a 3×3 layer of the given block centred over BASE's column, y blocks above BASE.
     */
    private static void roof(GameTestHelper helper, int y, net.minecraft.world.level.block.state.BlockState roof) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                helper.setBlock(BASE.offset(x, y, z), roof);
            }
        }
    }

    /**
     * A stair state with the given facing; upsideDown picks the TOP half, otherwise the BOTTOM
     * half.
     */
    private static net.minecraft.world.level.block.state.BlockState stairs(
            net.minecraft.world.level.block.Block block, Direction facing, boolean upsideDown) {
        return block.defaultBlockState()
                .setValue(net.minecraft.world.level.block.StairBlock.FACING, facing)
                .setValue(net.minecraft.world.level.block.StairBlock.HALF,
                        upsideDown ? net.minecraft.world.level.block.state.properties.Half.TOP
                                : net.minecraft.world.level.block.state.properties.Half.BOTTOM);
    }

    /**
     * Asserts pos holds a chimney piece with the given THROUGH count and TOP flag and no flashing
     * plate; `what` names the spot in failure messages.
     */
    private static void assertPiece(GameTestHelper helper, net.minecraft.core.BlockPos pos,
            int through, boolean top, String what) {
        net.minecraft.world.level.block.state.BlockState piece = helper.getBlockState(pos);

        helper.assertTrue(piece.getBlock() instanceof KettleChimneyBlock,
                "a chimney piece " + what);
        // THROUGH is the number of roof blocks this piece's pipe passes through below it.
        helper.assertValueEqual(piece.getValue(KettleChimneyBlock.THROUGH), through,
                "roof blocks its pipe goes through, " + what);
        helper.assertValueEqual(piece.getValue(KettleChimneyBlock.TOP), top,
                "the cap, " + what);
        helper.assertTrue(!piece.getValue(KettleChimneyBlock.FLASHING),
                "no flashing plate " + what);
    }

    /**
     * A plank roof three blocks above the kettle, with two free blocks under it.
     */
    private static void chimneyGoesThroughRoof(GameTestHelper helper) {
        fires(helper, 1, 1);
        place(helper, BASE, false);

        // Roof layer at BASE + 3.
        roof(helper, 3, Blocks.OAK_PLANKS.defaultBlockState());

        ServerPlayer player = survivorWithIngots(helper);

        // Four clicks: pieces at 1 and 2 under the roof, then at 4 and 5 over it, skipping the
        // roof block at 3.
        for (int i = 0; i < 4; i++) {
            helper.useBlock(BASE, player);
        }

        helper.assertTrue(helper.getBlockState(BASE.above(3)).is(Blocks.OAK_PLANKS),
                "the roof stays whole");
        // The piece just under the roof doesn't go through anything itself.
        assertPiece(helper, BASE.above(2), 0, false, "under the roof");
        helper.assertTrue(!helper.getBlockState(BASE.above(2)).getValue(KettleChimneyBlock.RISING),
                "a one-block roof is drawn by the piece above");
        // The piece sitting on the roof records the one roof block it passes.
        assertPiece(helper, BASE.above(4), 1, false, "on the roof");
        assertPiece(helper, BASE.above(5), 0, true, "on top");
        // Four ingots for four pieces; the roof block itself costs nothing.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 0, "four ingots, four pieces");
        // extension counts placed pieces, not the roof block between them: 4.
        helper.assertValueEqual(KettleMultiblock.kettleAt(helper.getLevel(), helper.absolutePos(BASE))
                .extension(helper.getLevel()), 4, "four pieces counted");

        // No plank drops, since the roof block is left in place.
        helper.succeedWhen(() -> helper.assertValueEqual(
                dropped(helper, Items.OAK_PLANKS), 0, "nothing broken, nothing dropped"));
    }

    private static void chimneyThroughStairRoof(GameTestHelper helper) {
        // No fires: the kettle stands on the room floor.
        place(helper, BASE, false);

        // A layer of upright stairs directly over the first free block.
        roof(helper, 2, stairs(
                net.minecraft.world.level.block.Blocks.SPRUCE_STAIRS, Direction.NORTH, false));

        ServerPlayer player = survivorWithIngots(helper);

        // Two clicks: one piece under the stairs, one over them.
        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        helper.assertTrue(helper.getBlockState(BASE.above(2)).is(Blocks.SPRUCE_STAIRS),
                "the stair stays");
        // The first piece is at 1, just under the stair layer at 2.
        assertPiece(helper, BASE.above(1), 0, false, "under the stairs");
        // The second skips the stairs at 2 and lands at 3, through 1 block, with the cap.
        assertPiece(helper, BASE.above(3), 1, true, "over the stairs");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 2, "two ingots used");

        helper.succeed();
    }

    private static void chimneyThroughTwoBlockRoof(GameTestHelper helper) {
        // Two roof layers: upside-down stairs at 2 and upright stairs at 3.
        place(helper, BASE, false);

        // Lower layer: upside-down stairs.
        roof(helper, 2, stairs(
                net.minecraft.world.level.block.Blocks.DARK_OAK_STAIRS, Direction.SOUTH, true));
        // Upper layer: upright stairs facing the other way.
        roof(helper, 3, stairs(
                net.minecraft.world.level.block.Blocks.SPRUCE_STAIRS, Direction.NORTH, false));

        ServerPlayer player = survivorWithIngots(helper);

        // One piece under the roof, one on it, and the cap on top.
        helper.useBlock(BASE, player);
        // The second click goes through both layers to BASE + 4.
        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        helper.assertTrue(
                helper.getBlockState(BASE.above(2)).is(Blocks.DARK_OAK_STAIRS)
                        && helper.getBlockState(BASE.above(3)).is(Blocks.SPRUCE_STAIRS),
                "both roof layers stay");
        assertPiece(helper, BASE.above(1), 0, false, "under the roof");
        // With a two-block roof, the piece under it has RISING set, unlike the one-block case in
        // chimneyGoesThroughRoof.
        helper.assertTrue(helper.getBlockState(BASE.above(1))
                        .getValue(KettleChimneyBlock.RISING),
                "the piece under the roof draws the pipe into the lining");
        // The piece on the roof records both roof blocks it passes.
        assertPiece(helper, BASE.above(4), 2, false, "on the roof");
        assertPiece(helper, BASE.above(5), 0, true, "on top");

        helper.succeed();
    }

    /**
     * A column of three stone bricks above the first free block, too thick to pass through.
     */
    private static void chimneyStopsAtThreeRoofBlocks(GameTestHelper helper) {
        place(helper, BASE, false);

        // Stone bricks at BASE + 2, + 3 and + 4.
        for (int y = 2; y <= 4; y++) {
            helper.setBlock(BASE.above(y), Blocks.STONE_BRICKS);
        }

        ServerPlayer player = survivorWithIngots(helper);

        // Three roof blocks are too thick: only the piece under them is
        // placed.
        for (int i = 0; i < 4; i++) {
            helper.useBlock(BASE, player);
        }

        // The lone piece under the bricks gets the cap.
        assertPiece(helper, BASE.above(1), 0, true, "under the thick roof");
        helper.assertTrue(helper.getBlockState(BASE.above(5)).isAir(),
                "nothing over it");
        // Four clicks but only one ingot taken: clicks that place nothing cost nothing.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 3,
                "only one ingot used");

        helper.succeed();
    }

    /**
     * A chest two blocks above the kettle.
     */
    private static void chimneyStopsAtChest(GameTestHelper helper) {
        place(helper, BASE, false);

        // A chest over the kettle is no roof: the chimney stays under it.
        helper.setBlock(BASE.above(2), Blocks.CHEST);

        // Four clicks are tried, of which only the first places anything.
        ServerPlayer player = survivorWithIngots(helper);

        for (int i = 0; i < 4; i++) {
            helper.useBlock(BASE, player);
        }

        // The chest isn't broken or passed.
        helper.assertTrue(helper.getBlockState(BASE.above(2)).is(Blocks.CHEST),
                "the chest stays");
        helper.assertTrue(helper.getBlockState(BASE.above(3)).isAir(),
                "no piece over the chest");
        // 4 - 1 = 3: only the piece under the chest was paid for.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 3,
                "only one ingot used");

        helper.succeed();
    }

    /**
     * A Big Kettle with a layer of stairs right over its chimney block.
     */
    private static void chimneyOnBigKettleThroughStairs(GameTestHelper helper) {
        bigKettle(helper, KettleShape.BIG, 4);

        // Stairs right over the kettle's chimney block.
        KettleMultiblock.Kettle kettle =
                KettleMultiblock.kettleAt(helper.getLevel(), helper.absolutePos(BASE));
        // kettle.chimney() is absolute; converting it to a test-relative position lets the
        // helper's relative-coordinate methods be used below.
        net.minecraft.core.BlockPos chimney = WorldGameTests.relativePos(helper, kettle.chimney());

        // A 3×3 layer of upright stairs one block above the chimney block.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                helper.setBlock(chimney.offset(x, 1, z), stairs(
                        net.minecraft.world.level.block.Blocks.SPRUCE_STAIRS, Direction.NORTH, false));
            }
        }

        ServerPlayer player = survivorWithIngots(helper);

        // One click on a bottom part, (1,0,1).
        helper.useBlock(BASE.offset(1, 0, 1), player);

        helper.assertTrue(helper.getBlockState(chimney.above()).is(Blocks.SPRUCE_STAIRS),
                "the stair over the kettle stays");
        // The piece skips the stairs and stands two above the chimney block, through 1, with the
        // cap.
        assertPiece(helper, chimney.above(2), 1, true, "over the stairs");
        helper.assertValueEqual(helper.getBlockState(chimney.above(2)).getValue(KettleChimneyBlock.SIZE), 2,
                "sized for the Big Kettle");
        // With the pipe going straight into the roof, the chimney block of the kettle is marked
        // EXTENDED.
        helper.assertTrue(helper.getBlockState(chimney).getValue(BrewKettlePartBlock.EXTENDED),
                "the kettle's chimney carries on into the roof");
        // The one piece over the stairs counts as one piece of extension.
        helper.assertValueEqual(kettle.extension(helper.getLevel()), 1, "one piece");

        // Taking the kettle takes the chimney with it.
        helper.setBlock(BASE.offset(1, 1, 1), Blocks.AIR);

        // succeedWhen, since the piece falls and drops after the kettle block is removed.
        helper.succeedWhen(() -> {
            helper.assertTrue(helper.getBlockState(chimney.above(2)).isAir(),
                    "the chimney over the roof fell with the kettle");
            helper.assertValueEqual(dropped(helper, Items.COPPER_INGOT), 1,
                    "its ingot back");
        });
    }

    // Chimneys through roofs

    private static void chimneyOverRoofFallsWithKettle(GameTestHelper helper) {
        // Single kettle with a plank roof directly on it.
        place(helper, BASE, false);

        // A one-block roof right on the kettle.
        roof(helper, 1, Blocks.OAK_PLANKS.defaultBlockState());

        // Two clicks: pieces at 2 (on the roof) and 3.
        ServerPlayer player = survivorWithIngots(helper);

        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        // The first piece already goes through the roof, since the roof is right on the kettle.
        assertPiece(helper, BASE.above(2), 1, false, "on the roof");

        // Without the kettle, the pieces over the roof have nothing to
        // stand on.
        helper.setBlock(BASE, Blocks.AIR);

        // succeedWhen, since the pieces fall over the following ticks.
        helper.succeedWhen(() -> {
            helper.assertTrue(
                    helper.getBlockState(BASE.above(2)).isAir()
                            && helper.getBlockState(BASE.above(3)).isAir(),
                    "the pieces over the roof fell");
            helper.assertTrue(helper.getBlockState(BASE.above()).is(Blocks.OAK_PLANKS),
                    "the roof stays");
            // Two pieces, two ingots back.
            helper.assertValueEqual(dropped(helper, Items.COPPER_INGOT), 2,
                    "both ingots back");
        });
    }

    /**
     * Plank roof one block above the kettle.
     */
    private static void chimneyOverRoofFallsWithPieceBelow(GameTestHelper helper) {
        place(helper, BASE, false);

        // A one-block roof, one block over the kettle.
        roof(helper, 2, Blocks.OAK_PLANKS.defaultBlockState());

        ServerPlayer player = survivorWithIngots(helper);

        // Three clicks: a piece at 1 under the roof, then at 3 and 4 over it.
        for (int i = 0; i < 3; i++) {
            helper.useBlock(BASE, player);
        }

        // The piece on the roof passes one plank.
        assertPiece(helper, BASE.above(3), 1, false, "on the roof");

        // Break the piece under the roof: the pieces over the roof fall.
        helper.getLevel().destroyBlock(helper.absolutePos(BASE.above(1)), true);

        // succeedWhen, since the pieces fall and drop over the following ticks.
        helper.succeedWhen(() -> {
            helper.assertTrue(
                    helper.getBlockState(BASE.above(3)).isAir()
                            && helper.getBlockState(BASE.above(4)).isAir(),
                    "the pieces over the roof fell");
            // The broken piece plus the two that fell: 3 ingots.
            helper.assertValueEqual(dropped(helper, Items.COPPER_INGOT), 3,
                    "three ingots back");
            // With no pieces left on it, the kettle's EXTENDED flag is cleared.
            helper.assertTrue(!helper.getBlockState(BASE)
                            .getValue(BrewKettleBlock.EXTENDED),
                    "the kettle has its own cap again");
        });
    }

    /**
     * Two-layer roof at 2 and 3; then a second kettle under a one-block roof.
     */
    private static void chimneyCapComesBackUnderRoof(GameTestHelper helper) {
        place(helper, BASE, false);

        roof(helper, 2, stairs(
                net.minecraft.world.level.block.Blocks.DARK_OAK_STAIRS, Direction.SOUTH, true));
        roof(helper, 3, stairs(
                net.minecraft.world.level.block.Blocks.SPRUCE_STAIRS, Direction.NORTH, false));

        ServerPlayer player = survivorWithIngots(helper);

        // Two clicks: piece at 1, then straight through both layers to 4.
        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        // The piece on the roof passes 2 roof blocks and has the cap.
        assertPiece(helper, BASE.above(4), 2, true, "on the roof");

        // Breaking the piece on the roof gives the piece under it the cap.
        helper.getLevel().destroyBlock(helper.absolutePos(BASE.above(4)), true);

        // Checked at once, without a delay: the piece under the roof takes over the cap.
        assertPiece(helper, BASE.above(1), 0, true, "under the roof, after");
        helper.assertTrue(!helper.getBlockState(BASE.above(1))
                        .getValue(KettleChimneyBlock.RISING),
                "its pipe no longer goes into the roof");

        // A second kettle right under a one-block roof: breaking the piece
        // on the roof gives the kettle its own cap back.
        net.minecraft.core.BlockPos other = BASE.east(4);
        // Four blocks east, outside the 3×3 roof over BASE.
        place(helper, other, false);
        // A single plank directly on the second kettle.
        helper.setBlock(other.above(), Blocks.OAK_PLANKS);

        // The same player, who has two ingots left.
        helper.useBlock(other, player);
        assertPiece(helper, other.above(2), 1, true, "on the roof over the second kettle");
        helper.assertTrue(helper.getBlockState(other)
                        .getValue(BrewKettleBlock.EXTENDED),
                "the second kettle's chimney carries on into the roof");

        // Breaking the only piece leaves the second kettle with no chimney above.
        helper.getLevel().destroyBlock(helper.absolutePos(other.above(2)), true);

        helper.assertTrue(!helper.getBlockState(other)
                        .getValue(BrewKettleBlock.EXTENDED),
                "the second kettle has its own cap again");

        helper.succeed();
    }

    /**
     * The steam point must be the top of the piece over the roof.
     */
    private static void chimneySteamOverRoof(GameTestHelper helper) {
        place(helper, BASE, false);

        // Plank roof at BASE + 2.
        roof(helper, 2, Blocks.OAK_PLANKS.defaultBlockState());

        ServerPlayer player = survivorWithIngots(helper);

        // Two clicks: pieces at 1 and 3.
        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        // kettleAt takes an absolute position.
        KettleMultiblock.Kettle kettle =
                KettleMultiblock.kettleAt(helper.getLevel(), helper.absolutePos(BASE));

        // The steam comes out of the top of the piece over the roof.
        double expected = helper.absolutePos(BASE.above(3)).getY() + 1.609375;

        // chimneyTop returns a double; it is compared within 1e-6 of the top piece's absolute Y
        // plus the fixed offset above.
        helper.assertTrue(Math.abs(kettle.chimneyTop(helper.getLevel()).y - expected) < 1.0e-6,
                "the steam comes out over the roof");

        helper.succeed();
    }

    /**
     * A chimney through a roof, waxed from the kettle.
     */
    private static void chimneyOverRoofWeathers(GameTestHelper helper) {
        place(helper, BASE, false);

        roof(helper, 2, Blocks.OAK_PLANKS.defaultBlockState());

        ServerPlayer player = survivorWithIngots(helper);

        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        // Waxing the kettle waxes the piece over the roof too, and it still
        // goes through the roof.
        helper.useBlock(BASE, playerHolding(helper, new ItemStack(Items.HONEYCOMB)));

        // The piece over the roof at BASE + 3 is swapped for its waxed block.
        helper.assertValueEqual(helper.getBlockState(BASE.above(3)).getBlock(),
                KettleRegistry.WAXED_CHIMNEYS.get(
                        net.minecraft.world.level.block.WeatheringCopper.WeatherState.UNAFFECTED).get(),
                "the piece over the roof is waxed");
        // Waxing keeps THROUGH, so the piece still records the roof block below it.
        helper.assertValueEqual(helper.getBlockState(BASE.above(3)).getValue(KettleChimneyBlock.THROUGH), 1,
                "and still goes through the roof");

        helper.succeed();
    }

    /**
     * An existing flashed piece standing in the roof is left as it is and can be built on.
     */
    private static void chimneyOldFlashingPieceStays(GameTestHelper helper) {
        place(helper, BASE, false);
        roof(helper, 1, Blocks.OAK_PLANKS.defaultBlockState());

        // EXTENDED is set by hand, since no piece is being placed through the kettle.
        helper.setBlock(BASE, helper.getBlockState(BASE)
                .setValue(BrewKettleBlock.EXTENDED, true));

        // A piece with a flashing plate, as an older save has it, in place
        // of the roof block over the kettle.
        net.minecraft.world.level.block.state.BlockState old;
        // The piece's state is parsed from a block-state string, as it would be read from saved
        // text.
        try {
            old = net.minecraft.commands.arguments.blocks.BlockStateParser
                    .parseForBlock(helper.getLevel().holderLookup(net.minecraft.core.registries.Registries.BLOCK),
                            "vineandbarrel:brew_kettle_chimney[facing=north,size=1,top=true,flashing=true]",
                            false)
                    .blockState();
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            // A parse failure can only be a broken test string; it is rethrown unchecked so the
            // test fails.
            throw new IllegalStateException(e);
        }

        // Replaces the centre roof block directly over the kettle.
        helper.setBlock(BASE.above(), old);

        // Five ticks pass first, so any update that would change or remove the piece has had time
        // to run.
        helper.runAfterDelay(5L, () -> {
            BlockState piece = helper.getBlockState(BASE.above());

            helper.assertTrue(piece.getBlock() instanceof KettleChimneyBlock
                            && piece.getValue(KettleChimneyBlock.FLASHING),
                    "the old piece stays, flashed");
            // The flashed piece doesn't count the roof around it.
            helper.assertValueEqual(piece.getValue(KettleChimneyBlock.THROUGH), 0,
                    "going through nothing");

            // The next piece goes on top of the old one.
            helper.useBlock(BASE, survivorWithIngots(helper));

            // The new piece is placed on the old one with the cap and no flashing of its own.
            assertPiece(helper, BASE.above(2), 0, true, "on the old piece");
            helper.assertTrue(
                    helper.getBlockState(BASE.above()).getValue(KettleChimneyBlock.FLASHING),
                    "the old piece keeps its plate");

            helper.succeed();
        });
    }

    /**
     * A plank roof on the kettle with its centre block taken out.
     */
    private static void chimneyInHoleGetsFlashing(GameTestHelper helper) {
        place(helper, BASE, false);
        roof(helper, 1, Blocks.OAK_PLANKS.defaultBlockState());

        // Take the middle of the roof: a piece placed in the hole gets a
        // flashing plate.
        helper.setBlock(BASE.above(), Blocks.AIR);

        ServerPlayer player = survivorWithIngots(helper);

        // One click places the piece in the hole.
        helper.useBlock(BASE, player);

        BlockState piece = helper.getBlockState(BASE.above());
        // A piece in a roof hole gets FLASHING, and its THROUGH stays 0 since it passes no block.
        helper.assertTrue(piece.getBlock() instanceof KettleChimneyBlock
                        && piece.getValue(KettleChimneyBlock.FLASHING),
                "the piece in the hole, flashed");
        helper.assertValueEqual(piece.getValue(KettleChimneyBlock.THROUGH), 0,
                "going through nothing");

        helper.succeed();
    }

    // Roofs and obstacles

    private static void chimneyStopsAtObsidian(GameTestHelper helper) {
        // Obsidian two blocks above the kettle.
        place(helper, BASE, false);
        helper.setBlock(BASE.above(2), Blocks.OBSIDIAN);

        ServerPlayer player = survivorWithIngots(helper);

        // The second click doesn't pass the obsidian.
        helper.useBlock(BASE, player);
        helper.useBlock(BASE, player);

        helper.assertTrue(helper.getBlockState(BASE.above(2)).is(Blocks.OBSIDIAN),
                "obsidian stays");
        assertPiece(helper, BASE.above(1), 0, true, "under the obsidian");
        helper.assertTrue(helper.getBlockState(BASE.above(3)).isAir(),
                "no piece over the obsidian");
        // Two clicks but one ingot: the blocked click costs nothing.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 3, "only one ingot used");

        helper.succeed();
    }

    /**
     * Bedrock directly above one kettle; a plank roof topped by a barrier above another.
     */
    private static void chimneyStopsAtUnbreakable(GameTestHelper helper) {
        place(helper, BASE, false);
        // Nothing free above the kettle: bedrock at BASE + 1.
        helper.setBlock(BASE.above(), Blocks.BEDROCK);

        ServerPlayer player = survivorWithIngots(helper);

        helper.useBlock(BASE, player);

        helper.assertTrue(helper.getBlockState(BASE.above()).is(Blocks.BEDROCK),
                "bedrock stays");
        helper.assertTrue(helper.getBlockState(BASE.above(2)).isAir(),
                "no piece over the bedrock");
        // No piece was placed, so the kettle isn't marked EXTENDED.
        helper.assertTrue(!helper.getBlockState(BASE).getValue(BrewKettleBlock.EXTENDED),
                "the kettle's chimney isn't extended");

        // A roof with a barrier in it.
        net.minecraft.core.BlockPos other = BASE.offset(4, 0, 0);
        // A second kettle four blocks east, outside the first kettle's column.
        place(helper, other, false);

        // Plank at 1 and barrier at 2: a roof whose upper block is a barrier.
        helper.setBlock(other.above(), Blocks.OAK_PLANKS);
        helper.setBlock(other.above(2), Blocks.BARRIER);

        // The player still has all four ingots, since the bedrock click took none.
        helper.useBlock(other, player);

        helper.assertTrue(helper.getBlockState(other.above(2)).is(Blocks.BARRIER),
                "the barrier stays");
        helper.assertTrue(helper.getBlockState(other.above(3)).isAir(),
                "no piece over a roof with a barrier in it");
        // Still 4: neither click placed a piece.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 4, "no ingot used");

        helper.succeed();
    }

    /**
     * A grape vine on a trellis directly above the kettle stops the chimney.
     */
    private static void chimneyStopsAtVine(GameTestHelper helper) {
        place(helper, BASE, false);

        // The vine is set and the check made two ticks after the kettle is placed.
        helper.runAfterDelay(2L, () -> {
            // A vine on a trellis over the kettle is in the way of the pipe.
            net.minecraft.core.BlockPos above = helper.absolutePos(BASE.above());

            // UPDATE_CLIENTS is passed without the neighbour-update flag; the assertion right
            // after confirms the vine is there before the click.
            helper.getLevel().setBlock(above,
                    VBBlocks.GRAPE_VINE_ON_TRELLIS.get().defaultBlockState(), Block.UPDATE_CLIENTS);

            helper.assertTrue(
                    helper.getBlockState(BASE.above()).is(VBBlocks.GRAPE_VINE_ON_TRELLIS.get()),
                    "a vine on a trellis over the kettle");

            ServerPlayer player = survivorWithIngots(helper);

            // One click with four ingots.
            helper.useBlock(BASE, player);

            helper.assertTrue(
                    helper.getBlockState(BASE.above()).is(VBBlocks.GRAPE_VINE_ON_TRELLIS.get()),
                    "the vine stays");
            helper.assertTrue(helper.getBlockState(BASE.above(2)).isAir(),
                    "no piece over the vine");
            // Still 4: the vine kept the piece from being placed.
            helper.assertValueEqual(player.getMainHandItem().getCount(), 4, "no ingot used");

            helper.succeed();
        });
    }

    /**
     * Three kettles with three different blockers over them; none may get a piece.
     */
    private static void chimneyStopsAtPlantsAndTorches(GameTestHelper helper) {
        // A bush, a rope vine and a torch, each over its own kettle.
        net.minecraft.world.level.block.state.BlockState[] inTheWay = new net.minecraft.world.level.block.state.BlockState[]{
                VBBlocks.GRAPE_BUSH.get().defaultBlockState(),
                VBBlocks.GRAPE_VINE_ON_ROPE.get().defaultBlockState(),
                Blocks.TORCH.defaultBlockState(),
        };

        // Kettles four blocks apart on x, one per blocker.
        for (int i = 0; i < inTheWay.length; i++) {
            place(helper, BASE.offset(4 * i, 0, 0), false);
        }

        // Blockers are set two ticks after the kettles are placed.
        helper.runAfterDelay(2L, () -> {
            ServerPlayer player = survivorWithIngots(helper);

            // Each kettle gets its blocker just before its own click.
            for (int i = 0; i < inTheWay.length; i++) {
                net.minecraft.core.BlockPos kettle = BASE.offset(4 * i, 0, 0);
                net.minecraft.world.level.block.state.BlockState block = inTheWay[i];

                // UPDATE_CLIENTS without neighbour updates, as in chimneyStopsAtVine.
                helper.getLevel().setBlock(helper.absolutePos(kettle.above()), block, Block.UPDATE_CLIENTS);

                helper.useBlock(kettle, player);

                // The block's display name is used in failure messages.
                String what = block.getBlock().getName().getString();

                helper.assertTrue(helper.getBlockState(kettle.above()).is(block.getBlock()),
                        what + " stays");
                helper.assertTrue(helper.getBlockState(kettle.above(2)).isAir(),
                        "no piece over " + what);
            }

            // One player made all three clicks; 4 ingots left means none took one.
            helper.assertValueEqual(player.getMainHandItem().getCount(), 4, "no ingot used");

            helper.succeed();
        });
    }

    /**
     * A bottom-half slab roof right on the kettle.
     */
    private static void chimneyThroughSlabRoof(GameTestHelper helper) {
        place(helper, BASE, false);
        // Default slab state: a one-block slab layer at BASE + 1.
        roof(helper, 1, Blocks.SPRUCE_SLAB.defaultBlockState());

        ServerPlayer player = survivorWithIngots(helper);

        helper.useBlock(BASE, player);

        helper.assertTrue(helper.getBlockState(BASE.above()).is(Blocks.SPRUCE_SLAB),
                "the slab stays");
        // The piece stands on the slab and passes it as one roof block.
        assertPiece(helper, BASE.above(2), 1, true, "on the slab");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 3, "one ingot used");

        helper.succeed();
    }

    /**
     * The test ties roof blocks to a destroy speed of at most 3.5: the deepslate blocks count as
     * roof and a block of iron doesn't. A two-block deepslate roof capped by iron blocks the
     * chimney until the iron is removed.
     */
    private static void chimneyThroughDeepslateRoof(GameTestHelper helper) {
        // Every deepslate roof block is soft enough to be a roof: no harder
        // than 3.5.
        for (net.minecraft.world.level.block.Block roof : new net.minecraft.world.level.block.Block[]{
                Blocks.DEEPSLATE_TILES,
                Blocks.DEEPSLATE_BRICKS,
                Blocks.POLISHED_DEEPSLATE,
                Blocks.COBBLED_DEEPSLATE
        }) {
            // Each of the four deepslate blocks must have a default-state destroy speed of 3.5 or
            // less.
            helper.assertTrue(roof.defaultBlockState().getDestroySpeed(
                            helper.getLevel(), BASE) <= 3.5f,
                    roof + " is a roof");
        }

        // Iron must be above 3.5, so the setup below actually has a non-roof block in it.
        helper.assertTrue(Blocks.IRON_BLOCK.defaultBlockState().getDestroySpeed(
                        helper.getLevel(), BASE) > 3.5f,
                "a block of iron is no roof");

        // Single kettle on the floor.
        place(helper, BASE, false);

        // A two-block deepslate roof.
        roof(helper, 1, Blocks.DEEPSLATE_TILES.defaultBlockState());
        // Tiles at 1 and tile slab at 2 make a two-block roof.
        roof(helper, 2, Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState());

        // Above it: a block of iron, which is no roof.
        roof(helper, 3, Blocks.IRON_BLOCK.defaultBlockState());

        // Four ingots in hand.
        ServerPlayer player = survivorWithIngots(helper);

        // No piece goes under the block of iron.
        helper.useBlock(BASE, player);

        // The click placed nothing and changed no block.
        helper.assertTrue(helper.getBlockState(BASE.above()).is(Blocks.DEEPSLATE_TILES),
                "the tiles stay");
        helper.assertTrue(helper.getBlockState(BASE.above(2)).is(Blocks.DEEPSLATE_TILE_SLAB),
                "the slab stays");
        helper.assertTrue(helper.getBlockState(BASE.above(3)).is(Blocks.IRON_BLOCK),
                "the block of iron stays");
        // Iron above the roof stopped the click, so all four ingots are left.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 4,
                "no piece under a block of iron");

        // Take the iron off, and one more click goes through both deepslate
        // blocks and comes up on top of the roof.
        roof(helper, 3, Blocks.AIR.defaultBlockState());

        // With the iron layer gone, the same click can pass the roof.
        helper.useBlock(BASE, player);

        // The piece lands on top at BASE + 3, through both deepslate blocks, with the cap.
        assertPiece(helper, BASE.above(3), 2, true, "on the deepslate roof");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 3,
                "one ingot used");

        helper.succeed();
    }

    /**
     * A one-click pass through a one-block roof, with no roof block dropped.
     */
    private static void chimneyThroughRoofInOneClick(GameTestHelper helper) {
        place(helper, BASE, false);

        // Plank roof directly on the kettle.
        roof(helper, 1, Blocks.OAK_PLANKS.defaultBlockState());

        ServerPlayer player = survivorWithIngots(helper);

        // One click puts a piece on top of the roof block.
        helper.useBlock(BASE, player);

        helper.assertTrue(helper.getBlockState(BASE.above()).is(Blocks.OAK_PLANKS),
                "the roof block stays");
        // One click reaches past the plank to BASE + 2.
        assertPiece(helper, BASE.above(2), 1, true, "on the roof");
        helper.assertTrue(helper.getBlockState(BASE).getValue(BrewKettleBlock.EXTENDED),
                "the kettle's chimney carries on into the roof");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 3, "one ingot used");

        // succeedWhen, watching over several ticks that no plank item appears.
        helper.succeedWhen(() -> helper.assertValueEqual(
                dropped(helper, Items.OAK_PLANKS), 0, "nothing drops"));
    }

    // Removing fuller kettles

    private static void removedFullKettleNeverOverfills(GameTestHelper helper) {
        // A Big Kettle filled to its full 512 servings, then split with a part removed.
        BrewKettleBlockEntity controller = bigKettle(helper, KettleShape.BIG, 4);

        // 64 servings first, then grown in the loop below.
        fillBrew(controller, 64);

        // Seven passes of +64: 64 + 7 × 64 = 512.
        for (int i = 0; i < 8 - 1; i++) {
            ItemStack grow = controller.getBrew();
            grow.grow(64);
            controller.setStack(6, grow);
        }

        // 8 × 64 = 512, the kettle's full capacity.
        helper.assertValueEqual(controller.getServings(), 8 * 64,
                "a full Big Kettle");

        // The seven kettles left fill up; the 64 left over drop as buckets.
        helper.setBlock(BASE.offset(1, 1, 1), Blocks.AIR);

        // Each of the seven remaining kettles must hold exactly 64.
        for (int y = 0; y < 2; y++) {
            for (int z = 0; z < 2; z++) {
                for (int x = 0; x < 2; x++) {
                    // (1,1,1) was removed, so it has no block entity to check.
                    if (x == 1 && y == 1 && z == 1) {
                        continue;
                    }

                    BrewKettleBlockEntity single =
                            helper.getBlockEntity(
                                    BASE.offset(x, y, z), BrewKettleBlockEntity.class);

                    // 7 × 64 = 448 servings go to the kettles; the other 64 have to leave as
                    // items.
                    helper.assertValueEqual(single.getServings(), 64,
                            "each kettle full, never over");
                }
            }
        }

        // Overflow never eats the servings.
        helper.succeedWhen(() -> helper.assertValueEqual(
                dropped(helper, BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), 8 + 8,
                "the 64 left over drop as buckets"));
    }

    // Growing the chimney from the chimney

    private static void chimneyGrowsFromChimney(GameTestHelper helper) {
        // One lit fire and a single kettle.
        fires(helper, 1, 1);
        // The chimney is started from the kettle and then grown by clicking its own pieces.
        place(helper, BASE, false);

        // One piece from the kettle, then two more from the chimney itself.
        Player player = playerHolding(helper, new ItemStack(Items.COPPER_INGOT, 3));

        // First click on the kettle: piece at BASE + 1.
        helper.useBlock(BASE, player);

        // Clicking a piece adds the next one on the top; the second click depends on the piece at
        // BASE + 2 that this one makes.
        helper.useBlock(BASE.above(1), player);
        helper.useBlock(BASE.above(2), player);

        helper.assertTrue(helper.getBlockState(BASE.above(3)).getBlock()
                        instanceof KettleChimneyBlock,
                "clicking the chimney grows it");
        // Three ingots, three pieces.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 0, "three ingots used");

        helper.succeed();
    }

    // Save compatibility

    private static void savedBy10LoadsUnchanged(GameTestHelper helper) {
        // A kettle as a 1.0 save holds it, written out by hand: its block
        // state and its contents.
        net.minecraft.core.BlockPos at = BASE;

        // A lit campfire under BASE, where the saved kettle goes.
        helper.setBlock(at.below(), Blocks.CAMPFIRE.defaultBlockState()
                .setValue(net.minecraft.world.level.block.CampfireBlock.LIT, true));

        // A CommandSyntaxException from either parser is rethrown below to fail the test.
        try {
            // The block state is parsed from text with no EXTENDED value, so that property takes
            // its default.
            net.minecraft.world.level.block.state.BlockState state =
                    net.minecraft.commands.arguments.blocks.BlockStateParser
                            .parseForBlock(helper.getLevel().holderLookup(net.minecraft.core.registries.Registries.BLOCK),
                                    "vineandbarrel:brew_kettle[facing=north,support=tray,open=false,fill=1,waterlogged=false]",
                                    false)
                            .blockState();

            // The loaded kettle at BASE; UPDATE_ALL sends updates to neighbours and clients.
            helper.getLevel().setBlock(helper.absolutePos(at), state, Block.UPDATE_ALL);
            // A second kettle east of it, with FILL 0 and no loaded contents, to check the two
            // don't join.
            helper.getLevel().setBlock(helper.absolutePos(at.east()), state.setValue(BrewKettleBlock.FILL, 0), Block.UPDATE_ALL);

            // The saved data as text: nine inventory slots, brew progress, bucket form and recipe
            // counts.
            net.minecraft.nbt.CompoundTag tag = net.minecraft.nbt.TagParser.parseCompoundFully(
                    "{id:\"vineandbarrel:brew_kettle\",Inventory:{stacks:[{id:\"minecraft:sweet_berries\",count:3},"
                            + "{},{},{},{},{},"
                            + "{id:\"vineandbarrel:sweet_berry_juice\",count:8},"
                            + "{id:\"minecraft:glass_bottle\",count:2},{}]},"
                            + "BrewTime:50,BrewTimeTotal:200,"
                            + "BucketForm:{id:\"vineandbarrel:sweet_berry_juice_bucket\",count:1},"
                            + "RecipesUsed:{\"vineandbarrel:brewing/sweet_berry_juice\":2}}");

            // Loads the tag into the kettle's own block entity; problems while reading are
            // discarded.
            helper.getBlockEntity(at, BrewKettleBlockEntity.class)
                    .loadWithComponents(net.minecraft.world.level.storage.TagValueInput.create(
                            net.minecraft.util.ProblemReporter.DISCARDING,
                            helper.getLevel().registryAccess(), tag));
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            // Rethrown unchecked so a broken test string fails the test.
            throw new IllegalStateException(e);
        }

        net.minecraft.world.level.block.state.BlockState state = helper.getBlockState(at);
        helper.assertTrue(state.getBlock() instanceof BrewKettleBlock, "still a single kettle");
        // SUPPORT keeps the tray value from the parsed state.
        helper.assertValueEqual(state.getValue(BrewKettleBlock.SUPPORT), KettleSupport.TRAY,
                "on its tray");
        // EXTENDED, absent from the parsed text, reads false.
        helper.assertTrue(!state.getValue(BrewKettleBlock.EXTENDED), "chimney not extended");

        BrewKettleBlockEntity kettle =
                helper.getBlockEntity(at, BrewKettleBlockEntity.class);

        // 8 servings come from slot 6 of the saved inventory.
        helper.assertValueEqual(kettle.getServings(), 8, "servings kept");
        helper.assertTrue(kettle.getBrew().is(BaseItems.SWEET_BERRY_JUICE.get()), "the brew kept");
        helper.assertTrue(kettle.getBucketForm().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()),
                "bucket form kept");
        // Slot 0 keeps its 3 berries and slot 7 its 2 bottles.
        helper.assertValueEqual(kettle.stackIn(0).getCount(), 3, "ingredients kept");
        helper.assertValueEqual(kettle.stackIn(7).getCount(), 2, "waiting bottles kept");
        helper.assertValueEqual(kettle.getBrewTime(), 50, "the batch's progress kept");

        // After loading, the kettle is still a single 1×1 kettle and has not joined its neighbour.
        helper.assertValueEqual(kettle.shape(), KettleShape.SINGLE, "a 1x1");
        // The east neighbour is still a plain kettle, not a part block.
        helper.assertTrue(helper.getBlockState(at.east()).getBlock() instanceof BrewKettleBlock,
                "its neighbour stays single");

        helper.succeed();
    }
}
