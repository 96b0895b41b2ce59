/*
 * Game tests drive the brew kettle end to end: heating, brewing from the six-slot grid, serving
 * into bottles and buckets, per-side hopper and transaction access, comparator and fill-level
 * readings, copper weathering, drops, saving, screens and the recipe book. The static block
 * records each test's name, function and timeout through test(). register() then registers the
 * functions and hands registerTests to the platform, which turns every recorded key into a game
 * test on the SMALL structure in one shared environment. Each test builds its setup with helpers
 * such as placeKettle, loadBatch, kettleWithBrew and fillBrew. It then asserts at once, or waits
 * with runAfterDelay, succeedWhen or a sequence until its timeout.
 */
package telleria.vineandbarrel.gametest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.advancement.VBAdvancementGenerator;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettleItem;
import telleria.vineandbarrel.kettle.BrewKettleMenu;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.kettle.KettleContents;
import telleria.vineandbarrel.kettle.KettleRecipeInput;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.kettle.KettleSupport;
import telleria.vineandbarrel.kettle.KettleTags;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.SlotAccess;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.RemoteSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Game tests for the brew kettle.
 */
public final class KettleGameTests {

    /**
     * Structure every test is placed in. All positions below are relative to it, and the tests
     * keep x and z between 0 and 4.
     */
    private static final Identifier SMALL = VineAndBarrel.id("gametest/empty_5x5");
    /**
     * Holds the test functions under the mod's namespace. Entries added by test() reach the game
     * only when register() calls FUNCTIONS.register().
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");
    /**
     * Keys in the order test() recorded them. registerTests walks this list, so each name recorded
     * here becomes exactly one game test.
     */
    private static final List<ResourceKey<Consumer<GameTestHelper>>> TESTS = new ArrayList<>();
    /**
     * Timeout in ticks for each key. test() fills it together with TESTS, so every key
     * registerTests looks up has an entry.
     */
    private static final Map<ResourceKey<Consumer<GameTestHelper>>, Integer> TIMEOUTS =
            new HashMap<>();
    /**
     * The sweet berry juice brewing recipe's key. It is used to load the recipe and check its
     * values, to check that a right-click awards it, and to feed recipe-book placement.
     */
    private static final ResourceKey<Recipe<?>> SWEET_BERRY_JUICE_RECIPE = ResourceKey.create(
            Registries.RECIPE, VineAndBarrel.id("brewing/sweet_berry_juice"));
    // The heat source sits right below the kettle.
    private static final BlockPos HEAT = new BlockPos(2, 1, 2);
    /**
     * One block above HEAT, so placeKettle(helper, KETTLE, heat) puts the heat source at HEAT,
     * directly under the kettle.
     */
    private static final BlockPos KETTLE = HEAT.above();

    static {
        // Timeouts are in ticks. The juice recipe brews in 200 ticks (recipeAndBook asserts that),
        // so brewing tests get 400 or more and pure state checks get 100.
        test("kettle_brews_on_campfire", 400, KettleGameTests::brewsOnCampfire);
        test("kettle_brews_through_heat_conductor", 400, KettleGameTests::brewsThroughConductor);
        test("kettle_needs_heat", 400, KettleGameTests::needsHeat);
        test("kettle_heat_sources", 100, KettleGameTests::heatSources);
        test("kettle_bucket_takes_four_servings", 100, KettleGameTests::bucketTakesFourServings);
        test("kettle_bottles_take_one_serving_each", 100, KettleGameTests::bottlesTakeOneEach);
        test("kettle_container_slot_fills_output", 100, KettleGameTests::containerSlotFillsOutput);
        // Gets 600 ticks because two batches must brew before the serving and breaking steps run.
        test("kettle_conservation_full_batch", 600, KettleGameTests::conservationFullBatch);
        test("kettle_conservation_random_actions", 400, KettleGameTests::conservationRandomActions);
        // The longest single-batch budget, since items must first move in through two hoppers and
        // the juice must leave through a third.
        test("kettle_hopper_automation", 800, KettleGameTests::hopperAutomation);
        test("kettle_hopper_sides", 100, KettleGameTests::hopperSides);
        test("kettle_container_click", 100, KettleGameTests::containerClick);
        test("kettle_keeps_contents_when_broken", 100, KettleGameTests::keepsContentsWhenBroken);
        test("kettle_save_load_roundtrip", 100, KettleGameTests::saveLoadRoundtrip);
        test("kettle_comparator_output", 100, KettleGameTests::comparatorOutput);
        test("kettle_support_states", 100, KettleGameTests::supportStates);
        test("kettle_lid_opens_with_screen", 100, KettleGameTests::lidOpensWithScreen);
        test("kettle_stale_menu_after_break_cannot_dupe", 100, KettleGameTests::staleMenuCannotDupe);
        test("kettle_weathering_keeps_contents", 100, KettleGameTests::weatheringKeepsContents);
        test("kettle_wax_and_scrape", 100, KettleGameTests::waxAndScrape);
        test("kettle_lightning_cleans_copper", 100, KettleGameTests::lightningCleansCopper);
        test("kettle_recipe_and_book", 100, KettleGameTests::recipeAndBook);
        test("juice_bottle_drinks_like_honey", 100, KettleGameTests::juiceBottleDrinks);
        test("base_bucket_never_places_fluid", 100, KettleGameTests::bucketNeverPlacesFluid);
        test("base_items_and_tags", 100, KettleGameTests::baseItemsAndTags);
        // The crop recipes share brewsCropRecipe. Each list is laid into the grid one item per
        // slot in list order, with the bottle and bucket the finished brew must show.
        test("kettle_brews_grape_juice", 400, h -> brewsCropRecipe(h,
                List.of(VBItems.RED_GRAPES.get(), VBItems.RED_GRAPES.get(), VBItems.RED_GRAPES.get(),
                        VBItems.RED_GRAPES.get(), Items.SUGAR),
                BaseItems.GRAPE_JUICE.get(), BaseItems.GRAPE_JUICE_BUCKET.get()));
        test("kettle_brews_barley_wort", 400, h -> brewsCropRecipe(h,
                List.of(VBItems.BARLEY.get(), VBItems.BARLEY.get(), VBItems.BARLEY.get(),
                        VBItems.HOPS.get()),
                BaseItems.BARLEY_WORT_BOTTLE.get(), BaseItems.BARLEY_WORT_BUCKET.get()));
        test("kettle_brews_wheat_wort", 400, h -> brewsCropRecipe(h,
                List.of(Items.WHEAT, Items.WHEAT, Items.WHEAT, VBItems.HOPS.get()),
                BaseItems.WHEAT_WORT_BOTTLE.get(), BaseItems.WHEAT_WORT_BUCKET.get()));
        test("kettle_brews_white_grape_juice", 400, h -> brewsCropRecipe(h,
                List.of(VBItems.WHITE_GRAPES.get(), VBItems.WHITE_GRAPES.get(), VBItems.WHITE_GRAPES.get(),
                        VBItems.WHITE_GRAPES.get(), Items.SUGAR),
                BaseItems.WHITE_GRAPE_JUICE.get(), BaseItems.WHITE_GRAPE_JUICE_BUCKET.get()));
        test("kettle_brews_apple_juice", 400, h -> brewsCropRecipe(h,
                List.of(Items.APPLE, Items.APPLE, Items.APPLE, Items.APPLE, Items.SUGAR),
                BaseItems.APPLE_JUICE.get(), BaseItems.APPLE_JUICE_BUCKET.get()));
        // Honey must has its own test because its ingredient returns glass bottles, which have to
        // be counted as drops.
        test("kettle_brews_honey_must_and_returns_bottles", 400, KettleGameTests::brewsHoneyMust);
        test("kettle_recipe_book_conserves_items", 100, KettleGameTests::recipeBookConservesItems);
        // Each feed stack goes into its own hopper slot and is copied there, so these lists are
        // never changed by the test.
        test("kettle_hopper_feeds_juice_from_scratch", 600, h -> hopperFeedsFromScratch(h,
                List.of(new ItemStack(Items.SWEET_BERRIES, 4), new ItemStack(Items.SUGAR)),
                BaseItems.SWEET_BERRY_JUICE.get()));
        test("kettle_hopper_feeds_wort_from_scratch", 600, h -> hopperFeedsFromScratch(h,
                List.of(new ItemStack(VBItems.BARLEY.get(), 3), new ItemStack(VBItems.HOPS.get())),
                BaseItems.BARLEY_WORT_BOTTLE.get()));
        test("kettle_pooled_batches", 700, KettleGameTests::pooledBatches);
        test("kettle_pooled_matching_rules", 100, KettleGameTests::pooledMatchingRules);
        test("kettle_refuses_other_base", 400, KettleGameTests::refusesOtherBase);
        // The cap test waits until the brew reaches 64 servings and then idles 260 more ticks, so
        // it needs the larger budget.
        test("kettle_serving_cap", 1000, KettleGameTests::servingCap);
        test("kettle_comparator_caps_at_15", 100, KettleGameTests::comparatorCapsAt15);
        test("kettle_quick_move_conserves", 100, KettleGameTests::quickMoveConserves);
        test("kettle_old_slots_are_buffers", 200, KettleGameTests::oldSlotsAreBuffers);
        test("kettle_right_click_fills", 1000, KettleGameTests::rightClickFills);
        test("kettle_right_click_creative", 100, KettleGameTests::rightClickCreative);
        test("kettle_right_click_passes", 100, KettleGameTests::rightClickPasses);
        test("kettle_right_click_sneaking", 100, KettleGameTests::rightClickSneaking);
        test("kettle_menu_click_paths", 400, KettleGameTests::menuClickPaths);
        test("kettle_screen_knows_a_grid_that_makes_nothing", 100, KettleGameTests::gridMakesNothing);
        test("kettle_fill_level_follows_servings", 200, KettleGameTests::fillLevelFollowsServings);
        test("kettle_lid_opens_when_brew_done", 900, KettleGameTests::lidOpensWhenBrewDone);
        test("kettle_stays_quiet_without_a_batch", 100, KettleGameTests::staysQuietWithoutBatch);
        test("kettle_hides_campfire_smoke", 100, KettleGameTests::hidesCampfireSmoke);
        test("kettle_quiet_slot_change_matches_again", 400, KettleGameTests::quietSlotChangeMatchesAgain);
        test("kettle_stack_grown_in_place_matches_again", 400, KettleGameTests::stackGrownInPlaceMatchesAgain);
    }

    /**
     * Only static members; nothing creates an instance.
     */
    private KettleGameTests() {
    }

    /**
     * Records one test. The registered supplier always returns the same function, and the key is
     * built from the same name under Registries.TEST_FUNCTION. Every call comes from the static
     * initializer, which finishes before register() can run, so FUNCTIONS already holds every
     * entry when it is registered.
     */
    private static void test(String name, int timeout, Consumer<GameTestHelper> function) {
        FUNCTIONS.register(name, () -> function);
        ResourceKey<Consumer<GameTestHelper>> key = ResourceKey.create(
                Registries.TEST_FUNCTION, VineAndBarrel.id(name));
        // TESTS and TIMEOUTS are filled together here, and nowhere else.
        TESTS.add(key);
        TIMEOUTS.put(key, timeout);
    }

    /**
     * Entry point. The functions are registered before the platform is asked for the registrar,
     * because each test instance created in registerTests refers to its function only by key.
     */
    public static void register() {
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(KettleGameTests::registerTests);
    }

    /**
     * Called by the platform with its registrar. One environment named "kettle" is registered once
     * and shared by every test.
     */
    private static void registerTests(GameTestRegistrar event) {
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(VineAndBarrel.id("kettle"));
        for (ResourceKey<Consumer<GameTestHelper>> function : TESTS) {
            // The test takes the same identifier as its function key. Its data is the shared
            // environment, the SMALL structure and the timeout test() stored for that key.
            event.registerTest(function.identifier(), new FunctionGameTestInstance(
                    function, new TestData(environment, SMALL, TIMEOUTS.get(function), 0, true)));
        }
    }

    /**
     * One batch in a kettle on a lit campfire brews 4 servings of sweet berry juice and uses
     * the ingredients up exactly.
     */
    private static void brewsOnCampfire(GameTestHelper helper) {
        // placeKettle puts a lit campfire at HEAT and gives the kettle the support that trayState
        // computes. The support check therefore covers that computation.
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        helper.assertValueEqual(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.SUPPORT),
                KettleSupport.TRAY, "support over a campfire");
        // One batch: one berry in each of slots 0-3 and one sugar in slot 4.
        loadBatch(kettle, 1);
        // isHeated is read right after placement, before any tick has run, so heat must be known
        // without waiting.
        helper.assertTrue(kettle.isHeated(), "A kettle on a lit campfire is heated");

        // Brewing takes 200 ticks: not done after 150.
        helper.runAfterDelay(150, () -> helper.assertTrue(kettle.getBrew().isEmpty(),
                "Brewing takes 200 ticks, not 150"));
        // succeedWhen retries the whole check every tick until it passes or the 400-tick timeout
        // ends, so failures while the brew is still running are expected.
        helper.succeedWhen(() -> {
            helper.assertTrue(kettle.getBrew().is(BaseItems.SWEET_BERRY_JUICE.get()),
                    "Expected Sweet Berry Juice, got " + kettle.getBrew());
            helper.assertValueEqual(kettle.getServings(), 4, "servings from one batch");
            helper.assertTrue(kettle.getBucketForm().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()),
                    "bucket form of the brew");
            // All six grid slots must be empty, including slot 5, which was never filled. The
            // batch must take exactly what was put in.
            for (int i = 0; i < 6; i++) {
                helper.assertTrue(kettle.stackIn(i).isEmpty(), "Ingredient slot " + i
                        + " should be used up");
            }
        });
    }

    /**
     * A slot set quietly through the inventory, without the kettle being told, still gets the
     * grid matched again.
     */
    private static void quietSlotChangeMatchesAgain(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // Four berries and no sugar: the grid is one ingredient short, so brew time must still be
        // zero at tick 40.
        for (int i = 0; i < 4; i++) {
            kettle.setStack(i, new ItemStack(Items.SWEET_BERRIES));
        }
        helper.runAfterDelay(40, () -> {
            helper.assertValueEqual(kettle.getBrewTime(), 0, "brew time without sugar");
            // setQuietly places the sugar in slot 4 without telling the kettle. The check at tick
            // 60 passes only if the kettle notices the change on its own within twenty ticks.
            kettle.getInventory().setQuietly(4, new ItemStack(Items.SUGAR));
        });
        helper.runAfterDelay(60, () -> helper.assertTrue(kettle.getBrewTime() > 0,
                "brewing once the sugar is there"));
        helper.succeedWhen(() -> {
            helper.assertTrue(kettle.getBrew().is(BaseItems.SWEET_BERRY_JUICE.get()),
                    "Expected Sweet Berry Juice, got " + kettle.getBrew());
            helper.assertValueEqual(kettle.getServings(), 4, "servings from one batch");
        });
    }

    /**
     * A berry stack grown in place to the fourth berry has the grid matched again, just as one
     * set through the kettle.
     */
    private static void stackGrownInPlaceMatchesAgain(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // Three berries in one slot plus one sugar is one berry short of the four the recipe
        // needs.
        kettle.setStack(0, new ItemStack(Items.SWEET_BERRIES, 3));
        kettle.setStack(1, new ItemStack(Items.SUGAR));
        helper.runAfterDelay(40, () -> {
            helper.assertValueEqual(kettle.getBrewTime(), 0, "brew time one berry short");
            // grow changes the count of the stack the inventory already holds, so no setter runs.
            // Brew time rising by tick 60 shows the kettle picked up the new count.
            kettle.getInventory().getStack(0).grow(1);
        });
        helper.runAfterDelay(60, () -> helper.assertTrue(kettle.getBrewTime() > 0,
                "brewing once the fourth berry is there"));
        helper.succeedWhen(() -> {
            helper.assertTrue(kettle.getBrew().is(BaseItems.SWEET_BERRY_JUICE.get()),
                    "Expected Sweet Berry Juice, got " + kettle.getBrew());
            helper.assertValueEqual(kettle.getServings(), 4, "servings from one batch");
            helper.assertTrue(kettle.stackIn(0).isEmpty() && kettle.stackIn(1).isEmpty(),
                    "berries and sugar used up");
        });
    }

    /** One batch of a crop recipe brews 4 servings of its base and uses the grid up. */
    private static void brewsCropRecipe(GameTestHelper helper, List<Item> ingredients, Item bottle, Item bucket) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // Item i goes into slot i, one each. The lists here have four or five items, so slot 5,
        // and slot 4 for the worts, stay empty.
        for (int i = 0; i < ingredients.size(); i++) {
            kettle.setStack(i, new ItemStack(ingredients.get(i)));
        }
        helper.succeedWhen(() -> {
            helper.assertTrue(kettle.getBrew().is(bottle), "Expected " + bottle + ", got " + kettle.getBrew());
            helper.assertValueEqual(kettle.getServings(), 4, "servings from one batch");
            helper.assertTrue(kettle.getBucketForm().is(bucket), "bucket form of the brew");
            for (int i = 0; i < 6; i++) {
                helper.assertTrue(kettle.stackIn(i).isEmpty(), "Ingredient slot " + i
                        + " should be used up");
            }
        });
    }

    /** Honey bottles brew honey must, and their glass bottles drop next to the kettle. */
    private static void brewsHoneyMust(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // Three honey bottles in a single slot make one batch of 4 servings.
        kettle.setStack(0, new ItemStack(Items.HONEY_BOTTLE, 3));
        helper.succeedWhen(() -> {
            helper.assertTrue(kettle.getBrew().is(BaseItems.HONEY_MUST_BOTTLE.get()),
                    "Expected honey must, got " + kettle.getBrew());
            helper.assertValueEqual(kettle.getServings(), 4, "servings from one batch");
            helper.assertTrue(kettle.getBucketForm().is(BaseItems.HONEY_MUST_BUCKET.get()),
                    "bucket form of the brew");
            helper.assertTrue(kettle.stackIn(0).isEmpty(), "the honey is used up");
            // Sums glass bottles on item entities within three blocks of the kettle. The check
            // passes only at exactly 3, the glass from the three honey bottles used.
            int bottles = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                            new AABB(helper.absolutePos(KETTLE)).inflate(3)).stream()
                    .filter(entity -> entity.getItem().is(Items.GLASS_BOTTLE))
                    .mapToInt(entity -> entity.getItem().getCount())
                    .sum();
            helper.assertValueEqual(bottles, 3, "glass bottles handed back");
        });
    }

    /**
     * Heat from below passes through a hopper, which conducts it to the kettle on top; the
     * kettle gets no tray there.
     */
    private static void brewsThroughConductor(GameTestHelper helper) {
        // Magma under the hopper is the heat source.
        helper.setBlock(HEAT.below(), Blocks.MAGMA_BLOCK);
        // A hopper at HEAT sits between the magma and the kettle. The asserts require support NONE
        // over the hopper while the kettle still reads as heated.
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE,
                Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH));
        helper.assertValueEqual(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.SUPPORT),
                KettleSupport.NONE, "support over a hopper");
        // Read right after placement. heatSources confirms the hopper carries the
        // KettleTags.HEAT_CONDUCTORS tag that this relies on.
        helper.assertTrue(kettle.isHeated(), "Heat passes through a hopper");

        loadBatch(kettle, 1);
        helper.succeedWhen(() -> helper.assertValueEqual(kettle.getServings(), 4,
                "servings brewed through a hopper"));
    }

    /** Without heat nothing brews: on stone, on an unlit campfire, and over a hopper on
     *  stone. */
    private static void needsHeat(GameTestHelper helper) {
        // Three kettles in a row at y 2, two blocks apart, each with its own block below.
        BlockPos stone = new BlockPos(0, 2, 0);
        BlockPos unlit = new BlockPos(2, 2, 0);
        BlockPos hanging = new BlockPos(4, 2, 0);
        BrewKettleBlockEntity onStone = placeKettle(helper, stone, Blocks.STONE.defaultBlockState());
        BrewKettleBlockEntity onUnlit = placeKettle(helper, unlit,
                Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
        // Stone sits two below the hanging kettle, under the hopper, so the conductor has no heat
        // to pass on.
        helper.setBlock(hanging.below(2), Blocks.STONE);
        BrewKettleBlockEntity overHopper = placeKettle(helper, hanging,
                Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH));
        List<BrewKettleBlockEntity> kettles = List.of(onStone, onUnlit, overHopper);

        // All three get one batch, and all must read as unheated straight after placement.
        for (BrewKettleBlockEntity kettle : kettles) {
            loadBatch(kettle, 1);
            helper.assertFalse(kettle.isHeated(), "Kettle should not be heated");
        }
        // Longer than a brew takes, and nothing moves.
        helper.runAfterDelay(260, () -> {
            for (BrewKettleBlockEntity kettle : kettles) {
                helper.assertTrue(kettle.getBrew().isEmpty(),
                        "Nothing brews without heat, got " + kettle.getBrew());
                // Slots 0 and 4 still hold their single berry and single sugar, so no batch was
                // taken from the grid.
                helper.assertValueEqual(kettle.stackIn(0).getCount(), 1, "berries left");
                helper.assertValueEqual(kettle.stackIn(4).getCount(), 1, "sugar left");
            }
            helper.succeed();
        });
    }

    /** The heat sources, whether each puts the kettle on a tray, and the heat tags. */
    private static void heatSources(GameTestHelper helper) {
        // Each case pairs a heat state with whether trayState must give TRAY over it. Campfires,
        // soul campfires and lava give a tray; magma and a lava cauldron give none.
        record Case(BlockState heat, boolean tray) {}
        List<Case> cases = List.of(
                new Case(litCampfire(), true),
                new Case(Blocks.SOUL_CAMPFIRE.defaultBlockState(), true),
                new Case(Blocks.MAGMA_BLOCK.defaultBlockState(), false),
                new Case(Blocks.LAVA_CAULDRON.defaultBlockState(), false),
                new Case(Blocks.LAVA.defaultBlockState(), true));
        // One kettle per case along x from 0 to 4 at y 2, each over its own heat at y 1. The five
        // cases fill the five columns.
        int x = 0;
        for (Case c : cases) {
            BlockPos pos = new BlockPos(x, 2, 2);
            BrewKettleBlockEntity kettle = placeKettle(helper, pos, c.heat());
            helper.assertTrue(kettle.isHeated(), c.heat() + " should heat the kettle");
            helper.assertValueEqual(helper.getBlockState(pos).getValue(BrewKettleBlock.SUPPORT),
                    c.tray() ? KettleSupport.TRAY : KettleSupport.NONE, "support over " + c.heat());
            x++;
        }
        // Fire is checked by its tags alone, with no kettle placed over it.
        helper.assertTrue(Blocks.FIRE.defaultBlockState().is(KettleTags.HEAT_SOURCES),
                "Fire is a heat source");
        helper.assertTrue(Blocks.FIRE.defaultBlockState().is(KettleTags.TRAY_HEAT_SOURCES),
                "Fire gets the tray");
        helper.assertTrue(Blocks.HOPPER.defaultBlockState().is(KettleTags.HEAT_CONDUCTORS),
                "A hopper conducts heat");
        helper.succeed();
    }

    /** A bucket costs four servings: with fewer left it is refused, and a refused bucket is not
     *  used up. */
    private static void bucketTakesFourServings(GameTestHelper helper) {
        // kettleWithBrew gives 7 finished servings and places no heat, so nothing brews during the
        // test.
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 7);
        ItemStack buckets = new ItemStack(Items.BUCKET, 2);
        // serveInto shrinks the held stack in place and returns the filled item. Here the first
        // bucket takes 4 of 7 servings, leaving 3 servings and 1 empty bucket. No player is
        // passed.
        ItemStack first = kettle.serveInto(buckets, null);
        helper.assertTrue(first.is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()) && first.getCount() == 1,
                "First bucket: " + first);
        helper.assertValueEqual(kettle.getServings(), 3, "servings left after one bucket");
        helper.assertValueEqual(buckets.getCount(), 1, "empty buckets left");

        // With 3 servings left a bucket is refused. The result is empty, no serving is taken, and
        // the held stack keeps its count of 1.
        ItemStack second = kettle.serveInto(buckets, null);
        helper.assertTrue(second.isEmpty(), "A bucket needs 4 servings, got " + second);
        helper.assertValueEqual(kettle.getServings(), 3, "servings after a refused bucket");
        helper.assertValueEqual(buckets.getCount(), 1, "the refused bucket is not used up");
        helper.assertTrue(kettle.getBucketForm().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()),
                "the brew still knows its bucket form");
        helper.succeed();
    }

    /** A bottle takes one serving; an emptied kettle serves nothing, and a bowl takes no
     *  juice. */
    private static void bottlesTakeOneEach(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 4);
        ItemStack bottles = new ItemStack(Items.GLASS_BOTTLE, 6);
        int served = 0;
        // Six tries against four servings. The first four each fill one bottle; the last two
        // return empty and leave their bottles, so 6 - 4 = 2 empty bottles remain.
        for (int i = 0; i < 6; i++) {
            ItemStack juice = kettle.serveInto(bottles, null);
            if (!juice.isEmpty()) {
                helper.assertTrue(juice.is(BaseItems.SWEET_BERRY_JUICE.get()) && juice.getCount() == 1,
                        "Each bottle holds one serving: " + juice);
                served++;
            }
        }
        helper.assertValueEqual(served, 4, "bottles filled from 4 servings");
        helper.assertValueEqual(bottles.getCount(), 2, "empty bottles left");
        helper.assertValueEqual(kettle.getServings(), 0, "servings left");
        helper.assertTrue(kettle.getBucketForm().isEmpty(), "An empty kettle forgets the brew's bucket form");
        // Nothing left to serve, and a bowl is never a container.
        helper.assertTrue(kettle.serveInto(new ItemStack(Items.BUCKET), null).isEmpty(), "Nothing left to serve");
        // A fresh kettle one block east checks the bowl, because the first one is already empty
        // and would refuse anything.
        BrewKettleBlockEntity other = kettleWithBrew(helper, KETTLE.east(), 4);
        helper.assertTrue(other.serveInto(new ItemStack(Items.BOWL), null).isEmpty(),
                "A bowl doesn't take juice");
        helper.assertValueEqual(other.getServings(), 4, "servings after a bowl");
        helper.succeed();
    }

    /** Empty containers waiting in slot 7 are filled from the brew into slot 8. */
    private static void containerSlotFillsOutput(GameTestHelper helper) {
        // Two unheated kettles at x 1 and x 3, so only the container-slot handling runs, with no
        // brewing.
        BrewKettleBlockEntity buckets = kettleWithBrew(helper, new BlockPos(1, 2, 2), 9);
        buckets.setStack(7, new ItemStack(Items.BUCKET, 3));
        BrewKettleBlockEntity bottles = kettleWithBrew(helper, new BlockPos(3, 2, 2), 5);
        bottles.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 8));
        // Buckets: 9 servings and 3 buckets end with one filled bucket in slot 8 and 5 servings
        // left, because a filled bucket stacks to 1 (bucketNeverPlacesFluid checks that). Bottles:
        // 5 servings fill 5 of 8 bottles, leaving 3 empty bottles and no servings.
        helper.succeedWhen(() -> {
            helper.assertTrue(buckets.stackIn(8).is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()),
                    "bucket output");
            helper.assertValueEqual(buckets.stackIn(8).getCount(), 1, "filled buckets in the output");
            helper.assertValueEqual(buckets.getServings(), 5, "servings after one bucket");
            helper.assertValueEqual(buckets.stackIn(7).getCount(), 2, "empty buckets waiting");
            helper.assertValueEqual(bottles.stackIn(8).getCount(), 5, "filled bottles in the output");
            helper.assertValueEqual(bottles.getServings(), 0, "servings after bottling");
            helper.assertValueEqual(bottles.stackIn(7).getCount(), 3, "empty bottles left");
        });
    }

    /**
     * Nothing is lost or made: two batches brew exactly 8 servings, a bucket and bottles take
     * them out, and breaking the kettle drops exactly what is left.
     */
    private static void conservationFullBatch(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // Two of each ingredient per slot make two batches, 2 × 4 = 8 servings.
        loadBatch(kettle, 2);
        // The sequence waits for the 8 servings, then runs the serving and breaking steps once, in
        // order.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(kettle.getServings(), 8,
                        "servings from 8 berries and 2 sugar"))
                .thenExecute(() -> {
                    for (int i = 0; i < 6; i++) {
                        helper.assertTrue(kettle.stackIn(i).isEmpty(),
                                "ingredient slot " + i + " used up exactly");
                    }
                    // A bucket by hand takes four servings.
                    ItemStack bucket = new ItemStack(Items.BUCKET);
                    // By hand, 8 servings minus one bucket's 4 leaves 4, and the single held
                    // bucket is used up.
                    helper.assertTrue(kettle.serveInto(bucket, null)
                            .is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), "bucket filled");
                    helper.assertTrue(bucket.isEmpty(), "the empty bucket was used");
                    helper.assertValueEqual(kettle.getServings(), 4, "servings after the bucket");
                    // Bottles in the container slot drain the rest in one tick.
                    kettle.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 5));
                    // Calls serverTick directly to run exactly one tick now. The asserts then show
                    // that this one tick moves all 4 remaining servings into 4 of the 5 bottles.
                    BrewKettleBlockEntity.serverTick(helper.getLevel(), helper.absolutePos(KETTLE),
                            helper.getBlockState(KETTLE), kettle);
                    helper.assertValueEqual(kettle.stackIn(8).getCount(), 4, "filled bottles");
                    helper.assertValueEqual(kettle.stackIn(7).getCount(), 1, "empty bottles left");
                    helper.assertValueEqual(kettle.getServings(), 0, "servings left");
                    // Put out the heat and break the kettle: everything inside drops.
                    helper.setBlock(HEAT, Blocks.STONE);
                    // Breaks the block with drops on. Every item entity within two blocks must be
                    // juice, glass, or a kettle item; anything else fails the test.
                    helper.getLevel().destroyBlock(helper.absolutePos(KETTLE), true);
                    int juice = 0;
                    int glass = 0;
                    int kettles = 0;
                    for (ItemEntity entity : dropsAround(helper, KETTLE)) {
                        ItemStack stack = entity.getItem();
                        if (stack.is(BaseItems.SWEET_BERRY_JUICE.get())) {
                            juice += stack.getCount();
                        } else if (stack.is(Items.GLASS_BOTTLE)) {
                            glass += stack.getCount();
                        } else if (KettleRegistry.allKettleItems().contains(stack.getItem())) {
                            kettles += stack.getCount();
                            // The kettle item of an emptied kettle must carry empty contents, so
                            // picking it up brings no brew back.
                            helper.assertTrue(BrewKettleItem.contentsOf(stack).isEmpty(),
                                    "An emptied kettle drops without contents");
                        } else {
                            helper.fail("Unexpected drop " + stack);
                        }
                    }
                    helper.assertValueEqual(juice, 4, "juice bottles dropped");
                    helper.assertValueEqual(glass, 1, "glass bottles dropped");
                    // The expected drops are 4 juice, 1 glass bottle and 1 kettle, exactly what
                    // the nine slots and the kettle held.
                    helper.assertValueEqual(kettles, 1, "kettles dropped");
                })
                .thenSucceed();
    }

    /**
     * Random inserts, extracts, aborted transactions, serve attempts and save/load round trips
     * through every side: after each step the kettle holds exactly what was put in minus what
     * was taken out, and breaking it drops exactly what it held.
     */
    private static void conservationRandomActions(GameTestHelper helper) {
        // null asks for access without a side. The other six are the block faces, and each of the
        // seven is equally likely.
        Direction[] sides = {null, Direction.UP, Direction.DOWN, Direction.NORTH,
                Direction.SOUTH, Direction.EAST, Direction.WEST};
        // The pool mixes recipe items, containers and items the kettle may refuse. A refused
        // insert changes nothing, because the ledger adds only what insertAnywhere reports.
        List<Item> pool = List.of(Items.SWEET_BERRIES, Items.SUGAR, Items.GLASS_BOTTLE,
                Items.BUCKET, Items.WHEAT, Items.STONE);
        // The kettle is placed on its own, with no heat source placed under it.
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        BlockPos absolute = helper.absolutePos(KETTLE);
        // Running ledger of how many of each pool item should be inside. Committed inserts add to
        // it and committed extracts subtract from it.
        Map<Item, Integer> expected = new HashMap<>();
        // A fixed seed replays the same 300 steps on every run, so a failure message naming its
        // step can be reproduced.
        Random random = new Random(20_261_106L);
        for (int step = 0; step < 300; step++) {
            Direction side = sides[random.nextInt(sides.length)];
            // A new handler is fetched every step for the side drawn, so each side's rules are
            // applied step by step.
            SlotAccess handler = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, side);
            helper.assertTrue(handler != null, "kettle exposes an item handler on side " + side);
            Item item = pool.get(random.nextInt(pool.size()));
            // Mostly small amounts, sometimes more than a stack.
            int amount = 1 + random.nextInt(random.nextBoolean() ? 3 : 70);
            // Of ten values: 0-3 insert (40%), 4-6 extract (30%), 7 abandoned transaction, 8 serve
            // attempt, 9 save/load, 10% each.
            int action = random.nextInt(10);
            if (action < 4) {
                try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
                    int inserted = insertAnywhere(handler, SlotAccess.of(item), amount, tx);
                    // The count is merged after commit. An insert that is only partly accepted
                    // still leaves the ledger balanced.
                    tx.commit();
                    expected.merge(item, inserted, Integer::sum);
                }
            } else if (action < 7) {
                try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
                    int extracted = extractAnywhere(handler, SlotAccess.of(item), amount, tx);
                    tx.commit();
                    // A committed extract is subtracted, and 0 when the side allowed nothing out.
                    expected.merge(item, -extracted, Integer::sum);
                }
            } else if (action < 8) {
                // Insert and extract, then abandon the transaction: nothing may change.
                try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
                    insertAnywhere(handler, SlotAccess.of(item), amount, tx);
                    // The extract picks a fresh random item, so the abandoned transaction can
                    // touch an item other than the one inserted.
                    extractAnywhere(handler, SlotAccess.of(pool.get(random.nextInt(pool.size()))),
                            amount, tx);
                }
            } else if (action < 9) {
                // Nothing is ever brewed here, so serving gives nothing and takes nothing.
                ItemStack held = new ItemStack(random.nextBoolean() ? Items.GLASS_BOTTLE : Items.BUCKET, 4);
                // The kettle is read fresh from the world each time it is needed, including after
                // the save/load step.
                ItemStack served = kettle(helper, KETTLE).serveInto(held, null);
                helper.assertTrue(served.isEmpty() && held.getCount() == 4,
                        "An unbrewed kettle serves nothing");
            } else {
                // A save/load round trip in place.
                BrewKettleBlockEntity old = kettle(helper, KETTLE);
                // Saves and loads into the same block entity. If anything were lost or duplicated
                // along the way, the ledger check right after would catch it.
                CompoundTag tag = old.saveWithFullMetadata(helper.getLevel().registryAccess());
                old.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                        helper.getLevel().registryAccess(), tag));
            }
            // What the kettle's slots hold against what the steps put in and took out.
            Map<Item, Integer> inside = contents(kettle(helper, KETTLE));
            for (Item poolItem : pool) {
                // A missing map entry and a count of 0 compare as equal, so an item taken out
                // completely still matches.
                helper.assertValueEqual(inside.getOrDefault(poolItem, 0),
                        expected.getOrDefault(poolItem, 0), "step " + step + " " + poolItem);
            }
        }
        // Breaking the block drops exactly what the kettle held.
        Map<Item, Integer> inside = contents(kettle(helper, KETTLE));
        // The block is broken with drops on, right after its contents are read.
        helper.getLevel().destroyBlock(absolute, true);
        Map<Item, Integer> dropped = new HashMap<>();
        for (ItemEntity entity : dropsAround(helper, KETTLE)) {
            dropped.merge(entity.getItem().getItem(), entity.getItem().getCount(), Integer::sum);
        }
        // For each pool item, the dropped count must equal what the slots held just before the
        // block broke.
        for (Item poolItem : pool) {
            helper.assertValueEqual(dropped.getOrDefault(poolItem, 0),
                    inside.getOrDefault(poolItem, 0), "dropped " + poolItem);
        }
        helper.succeed();
    }

    /** Inserts into every slot in turn until the amount is in or the slots run out. */
    private static int insertAnywhere(SlotAccess handler, ItemStack resource, int amount,
                                      SlotAccess.Tx tx) {
        // Asks slots 0 to size-1 in turn for what is still missing, and stops once amount is
        // reached. For example, if slot 0 accepts 64 of 70, slot 1 is asked for 6. The total
        // accepted comes back, and it is 0 when every slot refuses. Any effect belongs to tx,
        // which the caller commits or abandons.
        int done = 0;
        for (int i = 0; i < handler.size() && done < amount; i++) {
            done += handler.insert(i, resource, amount - done, tx);
        }
        return done;
    }

    /**
     * Same walk as insertAnywhere, for extraction. It returns the total removed across slots, and
     * it is 0 when no slot gives up the item.
     */
    private static int extractAnywhere(SlotAccess handler, ItemStack resource, int amount,
                                       SlotAccess.Tx tx) {
        int done = 0;
        for (int i = 0; i < handler.size() && done < amount; i++) {
            done += handler.extract(i, resource, amount - done, tx);
        }
        return done;
    }

    /**
     * Sums counts by item over slots 0-8, the nine slots the tests read through stackIn. Empty
     * stacks are skipped, so an empty kettle gives an empty map.
     */
    private static Map<Item, Integer> contents(BrewKettleBlockEntity kettle) {
        Map<Item, Integer> map = new HashMap<>();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = kettle.stackIn(i);
            if (!stack.isEmpty()) {
                map.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }
        return map;
    }

    /**
     * Vanilla hoppers run the kettle: one above feeds the last ingredients, one at the side
     * pushes empty bottles in, and one below pulls the filled bottles out.
     */
    private static void hopperAutomation(GameTestHelper helper) {
        // The hopper goes at HEAT's position, with the kettle right above it.
        BlockPos below = new BlockPos(2, 2, 2);
        BlockPos kettlePos = below.above();
        // Magma heats the kettle through the hopper below it.
        helper.setBlock(below.below(), Blocks.MAGMA_BLOCK);
        // This hopper faces north, so it pulls from the kettle above and passes its juice to
        // nothing, leaving it for the check.
        helper.setBlock(below,
                Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH));
        helper.setBlock(kettlePos, KettleRegistry.kettle());
        // A hopper above pours into it from the top...
        helper.setBlock(kettlePos.above(),
                Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        // ...and one at the side pushes empty bottles in.
        helper.setBlock(kettlePos.east(),
                Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.WEST));

        BrewKettleBlockEntity kettle = kettle(helper, kettlePos);
        // Three berries go into slots 1-3. The fourth berry and the sugar can only arrive through
        // the top hopper, so the brew depends on that hopper feeding in.
        for (int i = 1; i < 4; i++) {
            kettle.setStack(i, new ItemStack(Items.SWEET_BERRIES));
        }
        HopperBlockEntity top = helper.getBlockEntity(kettlePos.above(), HopperBlockEntity.class);
        top.setItem(0, new ItemStack(Items.SWEET_BERRIES)); // the fourth berry
        top.setItem(1, new ItemStack(Items.SUGAR));          // and the sugar
        HopperBlockEntity side = helper.getBlockEntity(kettlePos.east(), HopperBlockEntity.class);
        // Four bottles match the four servings one batch makes.
        side.setItem(0, new ItemStack(Items.GLASS_BOTTLE, 4));

        helper.succeedWhen(() -> {
            HopperBlockEntity bottom = helper.getBlockEntity(below, HopperBlockEntity.class);
            int juice = 0;
            // Every stack in the bottom hopper must be juice, 4 in total, with the kettle at 0
            // servings. So every serving left through the bottom as a bottle.
            for (int i = 0; i < bottom.getContainerSize(); i++) {
                ItemStack stack = bottom.getItem(i);
                helper.assertTrue(stack.isEmpty() || stack.is(BaseItems.SWEET_BERRY_JUICE.get()),
                        "Only juice is pulled out below, got " + stack);
                juice += stack.getCount();
            }
            helper.assertValueEqual(juice, 4, "bottles of juice pulled out below");
            helper.assertValueEqual(kettle.getServings(), 0, "servings left");
        });
    }

    /** What each side lets in and out: ingredients and containers go in at the top and sides,
     *  only filled bottles come out of the bottom, and the brew itself never leaves. */
    private static void hopperSides(GameTestHelper helper) {
        // Start: 4 finished servings, 3 berries in grid slot 0, and 2 filled bottles in output
        // slot 8.
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 4);
        kettle.setStack(0, new ItemStack(Items.SWEET_BERRIES, 3));
        kettle.setStack(8, new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), 2)); // filled bottles
        BlockPos absolute = helper.absolutePos(KETTLE);

        // One handler each for the top, one side (east), the bottom, and no side at all.
        SlotAccess top = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, Direction.UP);
        SlotAccess side = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, Direction.EAST);
        SlotAccess bottom = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, Direction.DOWN);
        SlotAccess unsided = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, null);
        ItemStack juice = SlotAccess.of(BaseItems.SWEET_BERRY_JUICE.get());

        // The transaction is never committed, so every insert and extract in it is undone when it
        // closes. The checks inside read the pending state, and the servings check after the block
        // runs outside it.
        try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
            // Bottles go in from a side and the top — they wait in the buffer, never in the grid.
            helper.assertValueEqual(insertAnywhere(side, SlotAccess.of(Items.GLASS_BOTTLE), 1, tx), 1,
                    "a bottle into a side");
            helper.assertValueEqual(insertAnywhere(top, SlotAccess.of(Items.GLASS_BOTTLE), 1, tx), 1,
                    "a bottle into the top");
            // getAmount(7) counts both bottles, so the side route and the top route both lead to
            // container slot 7.
            helper.assertValueEqual(kettle.getInventory().getAmount(7), 2, "both bottles wait in the buffer");
            for (int i = 0; i < 6; i++) {
                helper.assertFalse(kettle.getInventory().getStack(i).is(Items.GLASS_BOTTLE),
                        "no bottle in the grid");
            }
            // Sugar feeds the grid through the top.
            helper.assertValueEqual(insertAnywhere(top, SlotAccess.of(Items.SUGAR), 1, tx), 1, "sugar into the top goes to the grid");
            // Nothing else goes in: no ingredients through a side, nothing through the bottom,
            // and no bucket beside waiting bottles.
            helper.assertValueEqual(insertAnywhere(side, SlotAccess.of(Items.SWEET_BERRIES), 1, tx), 0, "berries into a side");
            helper.assertValueEqual(insertAnywhere(side, SlotAccess.of(Items.STONE), 1, tx), 0, "stone into a side");
            helper.assertValueEqual(insertAnywhere(bottom, SlotAccess.of(Items.GLASS_BOTTLE), 1, tx), 0, "a bottle into the bottom");
            helper.assertValueEqual(insertAnywhere(bottom, SlotAccess.of(Items.SUGAR), 1, tx), 0, "sugar into the bottom");
            // Slot 7 already holds two bottles within this transaction, so a bucket is refused
            // even through the unsided handler.
            helper.assertValueEqual(insertAnywhere(unsided, SlotAccess.of(Items.BUCKET), 1, tx), 0,
                    "a bucket can't join waiting bottles");
            helper.assertValueEqual(extractAnywhere(side, juice, 64, tx), 0, "juice out of a side");
            helper.assertValueEqual(extractAnywhere(top, juice, 64, tx), 0, "juice out of the top");
            helper.assertValueEqual(extractAnywhere(top, SlotAccess.of(Items.SWEET_BERRIES), 64, tx), 0, "ingredients out of the top");
            helper.assertValueEqual(extractAnywhere(unsided, SlotAccess.of(Items.SWEET_BERRIES), 64, tx), 0, "ingredients out without a side");
            // Empty bottles stay in the buffer.
            helper.assertValueEqual(extractAnywhere(side, SlotAccess.of(Items.GLASS_BOTTLE), 64, tx), 0,
                    "empty bottles out of a side");
            helper.assertValueEqual(extractAnywhere(bottom, SlotAccess.of(Items.GLASS_BOTTLE), 64, tx), 0,
                    "empty bottles out of the bottom");
            helper.assertValueEqual(extractAnywhere(bottom, SlotAccess.of(Items.SWEET_BERRIES), 64, tx), 0,
                    "ingredients out of the bottom");
            // Only the filled bottles come out of the bottom, never the brew itself.
            helper.assertValueEqual(extractAnywhere(bottom, juice, 64, tx), 2, "the filled bottles out of the bottom (not the brew)");
        }
        helper.assertValueEqual(kettle.getServings(), 4, "the brew itself never leaves through a hopper");
        helper.succeed();
    }

    /** Bottles waiting in slot 7 get filled, and the filled ones in slot 8 leave through a
     *  hopper below. */
    private static void oldSlotsAreBuffers(GameTestHelper helper) {
        // The hopper goes at HEAT's position, directly under the kettle, facing north.
        BlockPos below = new BlockPos(2, 1, 2);
        helper.setBlock(below,
                Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH));
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, below.above(), 4);
        kettle.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 2));
        kettle.setStack(8, new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), 3));
        // Three old juice bottles plus two filled from the brew make 5 in the hopper. Filling two
        // bottles takes 4 - 2 = 2 servings, and slot 7 ends up empty.
        helper.succeedWhen(() -> {
            HopperBlockEntity hopper = helper.getBlockEntity(below, HopperBlockEntity.class);
            int juice = 0;
            for (int i = 0; i < hopper.getContainerSize(); i++) {
                juice += hopper.getItem(i).is(BaseItems.SWEET_BERRY_JUICE.get())
                        ? hopper.getItem(i).getCount() : 0;
            }
            helper.assertValueEqual(juice, 5, "the old output and the two waiting bottles, filled, in the hopper");
            helper.assertValueEqual(kettle.getServings(), 2, "servings left");
            helper.assertTrue(kettle.stackIn(7).isEmpty(), "no bottles waiting");
        });
    }

    /** Using the kettle with a bottle or a bucket fills it from the brew. */
    private static void containerClick(GameTestHelper helper) {
        // Start: 5 servings. The block entity is looked up again later through kettle(helper,
        // KETTLE).
        kettleWithBrew(helper, KETTLE, 5);
        Player player = playerHolding(helper, new ItemStack(Items.GLASS_BOTTLE, 2));
        // One use fills one of the two held bottles: 5 servings become 4, with 1 juice and 1 empty
        // bottle in the inventory.
        helper.useBlock(KETTLE, player);
        helper.assertValueEqual(countInInventory(player, BaseItems.SWEET_BERRY_JUICE.get()), 1, "juice bottles after one bottle click");
        helper.assertValueEqual(countInInventory(player, Items.GLASS_BOTTLE), 1, "empty bottles left");
        helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 4, "servings after a bottle click");

        // A bucket takes the last four servings.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // The bucket takes the last 4 servings, leaving 0, and it ends up as one filled bucket
        // with no empty one left.
        helper.useBlock(KETTLE, player);
        helper.assertValueEqual(countInInventory(player, BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), 1, "juice buckets after a bucket click");
        helper.assertValueEqual(countInInventory(player, Items.BUCKET), 0, "empty buckets left");
        helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 0, "servings after a bucket click");
        // An empty kettle leaves the bucket alone.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // With 0 servings, the bucket must stay in the inventory unchanged.
        helper.useBlock(KETTLE, player);
        helper.assertValueEqual(countInInventory(player, Items.BUCKET), 1,
                "the bucket is kept when there is nothing to take");
        helper.succeed();
    }

    /** Breaking the kettle keeps its brew in the dropped item and drops the ingredients beside
     *  it; placing that item again brings the brew back. */
    private static void keepsContentsWhenBroken(GameTestHelper helper) {
        // 6 servings, plus 3 sugar in grid slot 0 that should drop as loose items.
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 6);
        kettle.setStack(0, new ItemStack(Items.SUGAR, 3));

        helper.getLevel().destroyBlock(helper.absolutePos(KETTLE), true);
        ItemStack kettleItem = ItemStack.EMPTY;
        int sugar = 0;
        // Scans drops within two blocks. copy() keeps the kettle stack apart from the entity's own
        // stack.
        for (ItemEntity entity : dropsAround(helper, KETTLE)) {
            if (entity.getItem().is(KettleRegistry.kettleItem())) {
                kettleItem = entity.getItem().copy();
            }
            if (entity.getItem().is(Items.SUGAR)) {
                sugar += entity.getItem().getCount();
            }
        }
        helper.assertFalse(kettleItem.isEmpty(), "The kettle drops itself");
        helper.assertValueEqual(sugar, 3, "ingredients drop next to it");
        // Reads the kettle contents component from the dropped item: the brew stack, its servings
        // and the bucket form.
        KettleContents contents = BrewKettleItem.contentsOf(kettleItem);
        helper.assertTrue(contents.brew().is(BaseItems.SWEET_BERRY_JUICE.get()),
                "kettle item keeps the brew: " + contents);
        helper.assertValueEqual(contents.servings(), 6, "servings kept in the item");
        helper.assertTrue(contents.bucket().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()),
                "bucket form kept in the item");
        // The item's fill bar must show, so a kettle carrying a brew looks full in the inventory.
        helper.assertTrue(kettleItem.getItem().isBarVisible(kettleItem), "kettle item shows its fill bar");

        // Place it again elsewhere: the same brew comes back.
        BlockPos again = KETTLE.east();
        helper.setBlock(again, KettleRegistry.kettle());
        BrewKettleBlockEntity placed = kettle(helper, again);
        // The item's components are applied directly to the newly placed block entity, the same
        // way kettleWithBrew seeds a brew.
        placed.applyComponentsFromItemStack(kettleItem);
        helper.assertValueEqual(placed.getServings(), 6, "servings after placing it again");
        helper.assertTrue(placed.serveInto(new ItemStack(Items.BUCKET), null)
                .is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), "bucket from a re-placed kettle");
        helper.succeed();
    }

    /** Servings and slots survive a save/load round trip. */
    private static void saveLoadRoundtrip(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 5);
        kettle.setStack(1, new ItemStack(Items.SWEET_BERRIES, 12));
        kettle.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 3));

        // Loaded into a separate kettle one block east, so every check reads the copy and not the
        // original.
        CompoundTag tag = kettle.saveWithFullMetadata(helper.getLevel().registryAccess());
        BlockPos again = KETTLE.east();
        helper.setBlock(again, KettleRegistry.kettle());
        BrewKettleBlockEntity copy = kettle(helper, again);
        // ProblemReporter.DISCARDING ignores reported problems, so a field that fails to load
        // shows up only through the asserts below.
        copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                helper.getLevel().registryAccess(), tag));
        helper.assertValueEqual(copy.getServings(), 5, "servings after load");
        helper.assertTrue(copy.getBucketForm().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()),
                "bucket form after load");
        helper.assertValueEqual(copy.stackIn(1).getCount(), 12, "ingredients after load");
        helper.assertValueEqual(copy.stackIn(7).getCount(), 3, "containers after load");
        helper.succeed();
    }

    /** The comparator reads how full the kettle's nine slots are, and a real comparator sees
     *  it too. */
    private static void comparatorOutput(GameTestHelper helper) {
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        // The comparator sits north of the kettle on a stone base. Facing south, it takes its
        // input from the kettle.
        BlockPos comparator = KETTLE.north();
        helper.setBlock(comparator.below(), Blocks.STONE);
        helper.setBlock(comparator,
                Blocks.COMPARATOR.defaultBlockState().setValue(ComparatorBlock.FACING, Direction.SOUTH));
        BrewKettleBlockEntity kettle = kettle(helper, KETTLE);
        helper.assertValueEqual(signal(helper), 0, "empty kettle");
        kettle.setStack(0, new ItemStack(Items.SWEET_BERRIES, 64));
        // These values fit 1 plus fourteen times the average fullness, rounded down: one full slot
        // of nine gives 1 + 1 = 2, and six give 1 + 9 = 10.
        helper.assertValueEqual(signal(helper), 2, "one full slot of nine");
        for (int i = 1; i < 6; i++) {
            kettle.setStack(i, new ItemStack(Items.SUGAR, 64));
        }
        helper.assertValueEqual(signal(helper), 10, "six full slots of nine");
        // The block's signal is read at once, but the placed comparator updates over ticks, so its
        // output is checked with succeedWhen.
        helper.succeedWhen(() -> {
            ComparatorBlockEntity entity = helper.getBlockEntity(comparator, ComparatorBlockEntity.class);
            helper.assertValueEqual(entity.getOutputSignal(), 10, "a real comparator reads the kettle");
        });
    }

    /** The kettle block's comparator signal, read from the north. */
    private static int signal(GameTestHelper helper) {
        // Reads the kettle block state's signal as seen from the north, where the comparator
        // stands.
        BlockPos absolute = helper.absolutePos(KETTLE);
        return helper.getLevel().getBlockState(absolute)
                .getAnalogOutputSignal(helper.getLevel(), absolute, Direction.NORTH);
    }

    /** The kettle's support: a tray over a campfire, a handle when toggled by sneaking with an
     *  empty hand or when placed under a block, and none once the campfire is gone. */
    private static void supportStates(GameTestHelper helper) {
        // placeAt uses a kettle item against the top face of HEAT, so the kettle lands at KETTLE
        // and picks its support when placed.
        helper.setBlock(HEAT, litCampfire());
        helper.placeAt(playerHolding(helper, new ItemStack(KettleRegistry.kettleItem())),
                new ItemStack(KettleRegistry.kettleItem()), HEAT, Direction.UP);
        BrewKettleBlockEntity kettle = kettle(helper, KETTLE);
        helper.assertValueEqual(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.SUPPORT),
                KettleSupport.TRAY, "tray over a campfire");

        // An empty hand with sneaking on; each use toggles the support between TRAY and HANDLE.
        Player player = playerHolding(helper, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        helper.useBlock(KETTLE, player);
        helper.assertValueEqual(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.SUPPORT),
                KettleSupport.HANDLE, "sneak + empty hand hangs it");
        helper.useBlock(KETTLE, player);
        helper.assertValueEqual(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.SUPPORT),
                KettleSupport.TRAY, "again puts it back on the tray");

        // The support is read right after the campfire is replaced, so the kettle must update it
        // as soon as the block below changes.
        helper.setBlock(HEAT, Blocks.STONE);
        helper.assertValueEqual(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.SUPPORT),
                KettleSupport.NONE, "no tray once the campfire is gone");
        // No brew was ever set, so this checks that toggling left the contents as they were.
        helper.assertTrue(kettle.getBrew().isEmpty(), "toggling never touches the contents");

        // A separate spot at y 3 with planks above it. Placing against the planks' bottom face
        // puts the kettle at y 3, where it must hang.
        BlockPos hanging = new BlockPos(0, 3, 0);
        helper.setBlock(hanging.above(), Blocks.OAK_PLANKS);
        Player placer = playerHolding(helper, new ItemStack(KettleRegistry.kettleItem()));
        helper.placeAt(placer, new ItemStack(KettleRegistry.kettleItem()), hanging.above(), Direction.DOWN);
        helper.assertValueEqual(helper.getBlockState(hanging).getValue(BrewKettleBlock.SUPPORT),
                KettleSupport.HANDLE, "placed under a block it hangs");
        helper.succeed();
    }

    /** The lid lifts while the kettle's screen is open and closes with it. */
    private static void lidOpensWithScreen(GameTestHelper helper) {
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        BrewKettleBlockEntity kettle = kettle(helper, KETTLE);
        // A mock server player stays in the server's player list until removed. The finally block
        // removes it even when an assertion throws.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        try {
            Services.PLATFORM.openMenuForGameTest(player, kettle, kettle.getBlockPos());
            helper.assertTrue(player.containerMenu instanceof BrewKettleMenu, "the kettle screen opens");
            helper.assertTrue(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.OPEN),
                    "the lid lifts while the screen is open");
            // One open screen counts one viewer. Closing it must drop the OPEN state again.
            helper.assertValueEqual(kettle.getOpenCount(), 1, "viewers");
            player.closeContainer();
            helper.assertFalse(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.OPEN),
                    "the lid closes with the screen");
        } finally {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    /** A screen left open on a kettle that was broken and replaced can take nothing: the old
     *  contents drop once, the new kettle starts empty, and the server closes the screen. */
    private static void staleMenuCannotDupe(GameTestHelper helper) {
        // Old contents: 4 servings, 5 sugar, 2 waiting bottles and 3 filled bottles. Each amount
        // is counted again among the drops.
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 4);
        kettle.setStack(0, new ItemStack(Items.SUGAR, 5));
        kettle.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 2));
        kettle.setStack(8, new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), 3));
        BlockPos absolute = helper.absolutePos(KETTLE);
        ServerPlayer viewer = helper.makeMockServerPlayerInLevel();
        try {
            // The viewer stands 1.5 blocks east of the kettle, close enough for the first
            // stillValid check to pass.
            viewer.snapTo(Vec3.atBottomCenterOf(absolute).add(1.5, 0, 0));
            Services.PLATFORM.openMenuForGameTest(viewer, kettle, kettle.getBlockPos());
            helper.assertTrue(viewer.containerMenu instanceof BrewKettleMenu, "the kettle screen opens");
            BrewKettleMenu menu = (BrewKettleMenu) viewer.containerMenu;
            helper.assertTrue(menu.stillValid(viewer), "the screen is valid while its kettle stands");

            // Breaks the block with drops and places a new kettle. kettle and menu still point to
            // the old block entity.
            helper.getLevel().destroyBlock(absolute, true);
            helper.setBlock(KETTLE, KettleRegistry.kettle());
            helper.assertFalse(menu.stillValid(viewer),
                    "the old screen is invalid once its kettle is broken and replaced");
            // Shift-clicking the old grid slot must move nothing, and serving from the removed
            // block entity must give nothing.
            helper.assertTrue(menu.quickMoveStack(viewer, 0).isEmpty(), "shift-click on the old ingredients");
            helper.assertTrue(kettle.serveInto(new ItemStack(Items.BUCKET), viewer).isEmpty(),
                    "the old kettle serves no brew");
            // None of the old items may have reached the viewer through the stale screen.
            helper.assertValueEqual(countInInventory(viewer, Items.SUGAR), 0, "sugar taken through the old screen");
            helper.assertValueEqual(countInInventory(viewer, Items.GLASS_BOTTLE), 0,
                    "bottles taken through the old screen");
            helper.assertValueEqual(countInInventory(viewer, BaseItems.SWEET_BERRY_JUICE.get()), 0,
                    "juice taken through the old screen");
            helper.assertValueEqual(countInInventory(viewer, BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), 0,
                    "brew taken through the old screen");

            int sugar = 0;
            int glass = 0;
            int juice = 0;
            int servings = 0;
            // Tallies the drops. The dropped kettle item's servings are read from its contents
            // component.
            for (ItemEntity entity : dropsAround(helper, KETTLE)) {
                ItemStack stack = entity.getItem();
                if (stack.is(Items.SUGAR)) {
                    sugar += stack.getCount();
                } else if (stack.is(Items.GLASS_BOTTLE)) {
                    glass += stack.getCount();
                } else if (stack.is(BaseItems.SWEET_BERRY_JUICE.get())) {
                    juice += stack.getCount();
                } else if (stack.is(KettleRegistry.kettleItem())) {
                    servings += BrewKettleItem.contentsOf(stack).servings();
                }
            }
            helper.assertValueEqual(sugar, 5, "sugar dropped");
            helper.assertValueEqual(glass, 2, "bottles dropped");
            helper.assertValueEqual(juice, 3, "juice dropped");
            helper.assertValueEqual(servings, 4, "servings kept in the dropped kettle");
            helper.assertTrue(contents(kettle(helper, KETTLE)).isEmpty(), "the new kettle starts empty");

            // One tick of the viewer lets the server check stillValid and close the stale screen.
            viewer.doTick();
            helper.assertFalse(viewer.containerMenu instanceof BrewKettleMenu, "the server closes the stale screen");
        } finally {
            helper.getLevel().getServer().getPlayerList().remove(viewer);
        }
        helper.succeed();
    }

    /** Each weathering stage keeps the block entity, its brew and the facing; oxidized and
     *  waxed kettles don't weather. */
    private static void weatheringKeepsContents(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 4);
        // Facing is set to east first, so the end of the test can show it survives every stage.
        helper.setBlock(KETTLE, helper.getBlockState(KETTLE).setValue(BrewKettleBlock.FACING, Direction.EAST));
        // The stages in enum order. The loop stops one short, because the last stage has no next
        // and is checked on its own.
        WeatheringCopper.WeatherState[] order = WeatheringCopper.WeatherState.values();
        for (int i = 0; i < order.length - 1; i++) {
            BlockState state = helper.getBlockState(KETTLE);
            helper.assertTrue(state.is(KettleRegistry.KETTLES.get(order[i]).get()), "stage " + order[i]);
            helper.assertTrue(state.isRandomlyTicking(), order[i] + " kettle weathers over time");
            // getNext gives the next stage's state, which is set directly instead of waiting for
            // random ticks.
            Optional<BlockState> next = ((WeatheringCopper) state.getBlock()).getNext(state);
            helper.assertTrue(next.isPresent(), order[i] + " has a next stage");
            helper.getLevel().setBlockAndUpdate(helper.absolutePos(KETTLE), next.get());
            // Reference equality: the same object must survive each swap, so the brew is never
            // rebuilt from saved data.
            helper.assertTrue(helper.getBlockEntity(KETTLE, BrewKettleBlockEntity.class) == kettle,
                    "the same block entity stays");
        }
        BlockState oxidized = helper.getBlockState(KETTLE);
        helper.assertTrue(oxidized.is(KettleRegistry.KETTLES.get(WeatheringCopper.WeatherState.OXIDIZED).get()),
                "fully oxidized");
        helper.assertFalse(oxidized.isRandomlyTicking(), "oxidized is the last stage");
        helper.assertValueEqual(oxidized.getValue(BrewKettleBlock.FACING), Direction.EAST,
                "facing kept through weathering");
        helper.assertValueEqual(kettle.getServings(), 4, "brew kept through weathering");
        // Only the waxed exposed kettle is sampled as the case for waxed kettles.
        helper.assertFalse(KettleRegistry.WAXED_KETTLES.get(WeatheringCopper.WeatherState.EXPOSED).get()
                .defaultBlockState().isRandomlyTicking(), "waxed kettles don't weather");
        helper.succeed();
    }

    /** Honeycomb waxes the kettle once; an axe takes the wax off, then scrapes one stage per
     *  use down to fresh copper, keeping the brew, the facing and the block entity. */
    private static void waxAndScrape(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 4);
        // withPropertiesOf copies the current state's properties onto the weathered kettle, and
        // facing is then set to west.
        helper.setBlock(KETTLE, KettleRegistry.KETTLES.get(WeatheringCopper.WeatherState.WEATHERED).get()
                .withPropertiesOf(helper.getBlockState(KETTLE))
                .setValue(BrewKettleBlock.FACING, Direction.WEST));
        // Looked up again after the block swap. The identity check at the end compares against
        // this block entity.
        kettle = kettle(helper, KETTLE);

        Player player = playerHolding(helper, new ItemStack(Items.HONEYCOMB, 2));
        // Two honeycombs: the first use waxes the kettle and takes one, and the second use must
        // take none.
        helper.useBlock(KETTLE, player);
        helper.assertTrue(helper.getBlockState(KETTLE)
                        .is(KettleRegistry.WAXED_KETTLES.get(WeatheringCopper.WeatherState.WEATHERED).get()),
                "honeycomb waxes it");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 1, "one honeycomb used");
        helper.useBlock(KETTLE, player);
        helper.assertValueEqual(player.getMainHandItem().getCount(), 1, "a waxed kettle takes no more wax");

        // Each axe use that changes the block adds 1 damage: wax off, weathered to exposed,
        // exposed to fresh. That makes 3.
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        player.setItemInHand(InteractionHand.MAIN_HAND, axe);
        helper.useBlock(KETTLE, player);
        helper.assertTrue(helper.getBlockState(KETTLE)
                        .is(KettleRegistry.KETTLES.get(WeatheringCopper.WeatherState.WEATHERED).get()),
                "the axe takes the wax off first");
        helper.useBlock(KETTLE, player);
        helper.assertTrue(helper.getBlockState(KETTLE)
                        .is(KettleRegistry.KETTLES.get(WeatheringCopper.WeatherState.EXPOSED).get()),
                "then scrapes one stage");
        helper.useBlock(KETTLE, player);
        helper.assertTrue(helper.getBlockState(KETTLE).is(KettleRegistry.kettle()), "down to fresh copper");
        helper.assertValueEqual(axe.getDamageValue(), 3, "axe damage");
        helper.assertValueEqual(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.FACING),
                Direction.WEST, "facing kept");
        helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 4, "brew kept through waxing and scraping");
        helper.assertTrue(kettle(helper, KETTLE) == kettle, "the same block entity stays");

        // On fresh, unwaxed copper there is nothing to scrape, so the damage stays at 3.
        helper.useBlock(KETTLE, player);
        helper.assertValueEqual(axe.getDamageValue(), 3, "no damage when there is nothing to scrape");
        helper.succeed();
    }

    /** Lightning striking an oxidized kettle cleans it back to fresh copper and keeps the
     *  brew. */
    private static void lightningCleansCopper(GameTestHelper helper) {
        kettleWithBrew(helper, KETTLE, 3);
        // Swaps in the oxidized stage while keeping the kettle's other properties.
        helper.setBlock(KETTLE, KettleRegistry.KETTLES.get(WeatheringCopper.WeatherState.OXIDIZED).get()
                .withPropertiesOf(helper.getBlockState(KETTLE)));
        // create can return null, so the bolt is checked before it is used.
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(helper.getLevel(), EntitySpawnReason.TRIGGERED);
        helper.assertTrue(bolt != null, "lightning bolt");
        // The bolt is set half a block above the kettle's bottom centre.
        Vec3 at = Vec3.atBottomCenterOf(helper.absolutePos(KETTLE)).add(0, 0.5, 0);
        bolt.snapTo(at);
        // A visual-only bolt would not act on blocks, so that is switched off before spawning.
        bolt.setVisualOnly(false);
        helper.getLevel().addFreshEntity(bolt);
        // The bolt acts over ticks, so the result is awaited rather than read at once.
        helper.succeedWhen(() -> {
            helper.assertTrue(helper.getBlockState(KETTLE).is(KettleRegistry.kettle()),
                    "lightning cleans the kettle back to fresh copper, got " + helper.getBlockState(KETTLE));
            helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 3, "brew kept after lightning");
        });
    }

    /** The sweet berry juice recipe loads with its values, and the kettle's recipe book keeps
     *  its own settings through a copy and a save. */
    private static void recipeAndBook(GameTestHelper helper) {
        Optional<RecipeHolder<?>> holder = helper.getLevel().recipeAccess().byKey(SWEET_BERRY_JUICE_RECIPE);
        helper.assertTrue(holder.isPresent(), "the sweet berry juice recipe is loaded");
        helper.assertTrue(holder.get().value() instanceof BrewingRecipe, "it is a brewing recipe");
        BrewingRecipe recipe = (BrewingRecipe) holder.get().value();
        helper.assertValueEqual(recipe.servings(), 4, "servings per batch");
        helper.assertValueEqual(recipe.brewingTime(), 200, "brewing time");
        helper.assertTrue(recipe.bucket().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), "bucket form");
        helper.assertTrue(recipe.recipeBookCategory() == KettleRegistry.BREWING_JUICES.get(), "recipe book tab: juices");
        // The recipe book must be able to place the recipe into the grid.
        helper.assertFalse(recipe.placementInfo().isImpossibleToPlace(), "the recipe book can place it");

        RecipeBookType type = Services.PLATFORM.brewingRecipeBookType();
        // Compares the enum constant's name that the platform returns for the kettle's book.
        helper.assertValueEqual(type.name(), "VINEANDBARREL_BREWING", "the kettle's recipe book type");
        RecipeBookSettings settings = new RecipeBookSettings();
        settings.setOpen(type, true);
        settings.setFiltering(type, true);
        helper.assertTrue(settings.isOpen(type) && settings.isFiltering(type), "the kettle book keeps its settings");
        // The furnace book's flags stay off, so the kettle's type keeps its own separate settings.
        helper.assertFalse(settings.isOpen(RecipeBookType.FURNACE) || settings.isFiltering(RecipeBookType.FURNACE),
                "apart from the furnace book's");
        RecipeBookSettings copy = settings.copy();
        helper.assertTrue(copy.isOpen(type) && copy.isFiltering(type), "a copy keeps the kettle book's settings");
        // Encodes to NBT and parses it back with the settings codec. getOrThrow fails the test on
        // any codec error.
        RecipeBookSettings loaded = RecipeBookSettings.MAP_CODEC.codec()
                .parse(NbtOps.INSTANCE, RecipeBookSettings.MAP_CODEC.codec()
                        .encodeStart(NbtOps.INSTANCE, settings).getOrThrow())
                .getOrThrow();
        helper.assertTrue(loaded.isOpen(type) && loaded.isFiltering(type),
                "the kettle book's settings are saved with the player");

        // The crafting recipe for the kettle itself is looked up under the id brew_kettle.
        helper.assertTrue(helper.getLevel().recipeAccess()
                        .byKey(ResourceKey.create(Registries.RECIPE, VineAndBarrel.id("brew_kettle"))).isPresent(),
                "the kettle crafting recipe is loaded");
        helper.succeed();
    }

    /** Juices drink like a honey bottle and give their glass bottle back; worts aren't
     *  drinkable. */
    private static void juiceBottleDrinks(GameTestHelper helper) {
        for (Item juice : List.of(BaseItems.SWEET_BERRY_JUICE.get(), BaseItems.GRAPE_JUICE.get())) {
            ItemStack stack = new ItemStack(juice);
            Consumable consumable = stack.get(DataComponents.CONSUMABLE);
            helper.assertTrue(consumable != null, juice + " is drinkable");
            helper.assertValueEqual(consumable.animation(), ItemUseAnimation.DRINK, "drink animation");
            helper.assertTrue(consumable.sound().value() == SoundEvents.GENERIC_DRINK.value(), "vanilla drink sound");
            helper.assertTrue(stack.get(DataComponents.FOOD) != null
                    && stack.get(DataComponents.FOOD).canAlwaysEat(), "light food, always drinkable");
            helper.assertValueEqual(stack.getMaxStackSize(), 16, "stack size");

            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Food level starts at 10 and must end at 12, so one juice restores 2.
            player.getFoodData().setFoodLevel(10);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            // finishUsingItem ends a drink and returns what replaces the stack in hand, which must
            // be a glass bottle.
            ItemStack result = stack.finishUsingItem(helper.getLevel(), player);
            helper.assertTrue(result.is(Items.GLASS_BOTTLE), juice + " gives its glass bottle back, got " + result);
            helper.assertValueEqual(player.getFoodData().getFoodLevel(), 12, "food after one juice");
        }
        // Worts carry no consumable component, so they cannot be drunk at all.
        for (Item wort : List.of(BaseItems.BARLEY_WORT_BOTTLE.get(), BaseItems.WHEAT_WORT_BOTTLE.get())) {
            helper.assertTrue(new ItemStack(wort).get(DataComponents.CONSUMABLE) == null,
                    wort + " is not drinkable (only juices are)");
        }
        helper.succeed();
    }

    /** Base buckets never place a fluid and stack to one. */
    private static void bucketNeverPlacesFluid(GameTestHelper helper) {
        // A stone floor at y 1. The bucket is used on its top face, and the block above must stay
        // air.
        BlockPos floor = new BlockPos(2, 1, 2);
        helper.setBlock(floor, Blocks.STONE);
        for (Item bucket : List.of(BaseItems.GRAPE_JUICE_BUCKET.get(), BaseItems.SWEET_BERRY_JUICE_BUCKET.get(),
                BaseItems.BARLEY_WORT_BUCKET.get(), BaseItems.WHEAT_WORT_BUCKET.get())) {
            Player player = playerHolding(helper, new ItemStack(bucket));
            BlockPos absolute = helper.absolutePos(floor);
            // The hit sits half a block above the floor block's centre, on its top face, as a
            // click on the ground would.
            InteractionResult result = player.getMainHandItem().useOn(new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(absolute).add(0, 0.5, 0),
                    Direction.UP, absolute, false)));
            helper.assertFalse(result.consumesAction(), bucket + " must not be placed");
            helper.assertTrue(helper.getBlockState(floor.above()).isAir(),
                    "nothing placed above the floor by " + bucket);
            helper.assertTrue(player.getMainHandItem().is(bucket), bucket + " stays in the hand");
            // Bucket forms stack to 1; containerSlotFillsOutput relies on this.
            helper.assertValueEqual(new ItemStack(bucket).getMaxStackSize(), 1, "buckets stack to 1");
        }
        helper.succeed();
    }

    /** Item tags and components of the bases, and the kettle tags. */
    private static void baseItemsAndTags(GameTestHelper helper) {
        // A drinks tag from another namespace, built by id, so no code from that namespace is
        // needed to check membership.
        TagKey<Item> drinks = TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("farmersdelight", "drinks"));
        helper.assertTrue(new ItemStack(BaseItems.GRAPE_JUICE.get()).is(drinks), "grape juice is an FD drink");
        helper.assertTrue(new ItemStack(BaseItems.SWEET_BERRY_JUICE.get()).is(drinks),
                "sweet berry juice is an FD drink");
        helper.assertTrue(new ItemStack(BaseItems.WHITE_GRAPE_JUICE.get()).is(drinks),
                "white grape juice is an FD drink");
        helper.assertTrue(new ItemStack(BaseItems.APPLE_JUICE.get()).is(drinks), "apple juice is an FD drink");
        helper.assertFalse(new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get()).is(drinks), "wort is not a drink");
        helper.assertFalse(new ItemStack(BaseItems.HONEY_MUST_BOTTLE.get()).is(drinks), "honey must is not a drink");
        helper.assertTrue(new ItemStack(BaseItems.APPLE_JUICE.get()).has(DataComponents.FOOD),
                "juices drink like a honey bottle");
        helper.assertFalse(new ItemStack(BaseItems.HONEY_MUST_BOTTLE.get()).has(DataComponents.FOOD),
                "must is not drunk, like wort");
        for (Item bottle : List.of(BaseItems.GRAPE_JUICE.get(), BaseItems.SWEET_BERRY_JUICE.get(),
                BaseItems.BARLEY_WORT_BOTTLE.get(), BaseItems.WHEAT_WORT_BOTTLE.get(),
                BaseItems.WHITE_GRAPE_JUICE.get(), BaseItems.APPLE_JUICE.get(),
                BaseItems.HONEY_MUST_BOTTLE.get())) {
            ItemStack stack = new ItemStack(bottle);
            // Each of the seven bottled bases must name a glass bottle as its crafting remainder.
            helper.assertTrue(stack.getItem().getCraftingRemainder() != null
                            && stack.getItem().getCraftingRemainder().item().value() == Items.GLASS_BOTTLE,
                    bottle + " leaves a glass bottle");
        }
        // Every block allKettleBlocks returns needs the kettle tag and must accept the kettle
        // block entity.
        for (Block block : KettleRegistry.allKettleBlocks()) {
            helper.assertTrue(block.defaultBlockState().is(KettleTags.BREW_KETTLES), block + " is tagged as a kettle");
            helper.assertTrue(KettleRegistry.BREW_KETTLE_BE.get().isValid(block.defaultBlockState()),
                    block + " has the kettle block entity");
        }
        helper.assertTrue(new ItemStack(Items.GLASS_BOTTLE).is(KettleTags.KETTLE_CONTAINERS)
                && new ItemStack(Items.BUCKET).is(KettleTags.KETTLE_CONTAINERS), "kettle containers");
        helper.succeed();
    }

    /**
     * The comparator signal tops out at 15 for a completely full kettle; a full brew alone
     * counts as one full slot.
     */
    private static void comparatorCapsAt15(GameTestHelper helper) {
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        BrewKettleBlockEntity kettle = kettle(helper, KETTLE);
        // Everything full: the brew, the grid, the waiting bottles and the output.
        fillBrew(kettle, BaseItems.SWEET_BERRY_JUICE.get(), BaseItems.SWEET_BERRY_JUICE_BUCKET.get(), 64);
        for (int i = 0; i < 6; i++) {
            kettle.setStack(i, new ItemStack(Items.SWEET_BERRIES, 64));
        }
        kettle.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 64));
        // The brew, the six grid slots, slot 7 and slot 8 are each at a full stack: juice stacks
        // to 16 (juiceBottleDrinks) and the others to 64.
        kettle.setStack(8, new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), 16));
        helper.assertValueEqual(kettle.getServings(), 64, "servings");
        // By the same rule as comparatorOutput, a full kettle gives 1 + 14 = 15.
        helper.assertValueEqual(kettle.comparatorSignal(), 15, "a full kettle");
        helper.assertValueEqual(signal(helper), 15, "a full kettle through the block");
        // A brew at capacity and nothing else is one full slot.
        BrewKettleBlockEntity brewOnly = kettleWithBrew(helper, KETTLE.east(), 64);
        // A brew at 64 servings alone reads 2, the same as one full slot of nine.
        helper.assertValueEqual(brewOnly.comparatorSignal(), 2, "a full brew slot is one full slot");
        helper.succeed();
    }

    /**
     * Shift-clicks through the kettle's screen conserve items: out of the grid only as much as
     * fits in the inventory, and a full stack from the inventory into the grid.
     */
    private static void quickMoveConserves(GameTestHelper helper) {
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        BrewKettleBlockEntity kettle = kettle(helper, KETTLE);
        kettle.setStack(0, new ItemStack(Items.SUGAR, 5));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        try {
            // Cleared first so the counts below start from known values.
            player.getInventory().clearContent();
            // Fill the inventory, then open the menu.
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
            }
            player.getInventory().setItem(9, new ItemStack(Items.SUGAR, 62));
            Services.PLATFORM.openMenuForGameTest(player, kettle, kettle.getBlockPos());
            helper.assertTrue(player.containerMenu instanceof BrewKettleMenu,
                    "the kettle screen opens");
            BrewKettleMenu menu = (BrewKettleMenu) player.containerMenu;
            // Six grid slots and 36 player slots. The container and output slots are not in this
            // menu.
            helper.assertValueEqual(menu.slots.size(), 36 + 6,
                    "the grid and the player's inventory, nothing else");

            // Slot 0 holds 5 sugar and the inventory only has room for 2 more: 2 fit, 3 stay.
            menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
            helper.assertValueEqual(countInInventory(player, Items.SUGAR), 64,
                    "sugar that fit into the full inventory");
            helper.assertValueEqual(kettle.stackIn(0).getCount(), 3, "sugar left in the grid");
            helper.assertValueEqual(countInInventory(player, Items.STONE), 2240, "stone untouched");

            // Make room for one stack: now the 3 sugar come out of the grid in one click.
            player.getInventory().setItem(20, ItemStack.EMPTY);
            menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
            helper.assertValueEqual(countInInventory(player, Items.SUGAR), 67, "all sugar in the inventory");
            helper.assertTrue(kettle.stackIn(0).isEmpty(), "grid slot emptied");

            // The other way: a full sugar stack from the inventory moves into the grid.
            int sugarSlot = 6;
            // Looks through the menu's player slots, from index 6 on, for the 64-sugar stack. The
            // last match wins, and 6 is the fallback.
            for (int i = 6; i < menu.slots.size(); i++) {
                if (menu.getSlot(i).getItem().is(Items.SUGAR)
                        && menu.getSlot(i).getItem().getCount() == 64) {
                    sugarSlot = i;
                }
            }
            menu.clicked(sugarSlot, 0, ContainerInput.QUICK_MOVE, player);
            int inGrid = 0;
            for (int i = 0; i < 6; i++) {
                inGrid += kettle.stackIn(i).is(Items.SUGAR) ? kettle.stackIn(i).getCount() : 0;
            }
            // 64 sugar move into the grid and 3 stay in the inventory. Together they still make
            // 67.
            helper.assertValueEqual(inGrid + countInInventory(player, Items.SUGAR), 67,
                    "sugar is conserved moving into the grid");
            helper.assertValueEqual(inGrid, 64, "a stack moved into the grid");
            player.closeContainer();
        } finally {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    /**
     * Runs the full server use path through gameMode.useItemOn, hitting the kettle's centre on its
     * top face, so the player's game mode applies. The held stack is put in the main hand first,
     * and the result is returned.
     */
    private static InteractionResult rightClick(GameTestHelper helper, ServerPlayer player,
                                                ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockPos absolute = helper.absolutePos(KETTLE);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false);
        return player.gameMode.useItemOn(player, helper.getLevel(), player.getMainHandItem(),
                InteractionHand.MAIN_HAND, hit);
    }

    /** What the kettle block itself answers to a use with the given item. */
    private static InteractionResult blockAnswer(GameTestHelper helper, ItemStack held) {
        // Asks only the block state, through a mock player, with no game mode involved. The tests
        // read the returned result type.
        Player player = playerHolding(helper, held);
        BlockPos absolute = helper.absolutePos(KETTLE);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false);
        return helper.getBlockState(KETTLE).useItemOn(player.getMainHandItem(), helper.getLevel(),
                player, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * A server player in the given mode, 1.5 blocks east of the kettle, with an empty inventory so
     * counts start at zero. Callers remove it from the player list.
     */
    private static ServerPlayer playerAtKettle(GameTestHelper helper, GameType type) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(type);
        player.snapTo(Vec3.atBottomCenterOf(helper.absolutePos(KETTLE)).add(1.5, 0, 0));
        player.getInventory().clearContent();
        return player;
    }

    /**
     * The right-click path: a bottle or bucket in hand fills directly from the brew without
     * opening the screen, and the player gets the brewed recipe, the advancement and the
     * brewing experience.
     */
    private static void rightClickFills(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // Three of each ingredient per slot make three batches, 3 × 4 = 12 servings.
        loadBatch(kettle, 3);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(kettle.getServings(), 12,
                        "servings from three batches"))
                .thenExecute(() -> {
                    ServerPlayer player = playerAtKettle(helper, GameType.SURVIVAL);
                    try {
                        // A bottle click takes 1 of 12 servings: 11 servings, 2 empty bottles and
                        // 1 juice.
                        InteractionResult result = rightClick(helper, player,
                                new ItemStack(Items.GLASS_BOTTLE, 3));
                        helper.assertTrue(result.consumesAction(), "a bottle click is used");
                        helper.assertValueEqual(kettle.getServings(), 11, "a bottle takes one serving");
                        helper.assertValueEqual(countInInventory(player, Items.GLASS_BOTTLE), 2,
                                "one empty bottle used up");
                        helper.assertValueEqual(countInInventory(player, BaseItems.SWEET_BERRY_JUICE.get()), 1,
                                "a filled bottle back");
                        // No screen, but the recipe, the advancement and the experience.
                        helper.assertTrue(player.containerMenu == player.inventoryMenu,
                                "filling doesn't open the screen");
                        helper.assertTrue(player.getRecipeBook().contains(SWEET_BERRY_JUICE_RECIPE),
                                "the brewed recipe is awarded");
                        helper.assertTrue(player.getAdvancements().getOrStartProgress(helper.getLevel()
                                        .getServer().getAdvancements().get(VBAdvancementGenerator.id("first_brew")))
                                        .isDone(), "First Brew from a right-click");
                        // Experience orbs within three blocks of the kettle show that the brewing
                        // experience was dropped.
                        helper.assertTrue(!helper.getLevel().getEntitiesOfClass(ExperienceOrb.class,
                                new AABB(helper.absolutePos(KETTLE)).inflate(3)).isEmpty(),
                                "the brewing experience drops");

                        // Each bucket takes four servings.
                        rightClick(helper, player, new ItemStack(Items.BUCKET));
                        helper.assertValueEqual(kettle.getServings(), 7, "a bucket takes four servings");
                        rightClick(helper, player, new ItemStack(Items.BUCKET));
                        helper.assertValueEqual(kettle.getServings(), 3, "a bucket takes four servings");
                        helper.assertTrue(player.getMainHandItem()
                                .is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), "the filled bucket is in the hand");

                        // 3 servings are short of a bucket: the block passes and nothing is served.
                        helper.assertTrue(blockAnswer(helper, new ItemStack(Items.BUCKET))
                                        instanceof InteractionResult.TryEmptyHandInteraction,
                                "a bucket with too little brew passes");
                        // The same bucket through the full helper use path must also keep 3
                        // servings and leave the bucket.
                        Player other = playerHolding(helper, new ItemStack(Items.BUCKET));
                        helper.useBlock(KETTLE, other);
                        helper.assertValueEqual(kettle.getServings(), 3, "servings after a bucket that didn't fit");
                        helper.assertValueEqual(countInInventory(other, Items.BUCKET), 1, "the bucket is kept");
                        // Bottles empty the kettle, and with the brew gone its bucket form is gone too.
                        for (int i = 0; i < 3; i++) {
                            rightClick(helper, player, new ItemStack(Items.GLASS_BOTTLE));
                        }
                        helper.assertTrue(kettle.getBrew().isEmpty(), "three bottles empty the kettle");
                        helper.assertTrue(kettle.getBucketForm().isEmpty(), "no bucket form once the brew is gone");
                    } finally {
                        helper.getLevel().getServer().getPlayerList().remove(player);
                    }
                })
                .thenSucceed();
    }

    /** In creative the empty container stays in the hand and the filled one is given. */
    private static void rightClickCreative(GameTestHelper helper) {
        // Start: 8 servings.
        kettleWithBrew(helper, KETTLE, 8);
        ServerPlayer player = playerAtKettle(helper, GameType.CREATIVE);
        try {
            // A bottle takes 1 serving (8 → 7) and a bucket takes 4 (7 → 3). Each time, the empty
            // container stays in the hand and the filled one lands in the inventory.
            rightClick(helper, player, new ItemStack(Items.GLASS_BOTTLE));
            helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 7, "servings after a creative bottle");
            helper.assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE),
                    "the empty bottle stays in creative");
            helper.assertValueEqual(countInInventory(player, BaseItems.SWEET_BERRY_JUICE.get()), 1,
                    "the filled bottle is given");
            rightClick(helper, player, new ItemStack(Items.BUCKET));
            helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 3, "servings after a creative bucket");
            helper.assertTrue(player.getMainHandItem().is(Items.BUCKET),
                    "the empty bucket stays in creative");
            helper.assertValueEqual(countInInventory(player, BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), 1,
                    "the filled bucket is given");
        } finally {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    /** With nothing to fill, an item use passes on to the empty-hand use, which takes the
     *  click. */
    private static void rightClickPasses(GameTestHelper helper) {
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        // On an empty kettle, a bottle and a bucket both pass.
        helper.assertTrue(blockAnswer(helper, new ItemStack(Items.GLASS_BOTTLE))
                        instanceof InteractionResult.TryEmptyHandInteraction,
                "a bottle on an empty kettle passes");
        helper.assertTrue(blockAnswer(helper, new ItemStack(Items.BUCKET))
                        instanceof InteractionResult.TryEmptyHandInteraction,
                "a bucket on an empty kettle passes");
        // Replaces the block at KETTLE with a new kettle holding 8 servings. The bowl and the
        // stick must pass and leave all 8.
        kettleWithBrew(helper, KETTLE, 8);
        helper.assertTrue(blockAnswer(helper, new ItemStack(Items.BOWL))
                        instanceof InteractionResult.TryEmptyHandInteraction,
                "a bowl passes");
        helper.assertTrue(blockAnswer(helper, new ItemStack(Items.STICK))
                        instanceof InteractionResult.TryEmptyHandInteraction,
                "any other item passes");
        helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 8, "nothing served");
        // An empty hand opens the screen.
        Player player = playerHolding(helper, ItemStack.EMPTY);
        BlockPos absolute = helper.absolutePos(KETTLE);
        // The empty-hand use on the kettle consumes the action, which the message ties to opening
        // the screen.
        helper.assertTrue(helper.getBlockState(KETTLE).useWithoutItem(helper.getLevel(), player,
                        new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false))
                        .consumesAction(),
                "the empty-hand use takes the click (the screen)");
        helper.succeed();
    }

    /** While sneaking, a right-click neither fills nor opens the screen. */
    private static void rightClickSneaking(GameTestHelper helper) {
        kettleWithBrew(helper, KETTLE, 8);
        ServerPlayer player = playerAtKettle(helper, GameType.SURVIVAL);
        try {
            // Sneaking is on for both clicks. Afterwards there must be 8 servings, the bucket
            // still in hand and no screen open.
            player.setShiftKeyDown(true);
            rightClick(helper, player, new ItemStack(Items.GLASS_BOTTLE, 2));
            rightClick(helper, player, new ItemStack(Items.BUCKET));
            helper.assertValueEqual(kettle(helper, KETTLE).getServings(), 8, "nothing served while sneaking");
            helper.assertTrue(player.getMainHandItem().is(Items.BUCKET), "the bucket is kept");
            helper.assertTrue(player.containerMenu == player.inventoryMenu, "no screen while sneaking");
        } finally {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    /** Records the data slot values a menu sends to its client. */
    private static final class DataRecorder implements ContainerSynchronizer {
        /**
         * The menu's first six data values, indexed by data slot id as the menu sends them.
         */
        final int[] data = new int[6];

        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items,
                                    ItemStack carried, int[] dataSlots) {
            // The initial snapshot copies at most six values, however many slots the menu has.
            System.arraycopy(dataSlots, 0, data, 0, Math.min(dataSlots.length, data.length));
        }

        /**
         * Slot and carried-item changes are ignored; only data values are recorded.
         */
        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            data[id] = value;
        }

        @Override
        public RemoteSlot createSlot() {
            // Gives placeholder remote slots, so no per-slot state is tracked.
            return RemoteSlot.PLACEHOLDER;
        }
    }

    /** The screen is told when the grid holds ingredients that match no recipe, heated or
     *  not. */
    private static void gridMakesNothing(GameTestHelper helper) {
        // Placed on stone, so the kettle stays cold the whole test.
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, Blocks.STONE.defaultBlockState());
        ServerPlayer player = playerAtKettle(helper, GameType.SURVIVAL);
        try {
            Services.PLATFORM.openMenuForGameTest(player, kettle, kettle.getBlockPos());
            BrewKettleMenu menu = (BrewKettleMenu) player.containerMenu;
            DataRecorder client = new DataRecorder();
            // The recorder replaces the menu's synchronizer, so each broadcastChanges writes into
            // client.data.
            menu.setSynchronizer(client);
            // An empty grid is normal; a lone sugar makes nothing.
            menu.broadcastChanges();
            // Index 3 is the value the assertions read as "ingredients make nothing": 0 for an
            // empty grid, 1 for a lone sugar.
            helper.assertValueEqual(client.data[3], 0, "an empty grid is no leftover");
            kettle.setStack(0, new ItemStack(Items.SUGAR));
            menu.broadcastChanges();
            helper.assertValueEqual(client.data[3], 1, "a single sugar makes nothing, even cold");
            helper.assertTrue(menu.ingredientsMakeNothing(), "the menu says so");
            // Complete the recipe: now it is a batch.
            kettle.setStack(0, ItemStack.EMPTY);
            loadBatch(kettle, 1);
            menu.broadcastChanges();
            helper.assertValueEqual(client.data[3], 0, "a batch that brews is no leftover");
        } finally {
            // Closed and removed in finally, so a failed assertion does not leave the screen or
            // the player behind.
            player.closeContainer();
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    /**
     * Click paths through the screen: berries placed one by one, sugar shift-clicked in, and
     * the servings synced to the client as the brew finishes and a bottle is filled by hand.
     */
    private static void menuClickPaths(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        ServerPlayer player = playerAtKettle(helper, GameType.SURVIVAL);
        // Berries and sugar in the first two hotbar slots.
        player.getInventory().setItem(0, new ItemStack(Items.SWEET_BERRIES, 4));
        player.getInventory().setItem(1, new ItemStack(Items.SUGAR, 1));
        Services.PLATFORM.openMenuForGameTest(player, kettle, kettle.getBlockPos());
        helper.assertTrue(player.containerMenu instanceof BrewKettleMenu, "the kettle screen opens");
        BrewKettleMenu menu = (BrewKettleMenu) player.containerMenu;
        DataRecorder client = new DataRecorder();
        menu.setSynchronizer(client);

        // Pick up the 4 berries and drop them into ingredient slots 0-3 one by one.
        int hotbar0 = 33;
        // A left click picks up all 4 berries. Each right click (button 1) on slots 0-3 then puts
        // down one, leaving nothing carried.
        menu.clicked(hotbar0, 0, ContainerInput.PICKUP, player);
        for (int i = 0; i < 4; i++) {
            menu.clicked(i, 1, ContainerInput.PICKUP, player);
        }
        helper.assertTrue(menu.getCarried().isEmpty(), "all four berries placed");
        // Shift-click the sugar into the grid.
        menu.clicked(hotbar0 + 1, 0, ContainerInput.QUICK_MOVE, player);
        helper.assertValueEqual(countInInventory(player, Items.SUGAR), 0, "sugar shift-clicked into the grid");

        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(kettle.getServings(), 4,
                        "the brew is done without any container"))
                .thenExecute(() -> {
                    menu.broadcastChanges();
                    // Index 2 is the value the assertions read as the servings: 4 after the brew.
                    helper.assertValueEqual(client.data[2], 4, "the gauge's servings synced to the client");
                    helper.assertValueEqual(menu.getServings(), 4, "the menu's gauge");
                    helper.assertTrue(menu.getBrew().is(BaseItems.SWEET_BERRY_JUICE.get()),
                            "the gauge shows the juice");
                    for (int i = 0; i < 6; i++) {
                        helper.assertTrue(kettle.stackIn(i).isEmpty(), "ingredients used up");
                    }

                    // Close the screen and fill a bottle by hand.
                    player.closeContainer();
                    // With the screen closed, one bottle filled by hand takes a serving. The menu
                    // object is still broadcast to, and its recorded servings fall to 3.
                    rightClick(helper, player, new ItemStack(Items.GLASS_BOTTLE));
                    helper.assertValueEqual(countInInventory(player, BaseItems.SWEET_BERRY_JUICE.get()), 1,
                            "a bottle filled by hand");
                    menu.broadcastChanges();
                    helper.assertValueEqual(client.data[2], 3, "the gauge follows the servings");
                    helper.getLevel().getServer().getPlayerList().remove(player);
                })
                .thenSucceed();
    }

    private static int fill(GameTestHelper helper) {
        // The kettle block's FILL property, read at KETTLE.
        return helper.getBlockState(KETTLE).getValue(BrewKettleBlock.FILL);
    }

    /** Four fill levels over 64 servings, with steps after 16, 32 and 48. */
    private static void fillLevelFollowsServings(GameTestHelper helper) {
        // The pairs fit servings divided by 16, rounded up: 16 gives 1, 17 gives 2, 48 gives 3 and
        // 64 gives 4.
        for (int[] pair : new int[][]{{0, 0}, {1, 1}, {4, 1}, {16, 1}, {17, 2}, {32, 2},
                {33, 3}, {48, 3}, {49, 4}, {64, 4}}) {
            helper.assertValueEqual(BrewKettleBlockEntity.fillLevel(pair[0]), pair[1],
                    "fill level for " + pair[0] + " servings");
        }

        // 64 servings, which must show as fill 4 once the block state catches up.
        BrewKettleBlockEntity kettle = kettleWithBrew(helper, KETTLE, 64);
        // The block state follows the servings, so each check waits for it.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(fill(helper), 4, "a full kettle"))
                .thenExecute(() -> {
                    // 24 bottles leave 40 servings.
                    for (int i = 0; i < 24; i++) {
                        kettle.serveInto(new ItemStack(Items.GLASS_BOTTLE), null);
                    }
                })
                .thenWaitUntil(() -> helper.assertValueEqual(fill(helper), 3, "40 servings"))
                .thenExecute(() -> kettle.serveInto(new ItemStack(Items.BUCKET), null))
                .thenExecute(() -> {
                    for (int i = 0; i < 5; i++) {
                        kettle.serveInto(new ItemStack(Items.BUCKET), null);
                    }
                })
                .thenWaitUntil(() -> helper.assertValueEqual(fill(helper), 1, "16 servings"))
                .thenExecute(() -> {
                    // One serving left still shows fill 1.
                    for (int i = 0; i < 15; i++) {
                        kettle.serveInto(new ItemStack(Items.GLASS_BOTTLE), null);
                    }
                })
                .thenIdle(2)
                .thenExecute(() -> helper.assertValueEqual(fill(helper), 1,
                        "one serving left still shows"))
                .thenExecute(() -> {
                    // The last bottle takes the final serving, so the fill must drop to 0 and the
                    // lid must stay shut.
                    kettle.serveInto(new ItemStack(Items.GLASS_BOTTLE), null);
                })
                .thenWaitUntil(() -> helper.assertValueEqual(fill(helper), 0, "an empty kettle"))
                .thenExecute(() -> {
                    helper.assertFalse(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.OPEN),
                            "no screen lid either");
                })
                .thenSucceed();
    }

    /** The fill level shows nothing while a batch brews and the brew once it is done; the lid
     *  stays shut, and an emptied kettle shows empty again. */
    private static void lidOpensWhenBrewDone(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        loadBatch(kettle, 1);
        // At tick 100 the batch is only halfway through its 200 ticks, so the fill still reads 0.
        helper.runAfterDelay(100, () -> helper.assertValueEqual(fill(helper), 0,
                "an empty glass while the first batch brews"));
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(kettle.getServings(), 4,
                        "the brew is done"))
                .thenWaitUntil(() -> helper.assertValueEqual(fill(helper), 1,
                        "the finished brew shows in the glass"))
                .thenExecute(() -> {
                    helper.assertFalse(helper.getBlockState(KETTLE).getValue(BrewKettleBlock.OPEN),
                            "the lid stays shut");
                    // A second batch, then bottles to empty the kettle.
                    loadBatch(kettle, 1);
                })
                .thenWaitUntil(() -> helper.assertValueEqual(kettle.getServings(), 8,
                        "the second batch is done"))
                .thenWaitUntil(() -> helper.assertValueEqual(fill(helper), 1,
                        "eight servings show"))
                .thenExecute(() -> kettle.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 8)))
                .thenWaitUntil(() -> helper.assertTrue(kettle.getBrew().isEmpty(),
                        "bottled up"))
                .thenWaitUntil(() -> helper.assertValueEqual(fill(helper), 0,
                        "an empty kettle shows an empty glass"))
                .thenSucceed();
    }

    /** A heated kettle steams only with a batch that brews or a finished brew: empty kettles,
     *  ingredients that make nothing and empty bottles alone stay quiet. */
    private static void staysQuietWithoutBatch(GameTestHelper helper) {
        // The rule on its own first.
        helper.assertTrue(BrewKettleBlockEntity.staysQuiet(false, false, 0), "empty");
        helper.assertTrue(BrewKettleBlockEntity.staysQuiet(true, false, 0),
                "ingredients that match no recipe");
        helper.assertFalse(BrewKettleBlockEntity.staysQuiet(true, true, 0), "a matching batch");
        helper.assertFalse(BrewKettleBlockEntity.staysQuiet(false, false, 4), "a brew alone");
        helper.assertFalse(BrewKettleBlockEntity.staysQuiet(true, false, 4),
                "a brew under odd ingredients");

        // Then kettles on lit campfires.
        BrewKettleBlockEntity empty = placeKettle(helper, new BlockPos(0, 2, 0), litCampfire());
        BrewKettleBlockEntity noRecipe = placeKettle(helper, new BlockPos(2, 2, 0), litCampfire());
        noRecipe.setStack(0, new ItemStack(Items.COBBLESTONE));
        BrewKettleBlockEntity batch = placeKettle(helper, new BlockPos(4, 2, 0), litCampfire());
        loadBatch(batch, 1);
        BrewKettleBlockEntity brew = placeKettle(helper, new BlockPos(0, 2, 4), litCampfire());
        fillBrew(brew, BaseItems.SWEET_BERRY_JUICE.get(), BaseItems.SWEET_BERRY_JUICE_BUCKET.get(), 4);
        // Containers alone are not a batch either.
        BrewKettleBlockEntity containers = placeKettle(helper, new BlockPos(4, 2, 4), litCampfire());
        containers.setStack(7, new ItemStack(Items.GLASS_BOTTLE, 3));

        // After 5 ticks, far short of the 200-tick brew. The batch kettle is still brewing, not
        // finished.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(empty.isHeated() && noRecipe.isHeated() && batch.isHeated(),
                    "the kettles are on the fire");
            helper.assertTrue(empty.staysQuiet(), "an empty kettle stays quiet");
            helper.assertTrue(noRecipe.staysQuiet(), "ingredients that make no brew stay quiet");
            helper.assertFalse(batch.staysQuiet(), "a batch that brews steams");
            helper.assertFalse(brew.staysQuiet(), "a finished brew steams");
            helper.assertTrue(containers.staysQuiet(), "empty bottles alone stay quiet");
            // Swap the batch for cobblestone.
            for (int i = 0; i < 6; i++) {
                batch.setStack(i, ItemStack.EMPTY);
            }
            batch.setStack(0, new ItemStack(Items.COBBLESTONE));
        });
        helper.runAfterDelay(8, () -> {
            helper.assertTrue(batch.staysQuiet(), "the batch swapped for cobblestone goes quiet");
            helper.succeed();
        });
    }

    /** A kettle right above a campfire, or above a hopper on it, hides the campfire's smoke;
     *  stone or air between, no kettle, or a signal fire keep the smoke. */
    private static void hidesCampfireSmoke(GameTestHelper helper) {
        var hopper = Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH);
        var kettle = KettleRegistry.kettle().defaultBlockState();
        // Six campfires at y 1: two rows of three columns, with x at 0, 2 and 4.
        BlockPos direct = new BlockPos(0, 1, 0);
        BlockPos viaHopper = new BlockPos(2, 1, 0);
        BlockPos viaStone = new BlockPos(4, 1, 0);
        BlockPos alone = new BlockPos(0, 1, 2);
        BlockPos hopperOnly = new BlockPos(2, 1, 2);
        BlockPos gap = new BlockPos(4, 1, 2);
        helper.setBlock(direct, litCampfire());
        helper.setBlock(viaHopper, litCampfire());
        helper.setBlock(viaStone, litCampfire());
        helper.setBlock(alone, litCampfire());
        helper.setBlock(hopperOnly, litCampfire());
        helper.setBlock(gap, litCampfire());
        // Stacks: a kettle right on its campfire; a hopper then a kettle; stone then a kettle;
        // nothing; a hopper only; air then a kettle.
        helper.setBlock(direct.above(), kettle);
        helper.setBlock(viaHopper.above(), hopper);
        helper.setBlock(viaHopper.above(2), kettle);
        helper.setBlock(viaStone.above(), Blocks.STONE);
        helper.setBlock(viaStone.above(2), kettle);
        helper.setBlock(hopperOnly.above(), hopper);
        helper.setBlock(gap.above(2), kettle);
        var level = helper.getLevel();

        // The third argument is false for an ordinary campfire. The last two checks pass true, the
        // case the messages call a signal fire.
        helper.assertTrue(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(direct), false),
                "a kettle right above");
        helper.assertTrue(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(viaHopper), false),
                "a kettle above a hopper");
        helper.assertFalse(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(viaStone), false),
                "stone between");
        helper.assertFalse(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(alone), false),
                "no kettle");
        helper.assertFalse(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(hopperOnly), false),
                "a hopper and no kettle");
        helper.assertFalse(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(gap), false),
                "air between");
        // A signal fire keeps its smoke column.
        helper.assertFalse(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(direct), true),
                "a signal fire keeps its column");
        helper.assertFalse(KettleTags.hidesCampfireSmoke(level, helper.absolutePos(viaHopper), true),
                "a signal fire through a hopper too");
        helper.succeed();
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Six grid slots and the items one batch takes from each, or null when they don't
     *  match. */
    private record PoolCase(List<ItemStack> slots, int @Nullable [] taken) {}

    private static BlockState litCampfire() {
        // A campfire that is lit, the default heat source for brewing tests.
        return Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true);
    }

    private static BrewKettleBlockEntity kettle(GameTestHelper helper, BlockPos pos) {
        // The kettle block entity at a relative position.
        return helper.getBlockEntity(pos, BrewKettleBlockEntity.class);
    }

    /** A kettle over the given heat source, with the support that heat gives it. */
    private static BrewKettleBlockEntity placeKettle(GameTestHelper helper, BlockPos pos, BlockState heat) {
        // Heat is placed first, so trayState, given the level and the kettle's absolute position,
        // sees it when the support is chosen.
        helper.setBlock(pos.below(), heat);
        helper.setBlock(pos, KettleRegistry.kettle().defaultBlockState()
                .setValue(BrewKettleBlock.SUPPORT,
                        BrewKettleBlock.trayState(helper.getLevel(), helper.absolutePos(pos))));
        return kettle(helper, pos);
    }

    /** {@code batches} sweet berry batches: berries in slots 0-3, sugar in slot 4. */
    private static void loadBatch(BrewKettleBlockEntity kettle, int batches) {
        // Each of slots 0-3 gets `batches` berries and slot 4 gets `batches` sugar, so the grid
        // holds `batches` full batches.
        for (int i = 0; i < 4; i++) {
            kettle.setStack(i, new ItemStack(Items.SWEET_BERRIES, batches));
        }
        kettle.setStack(4, new ItemStack(Items.SUGAR, batches));
    }

    /** Places a kettle block and hands it a finished sweet berry juice brew of
     *  {@code servings}. */
    private static BrewKettleBlockEntity kettleWithBrew(GameTestHelper helper, BlockPos pos, int servings) {
        // Places a kettle with no heat below it, then applies a kettle item's contents. The brew
        // stack's count is the number of servings, and the bucket form comes with it.
        helper.setBlock(pos, KettleRegistry.kettle());
        BrewKettleBlockEntity kettle = kettle(helper, pos);
        ItemStack item = new ItemStack(KettleRegistry.kettleItem());
        item.set(KettleRegistry.KETTLE_CONTENTS.get(), new KettleContents(
                new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), servings),
                new ItemStack(BaseItems.SWEET_BERRY_JUICE_BUCKET.get())));
        // The brew arrives the same way a placed kettle item's contents would, so no recipe or
        // brewing time is involved.
        kettle.applyComponentsFromItemStack(item);
        return kettle;
    }

    /** Hands an existing kettle a finished brew of the given base. */
    private static void fillBrew(BrewKettleBlockEntity kettle, Item bottle, Item bucket, int servings) {
        // Like kettleWithBrew, but on a kettle already placed, for any base and serving count.
        ItemStack item = new ItemStack(KettleRegistry.kettleItem());
        item.set(KettleRegistry.KETTLE_CONTENTS.get(),
                new KettleContents(new ItemStack(bottle, servings), new ItemStack(bucket)));
        kettle.applyComponentsFromItemStack(item);
    }

    private static Player playerHolding(GameTestHelper helper, ItemStack stack) {
        // A mock survival player, built but not placed in the world, holding the stack in its main
        // hand.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /** Items of a kind in the player's inventory. */
    private static int countInInventory(Player player, Item item) {
        // Counts over every slot the inventory container exposes, not only the 36 main slots.
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static List<ItemEntity> dropsAround(GameTestHelper helper, BlockPos pos) {
        // Item entities within two blocks of the position, the area where the break tests expect
        // drops.
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(pos)).inflate(2));
    }

    /** Items of a kind in the player's inventory and the kettle's slots together. */
    private static int countIn(Player player, BrewKettleBlockEntity kettle, Item item) {
        // Adds the nine kettle slots to the inventory count. The total stays fixed while items
        // only move between the two.
        int count = countInInventory(player, item);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = kettle.stackIn(i);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Placing the juice recipe from the recipe book moves items between the inventory and the
     * grid without losing or making any: 94 berries make 23 batches, and placing again, once or
     * with max items, keeps the totals.
     */
    private static void recipeBookConservesItems(GameTestHelper helper) {
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        BrewKettleBlockEntity kettle = kettle(helper, KETTLE);
        // The juice recipe holder that handlePlacement places.
        var placer = helper.getLevel().recipeAccess()
                .byKey(SWEET_BERRY_JUICE_RECIPE).orElseThrow();
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        try {
            player.getInventory().clearContent();
            // 30 and 64 berries, 64 sugar.
            player.getInventory().setItem(0, new ItemStack(Items.SWEET_BERRIES, 30));
            player.getInventory().setItem(1, new ItemStack(Items.SWEET_BERRIES, 64));
            player.getInventory().setItem(2, new ItemStack(Items.SUGAR, 64));
            Services.PLATFORM.openMenuForGameTest(player, kettle, kettle.getBlockPos());
            helper.assertTrue(player.containerMenu instanceof BrewKettleMenu,
                    "the kettle screen opens");
            BrewKettleMenu menu = (BrewKettleMenu) player.containerMenu;

            // The first argument is the max-items flag, as the messages show. With 94 berries, 94
            // / 4 = 23 full batches (92 berries), so each berry slot gets 23 and 2 berries stay in
            // the inventory.
            menu.handlePlacement(true, false, placer, helper.getLevel(), player.getInventory());
            // 94 berries make 23 batches of four; 23 sugar go with them.
            helper.assertValueEqual(countIn(player, kettle, Items.SWEET_BERRIES), 94,
                    "berries after placing with max items");
            helper.assertValueEqual(countIn(player, kettle, Items.SUGAR), 64,
                    "sugar after placing with max items");
            for (int i = 0; i < 4; i++) {
                helper.assertTrue(kettle.stackIn(i).is(Items.SWEET_BERRIES),
                        "berries placed in slot " + i);
                helper.assertValueEqual(kettle.stackIn(i).getCount(), 23,
                        "berries in slot " + i + " (94 berries make 23 batches)");
            }
            // 23 sugar go with the 23 batches, leaving 41 in the inventory.
            helper.assertValueEqual(kettle.stackIn(4).getCount(), 23, "sugar placed");

            // Placing again keeps the totals.
            menu.handlePlacement(true, false, placer, helper.getLevel(), player.getInventory());
            helper.assertValueEqual(countIn(player, kettle, Items.SWEET_BERRIES), 94,
                    "berries after placing again with max items");
            helper.assertValueEqual(countIn(player, kettle, Items.SUGAR), 64,
                    "sugar after placing again with max items");
            // Three single placements, then one more with max items. After each, both totals must
            // be unchanged.
            for (int click = 0; click < 3; click++) {
                menu.handlePlacement(false, false, placer, helper.getLevel(), player.getInventory());
                helper.assertValueEqual(countIn(player, kettle, Items.SWEET_BERRIES), 94,
                        "berries after a single placement " + click);
                helper.assertValueEqual(countIn(player, kettle, Items.SUGAR), 64,
                        "sugar after a single placement " + click);
            }
            menu.handlePlacement(true, false, placer, helper.getLevel(), player.getInventory());
            helper.assertValueEqual(countIn(player, kettle, Items.SWEET_BERRIES), 94,
                    "berries after the last placement");
            helper.assertValueEqual(countIn(player, kettle, Items.SUGAR), 64,
                    "sugar after the last placement");
            player.closeContainer();
        } finally {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    /** A hopper above feeds a whole batch into an empty kettle on a campfire, and it brews. */
    private static void hopperFeedsFromScratch(GameTestHelper helper, List<ItemStack> feed, Item bottle) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // The hopper faces down, so it pushes into the kettle below it.
        helper.setBlock(KETTLE.above(), Blocks.HOPPER.defaultBlockState()
                .setValue(HopperBlock.FACING, Direction.DOWN));
        HopperBlockEntity hopper = helper.getBlockEntity(KETTLE.above(), HopperBlockEntity.class);
        for (int i = 0; i < feed.size(); i++) {
            // Each feed stack gets its own hopper slot and is copied, so the shared lists are not
            // emptied.
            hopper.setItem(i, feed.get(i).copy());
        }
        helper.succeedWhen(() -> {
            // An empty hopper means every fed item went in. Every grid slot must be empty too, so
            // all of it was used.
            helper.assertTrue(hopper.isEmpty(), "the hopper fed everything");
            helper.assertTrue(kettle.getBrew().is(bottle), "Expected " + bottle + ", got " + kettle.getBrew());
            helper.assertValueEqual(kettle.getServings(), 4, "servings from a hopper-fed batch");
            for (int j = 0; j < 6; j++) {
                helper.assertTrue(kettle.stackIn(j).isEmpty(), "Ingredient slot " + j + " should be used up");
            }
        });
    }

    /** Ingredients pooled in fewer slots still brew: 8 berries and 2 sugar in two slots make
     *  two batches. */
    private static void pooledBatches(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // 8 berries in one slot and 2 sugar in another make two batches, 2 × 4 = 8 servings.
        kettle.setStack(0, new ItemStack(Items.SWEET_BERRIES, 8));
        kettle.setStack(1, new ItemStack(Items.SUGAR, 2));
        helper.succeedWhen(() -> {
            helper.assertValueEqual(kettle.getServings(), 8, "servings from 8 berries and 2 sugar in two slots");
            for (int i = 0; i < 6; i++) {
                helper.assertTrue(kettle.stackIn(i).isEmpty(), "Ingredient slot " + i + " should be used up");
            }
        });
    }

    /**
     * What one batch takes from each grid slot, and whether the recipe matches, for several
     * grids: a batch takes exactly as many items as the recipe has ingredients, and a grid that
     * gives no batch doesn't match.
     */
    private static void pooledMatchingRules(GameTestHelper helper) {
        helper.setBlock(KETTLE, KettleRegistry.kettle());
        BrewKettleBlockEntity kettle = kettle(helper, KETTLE);
        // Cast to the mod's recipe type so consumption and ingredients can be called.
        BrewingRecipe recipe = (BrewingRecipe) helper.getLevel().recipeAccess()
                .byKey(SWEET_BERRY_JUICE_RECIPE).orElseThrow().value();

        ItemStack none = ItemStack.EMPTY;
        // Each case gives the six grid slots and either what one batch takes from each slot, or
        // null when no batch matches.
        List<PoolCase> cases = List.of(
                // Four berry slots and a sugar slot: one item from each.
                new PoolCase(List.of(new ItemStack(Items.SWEET_BERRIES, 3), new ItemStack(Items.SWEET_BERRIES, 3),
                        new ItemStack(Items.SWEET_BERRIES, 3), new ItemStack(Items.SWEET_BERRIES, 3),
                        new ItemStack(Items.SUGAR, 3), none), new int[]{1, 1, 1, 1, 1, 0}),
                // All four berries from one slot.
                new PoolCase(List.of(new ItemStack(Items.SWEET_BERRIES, 4), new ItemStack(Items.SUGAR), none, none, none,
                        none), new int[]{4, 1, 0, 0, 0, 0}),
                // Berries pooled from two slots.
                new PoolCase(List.of(new ItemStack(Items.SWEET_BERRIES, 5), new ItemStack(Items.SUGAR, 2),
                        new ItemStack(Items.SWEET_BERRIES, 2), none, none, none), new int[]{2, 1, 2, 0, 0, 0}),
                // One berry short.
                new PoolCase(List.of(new ItemStack(Items.SWEET_BERRIES, 3), new ItemStack(Items.SUGAR, 5), none, none,
                        none, none), null),
                // No sugar.
                new PoolCase(List.of(new ItemStack(Items.SWEET_BERRIES, 64), none, none, none, none, none), null),
                // A batch next to an item the recipe doesn't use.
                new PoolCase(List.of(new ItemStack(Items.SWEET_BERRIES, 4), new ItemStack(Items.SUGAR), new ItemStack(Items.STONE),
                        none, none, none), null),
                new PoolCase(List.of(new ItemStack(Items.SWEET_BERRIES, 4), new ItemStack(Items.SUGAR), new ItemStack(VBItems.RED_GRAPES.get()),
                        none, none, none), null));
        for (PoolCase c : cases) {
            for (int i = 0; i < 6; i++) {
                // Copies go into the slots, so the stacks in the case list stay as written.
                kettle.setStack(i, c.slots().get(i).copy());
            }
            var input = new KettleRecipeInput(kettle.getInventory());
            // What one batch takes from each slot, or null when the grid gives no batch.
            int[] taken = recipe.consumption(input);
            helper.assertTrue(Arrays.equals(taken, c.taken()),
                    "consumption of " + c.slots() + ": expected " + Arrays.toString(c.taken())
                            + ", got " + Arrays.toString(taken));
            // matches must agree with consumption: true exactly when a batch is found.
            helper.assertValueEqual(recipe.matches(input, helper.getLevel()), c.taken() != null,
                    "matches " + c.slots());
            if (taken != null) {
                // A found batch takes exactly as many items as the recipe has ingredients. The
                // first case, {1, 1, 1, 1, 1, 0}, sums to 5.
                int count = Arrays.stream(taken).sum();
                helper.assertValueEqual(count, recipe.ingredients().size(), "items one batch takes");
            }
        }
        helper.succeed();
    }

    /** A kettle holding one brew doesn't brew another base on top: the ingredients stay in the
     *  grid and the brew is unchanged. */
    private static void refusesOtherBase(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // 4 servings of grape juice, then a sweet berry batch in the grid.
        fillBrew(kettle, BaseItems.GRAPE_JUICE.get(), BaseItems.GRAPE_JUICE_BUCKET.get(), 4);
        loadBatch(kettle, 1);
        // After 260 ticks, past the 200-tick brew, the grape brew must be unchanged and slots 0-4
        // must each still hold 1.
        helper.runAfterDelay(260, () -> {
            helper.assertTrue(kettle.getBrew().is(BaseItems.GRAPE_JUICE.get()),
                    "the grape juice stays, got " + kettle.getBrew());
            helper.assertValueEqual(kettle.getServings(), 4, "grape juice servings");
            helper.assertTrue(kettle.getBucketForm().is(BaseItems.GRAPE_JUICE_BUCKET.get()),
                    "grape juice bucket form");
            for (int i = 0; i < 5; i++) {
                helper.assertValueEqual(kettle.stackIn(i).getCount(), 1, "ingredient slot " + i + " untouched");
            }
            helper.succeed();
        });
    }

    /** Brewing never goes past 64 servings: the second batch waits in the grid. */
    private static void servingCap(GameTestHelper helper) {
        BrewKettleBlockEntity kettle = placeKettle(helper, KETTLE, litCampfire());
        // 60 servings plus one batch of 4 reaches 64. A second batch would make 68.
        fillBrew(kettle, BaseItems.SWEET_BERRY_JUICE.get(), BaseItems.SWEET_BERRY_JUICE_BUCKET.get(), 60);
        loadBatch(kettle, 2);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(kettle.getServings(), 64, "servings up to the cap"))
                .thenIdle(260)
                .thenExecute(() -> {
                    helper.assertValueEqual(kettle.getServings(), 64, "never more than 64 servings");
                    for (int i = 0; i < 5; i++) {
                        helper.assertValueEqual(kettle.stackIn(i).getCount(), 1, "the second batch waits in slot " + i);
                    }
                })
                .thenSucceed();
    }
}
