/*
 * Runs ten game tests that check the mod's cauldrons in a live level: filling and emptying with
 * buckets and bottles, refusing mixed liquids, replacing and being replaced by vanilla's
 * cauldrons, comparator, rain, drops, fire, job sites and codec encoding. The static block queues
 * each test through test(), which registers its function in FUNCTIONS and records its key and
 * timeout. register() must then be called to register those functions and hook registerTests into
 * the platform's game-test event, which builds one test instance per recorded key. Most tests use
 * click() to have a mock player use a held item on the block at POS, then compare the resulting
 * state and inventory.
 */
package telleria.vineandbarrel.gametest;

import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.cauldron.BaseCauldronBlock;
import telleria.vineandbarrel.cauldron.VBCauldrons;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The cauldrons' behaviour, in a real world. Most tests work every base.
 *
 * <p>Buckets fill and empty a cauldron, bottles pour and fill one level each and never mix,
 * vanilla buckets pour over the cauldrons and they over vanilla's, the cauldrons act like a
 * water cauldron otherwise, and a cauldron of wort bottles into the barrel.
 */
public final class CauldronGameTests {

    /**
     * Structure template shared by every test; all blocks are placed inside it at relative
     * positions.
     */
    private static final Identifier SMALL = VineAndBarrel.id("gametest/empty_5x5");
    /**
     * Functions queued here only reach the registry once register() calls FUNCTIONS.register().
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");
    /**
     * Insertion order is the order the static block calls test(), and registerTests creates
     * instances in that order.
     */
    private static final List<ResourceKey<Consumer<GameTestHelper>>> TESTS = new ArrayList<>();
    /**
     * Every key added to TESTS is put here at the same time by test(), so the lookup in
     * registerTests always finds a value and never unboxes null.
     */
    private static final Map<ResourceKey<Consumer<GameTestHelper>>, Integer> TIMEOUTS = new HashMap<>();

    static {
        // Runs on class load, before register() can run, so every function is queued before
        // FUNCTIONS.register(); POS is not yet initialised at this point, so nothing here may
        // touch it.
        test("cauldron_bucket_fills_and_empties", 20, CauldronGameTests::bucketFillsAndEmpties);
        test("cauldron_bottles_one_level_each", 20, CauldronGameTests::bottlesOneLevelEach);
        test("cauldron_bucket_takes_only_a_full_one", 20, CauldronGameTests::bucketTakesOnlyFull);
        test("cauldron_bottles_never_mix", 20, CauldronGameTests::bottlesNeverMix);
        test("cauldron_buckets_pour_over_like_vanilla", 20, CauldronGameTests::bucketsPourOver);
        test("cauldron_like_a_water_cauldron", 20, CauldronGameTests::likeWaterCauldron);
        // Gets 100 instead of 20 because this test waits with succeedWhen for the fire to go out
        // over several ticks, while the others finish within their first run.
        test("cauldron_puts_out_fire", 100, CauldronGameTests::putsOutFire);
        test("cauldron_bucket_to_bottles_to_barrel", 20, CauldronGameTests::bucketToBottlesToBarrel);
        test("cauldron_keeps_the_leatherworker", 20, CauldronGameTests::keepsTheLeatherworker);
        test("cauldron_in_vanillas_dispatcher_list", 20, CauldronGameTests::inVanillasDispatcherList);
    }

    private CauldronGameTests() {}

    /**
     * The supplier hands back the same Consumer each time; the key built here must name the same
     * entry FUNCTIONS registers under, since FunctionGameTestInstance looks the function up by
     * that key.
     */
    private static void test(String name, int timeout, Consumer<GameTestHelper> function) {
        FUNCTIONS.register(name, () -> function);
        ResourceKey<Consumer<GameTestHelper>> key =
                ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name));
        TESTS.add(key);
        TIMEOUTS.put(key, timeout);
    }

    /**
     * Call order matters: the functions are registered before the test instances that refer to
     * them by key.
     */
    public static void register() {
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(CauldronGameTests::registerTests);
    }

    /**
     * All tests share one environment, registered once per event; each instance gets SMALL as its
     * structure and the timeout test() recorded for its key.
     */
    private static void registerTests(GameTestRegistrar event) {
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(VineAndBarrel.id("cauldron"));
        for (ResourceKey<Consumer<GameTestHelper>> function : TESTS) {
            event.registerTest(function.identifier(), new FunctionGameTestInstance(function,
                    new TestData(environment, SMALL, TIMEOUTS.get(function), 0, true)));
        }
    }

    // --- helpers -------------------------------------------------------------------------------

    private static InteractionResult click(
            GameTestHelper helper, Player player, BlockPos pos, ItemStack held) {
        // The stack goes into the main hand first because the block's handlers take the item from,
        // and put results back into, the player's hand; tests read that back with getMainHandItem.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Test positions are relative to the structure; the hit result needs world coordinates.
        BlockPos absolute = helper.absolutePos(pos);
        // Aims at the centre of the block's top face, half a block above its centre, as a player
        // clicking from above would.
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(absolute).add(0, 0.5, 0), Direction.UP, absolute, false);
        // Calls the block state's useItemOn directly, so the result is the raw InteractionResult
        // that tests compare with SUCCESS or TRY_WITH_EMPTY_HAND.
        return helper.getBlockState(pos).useItemOn(held, helper.getLevel(), player, InteractionHand.MAIN_HAND, hit);
    }

    private static Player player(GameTestHelper helper) {
        // Survival mode, so held items are used up and replaced as in normal play rather than kept
        // as in creative.
        return helper.makeMockPlayer(GameType.SURVIVAL);
    }

    private static BlockState filled(BaseCauldronBlock cauldron, int level) {
        // Tests only pass levels 1 to 4, and 4 is what a full bucket leaves.
        return cauldron.defaultBlockState().setValue(BaseCauldronBlock.LEVEL, level);
    }

    private static void assertState(GameTestHelper helper, BlockState expected, String what) {
        // Always reads POS. Block states are shared instances, one per block and property
        // combination, so == compares block and level at once.
        BlockState actual = helper.getBlockState(POS);
        helper.assertTrue(actual == expected, what + ": expected " + expected + ", got " + actual);
    }

    /**
     * Sums every slot, not just the hand, because returned items can land in other slots; for
     * example, after pouring 4 of 5 bottles the hand still holds 1 and the 4 empty glass bottles
     * sit elsewhere.
     */
    private static int count(Player player, Item item) {
        int n = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                n += stack.getCount();
            }
        }
        return n;
    }

    /**
     * Middle of the 5x5 structure at height 1.
     */
    private static final BlockPos POS = new BlockPos(2, 1, 2);

    // --- buckets -------------------------------------------------------------------------------

    private static void bucketFillsAndEmpties(GameTestHelper helper) {
        Player player = player(helper);
        // One player is shared across bases; each round resets the block to an empty cauldron, and
        // the hand is replaced by each click.
        for (BaseCauldronBlock cauldron : VBCauldrons.all()) {
            helper.setBlock(POS, Blocks.CAULDRON);
            // An empty cauldron takes a full bucket in one use, which must leave level 4, the full
            // state.
            helper.assertTrue(click(helper, player, POS, new ItemStack(cauldron.bucket())) == InteractionResult.SUCCESS,
                    cauldron + ": the bucket pours");
            assertState(helper, filled(cauldron, 4), cauldron + " after the bucket");
            helper.assertTrue(player.getMainHandItem().is(Items.BUCKET) && player.getMainHandItem().getCount() == 1,
                    "the empty bucket comes back");

            // The same player now uses an empty bucket on the full cauldron, which must return the
            // plain cauldron and hand back that base's own bucket.
            helper.assertTrue(click(helper, player, POS, new ItemStack(Items.BUCKET)) == InteractionResult.SUCCESS,
                    cauldron + ": the bucket fills");
            assertState(helper, Blocks.CAULDRON.defaultBlockState(), cauldron + " emptied");
            helper.assertTrue(player.getMainHandItem().is(cauldron.bucket()),
                    "the base's bucket comes back: " + player.getMainHandItem());
        }
        helper.succeed();
    }

    // --- bottles -------------------------------------------------------------------------------

    private static void bottlesOneLevelEach(GameTestHelper helper) {
        for (BaseCauldronBlock cauldron : VBCauldrons.all()) {
            // A new player for each base keeps the inventory counts from mixing between rounds.
            Player player = player(helper);
            helper.setBlock(POS, Blocks.CAULDRON);
            // Five bottles, so one is left over once four fill the cauldron; this makes the
            // refused fifth bottle observable.
            ItemStack bottles = new ItemStack(cauldron.bottle(), 5);

            // Each pour raises the level by one, 1 through 4, and the loop continues with whatever
            // the hand now holds.
            for (int level = 1; level <= 4; level++) {
                helper.assertTrue(click(helper, player, POS, bottles) == InteractionResult.SUCCESS,
                        cauldron + ": bottle " + level + " pours");
                assertState(helper, filled(cauldron, level), cauldron + " after " + level + " bottles");
                bottles = player.getMainHandItem();
            }

            // At level 4 the fifth bottle is refused, leaving 1 base bottle and 4 glass bottles,
            // as the next two checks count.
            helper.assertTrue(click(helper, player, POS, bottles) == InteractionResult.TRY_WITH_EMPTY_HAND,
                    cauldron + ": a full cauldron takes no fifth bottle");
            helper.assertValueEqual(count(player, cauldron.bottle()), 1,
                    cauldron + ": the fifth bottle is kept");
            helper.assertValueEqual(count(player, Items.GLASS_BOTTLE), 4,
                    cauldron + ": four empty bottles back");

            ItemStack empties = new ItemStack(Items.GLASS_BOTTLE, 4);
            // Clearing the inventory makes the later counts reflect only what comes back from the
            // four empty bottles.
            player.getInventory().clearContent();
            // Four empty bottles take the level from 4 to 3, 2, 1 and finally 0, where the block
            // must become the plain cauldron rather than a level-0 state.
            for (int level = 3; level >= 0; level--) {
                helper.assertTrue(click(helper, player, POS, empties) == InteractionResult.SUCCESS,
                        cauldron + ": an empty bottle fills");
                assertState(helper,
                        level == 0 ? Blocks.CAULDRON.defaultBlockState() : filled(cauldron, level),
                        cauldron + " down to " + level);
                empties = player.getMainHandItem();
            }
            helper.assertValueEqual(count(player, cauldron.bottle()), 4,
                    cauldron + ": four bottles of it out again");
            helper.assertValueEqual(count(player, Items.GLASS_BOTTLE), 0,
                    cauldron + ": every empty bottle used");
        }
        helper.succeed();
    }

    private static void bucketTakesOnlyFull(GameTestHelper helper) {
        Player player = player(helper);
        // Only the barley wort cauldron is checked here.
        BaseCauldronBlock cauldron = VBCauldrons.BARLEY_WORT.get();
        // Levels 1 to 3 only; a full cauldron, level 4, does give a bucket, as
        // bucketFillsAndEmpties shows.
        for (int level = 1; level < 4; level++) {
            helper.setBlock(POS, filled(cauldron, level));
            helper.assertTrue(click(helper, player, POS, new ItemStack(Items.BUCKET)) == InteractionResult.TRY_WITH_EMPTY_HAND,
                    "no bucket at level " + level);
            assertState(helper, filled(cauldron, level), "unchanged at level " + level);
            helper.assertTrue(player.getMainHandItem().is(Items.BUCKET), "the bucket stays empty at level " + level);
        }
        helper.succeed();
    }

    private static void bottlesNeverMix(GameTestHelper helper) {
        Player player = player(helper);
        // One other base and the three vanilla filled cauldrons; the wort bottle must be refused
        // on each.
        List<BlockState> others = List.of(
                filled(VBCauldrons.GRAPE_JUICE.get(), 2),
                Blocks.WATER_CAULDRON.defaultBlockState(),
                Blocks.LAVA_CAULDRON.defaultBlockState(),
                Blocks.POWDER_SNOW_CAULDRON.defaultBlockState());

        for (BlockState other : others) {
            helper.setBlock(POS, other);
            // A fresh bottle each round, since the previous one stays in the hand after a refusal.
            ItemStack wort = new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get());
            helper.assertTrue(click(helper, player, POS, wort) == InteractionResult.TRY_WITH_EMPTY_HAND,
                    "a wort bottle on " + other + " is refused");
            assertState(helper, other, "unchanged " + other);
            helper.assertTrue(player.getMainHandItem().is(BaseItems.BARLEY_WORT_BOTTLE.get()), "the bottle is kept");
        }

        // A glass bottle on a water cauldron still gives a water potion.
        helper.setBlock(POS, Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(LayeredCauldronBlock.LEVEL, 3));
        // The result is ignored; the check is that the hand now holds a potion.
        click(helper, player, POS, new ItemStack(Items.GLASS_BOTTLE));
        helper.assertTrue(player.getMainHandItem().is(Items.POTION), "water stays water: " + player.getMainHandItem());
        helper.succeed();
    }

    // --- buckets pour over like vanilla --------------------------------------------------------

    private static void bucketsPourOver(GameTestHelper helper) {
        Player player = player(helper);
        BaseCauldronBlock wort = VBCauldrons.BARLEY_WORT.get();
        BaseCauldronBlock juice = VBCauldrons.GRAPE_JUICE.get();
        BaseCauldronBlock must = VBCauldrons.HONEY_MUST.get();

        // Each case starts from a state, uses a full bucket on it, and expects a full cauldron of
        // the bucket's liquid, whatever filled it before.
        record Pour(BlockState before, Item bucket, BlockState after) {}
        List<Pour> pours = List.of(
                // A base's bucket pours over vanilla's cauldrons.
                new Pour(Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 2),
                        wort.bucket(), filled(wort, 4)),
                new Pour(Blocks.LAVA_CAULDRON.defaultBlockState(),
                        juice.bucket(), filled(juice, 4)),
                new Pour(Blocks.POWDER_SNOW_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3),
                        must.bucket(), filled(must, 4)),
                // Over another base's cauldron.
                new Pour(filled(juice, 2), must.bucket(), filled(must, 4)),
                // And vanilla's buckets pour over a base's cauldron.
                new Pour(filled(wort, 3), Items.WATER_BUCKET,
                        Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3)),
                new Pour(filled(juice, 4), Items.LAVA_BUCKET, Blocks.LAVA_CAULDRON.defaultBlockState()),
                new Pour(filled(must, 1), Items.POWDER_SNOW_BUCKET,
                        Blocks.POWDER_SNOW_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3)));
        // Each case resets the block, so the cases don't depend on one another.
        for (Pour pour : pours) {
            helper.setBlock(POS, pour.before());
            helper.assertTrue(click(helper, player, POS, new ItemStack(pour.bucket())) == InteractionResult.SUCCESS,
                    pour.bucket() + " into " + pour.before());
            assertState(helper, pour.after(), pour.bucket() + " into " + pour.before());
            // An empty bucket comes back in every case, vanilla buckets included.
            helper.assertTrue(player.getMainHandItem().is(Items.BUCKET),
                    "the empty bucket comes back from " + pour.bucket());
        }

        // A bucket of the same base is refused at every level.
        for (int level = 1; level <= 4; level++) {
            // Unlike another base's bucket, which replaces the contents whole, a bucket of the
            // same base is refused even when the cauldron is below full.
            helper.setBlock(POS, filled(wort, level));
            helper.assertTrue(click(helper, player, POS, new ItemStack(wort.bucket())) == InteractionResult.TRY_WITH_EMPTY_HAND,
                    "a cauldron of wort at level " + level + " takes no bucket of wort");
            assertState(helper, filled(wort, level), "unchanged at level " + level);
            helper.assertTrue(player.getMainHandItem().is(wort.bucket()),
                    "the bucket of wort is kept at level " + level);
        }
        helper.succeed();
    }
    // --- like a water cauldron in every other way ----------------------------------------------

    private static void likeWaterCauldron(GameTestHelper helper) {
        // The comparator, rain and drop calls work in world coordinates, so the absolute position
        // is computed once.
        BlockPos absolute = helper.absolutePos(POS);
        Player player = player(helper);
        for (BaseCauldronBlock cauldron : VBCauldrons.all()) {
            // A comparator reads the level, and rain leaves it be.
            for (int level = 1; level <= 4; level++) {
                helper.setBlock(POS, filled(cauldron, level));
                BlockState state = helper.getBlockState(POS);
                // The comparator signal equals the level directly; for example, level 3 gives 3.
                helper.assertValueEqual(state.getAnalogOutputSignal(helper.getLevel(), absolute, Direction.NORTH),
                        level, cauldron + " comparator at " + level);
                // handlePrecipitation is called directly with rain rather than by waiting for
                // weather, and the state must come back unchanged.
                state.getBlock().handlePrecipitation(state, helper.getLevel(), absolute, Biome.Precipitation.RAIN);
                assertState(helper, state, cauldron + " takes no rain");
            }

            // It drops, and is picked as, a plain cauldron.
            BlockState state = helper.getBlockState(POS);
            // Uses the level-4 state left by the loop, with no block entity and an iron pickaxe as
            // the tool.
            List<ItemStack> drops = Block.getDrops(state, helper.getLevel(), absolute,
                    null, player, new ItemStack(Items.IRON_PICKAXE));
            // Exactly one stack of one plain cauldron; the liquid drops nothing.
            helper.assertTrue(drops.size() == 1 && drops.getFirst().is(Items.CAULDRON)
                    && drops.getFirst().getCount() == 1, cauldron + " drops a cauldron: " + drops);
            helper.assertTrue(state.getCloneItemStack(helper.getLevel(), absolute, false).is(Items.CAULDRON),
                    cauldron + " is picked as a cauldron");

            // And it keeps the tags and the tool required that every other cauldron has.
            helper.assertTrue(state.is(BlockTags.CAULDRONS), cauldron + " is in #minecraft:cauldrons");
            helper.assertTrue(state.is(BlockTags.MINEABLE_WITH_PICKAXE), cauldron + " is mined with a pickaxe");
            // The block has no item form, which is why drops and pick-block give the plain
            // cauldron instead.
            helper.assertTrue(cauldron.asItem() == Items.AIR, cauldron + " has no item of its own");
            // The description id follows the block's registry name.
            String base = BuiltInRegistries.BLOCK.getKey(cauldron).getPath().replace("_cauldron", "");
            // The expected id is rebuilt from the registry path; for example, a path of
            // barley_wort_cauldron becomes barley_wort and then
            // block.vineandbarrel.barley_wort_cauldron.
            helper.assertValueEqual(cauldron.getDescriptionId(), "block.vineandbarrel." + base + "_cauldron",
                    "the cauldron's name");
            // Its colour is the liquid colour of the base's bucket.
            helper.assertTrue(VBCauldrons.color(cauldron) != -1
                    && VBCauldrons.color(cauldron) == BaseItems.liquidColor(new ItemStack(cauldron.bucket())),
                    cauldron + " has its base's colour");
        }
        helper.succeed();
    }

    // --- putting out fire ----------------------------------------------------------------------

    private static void putsOutFire(GameTestHelper helper) {
        // Level 2, so putting the pig out can be seen as a drop to level 1.
        BaseCauldronBlock cauldron = VBCauldrons.APPLE_JUICE.get();
        helper.setBlock(POS, filled(cauldron, 2));

        // The pig is placed at the centre of the block at POS, a quarter block up, inside the
        // cauldron.
        Pig pig = helper.spawn(EntityTypes.PIG, new Vec3(POS.getX() + 0.5, POS.getY() + 0.25, POS.getZ() + 0.5));
        // Ten seconds is longer than the 100-tick timeout, which is five seconds at 20 ticks a
        // second, so the pig cannot pass by burning out on its own.
        pig.igniteForSeconds(10.0F);
        // The check reruns each tick until the pig is out and the cauldron has lost exactly one
        // level, or the timeout fails the test.
        helper.succeedWhen(() -> {
            helper.assertFalse(pig.isOnFire(), "the pig is put out");
            assertState(helper, filled(cauldron, 1), "putting it out used a level");
        });
    }

    // --- bucket, bottles, barrel ---------------------------------------------------------------

    private static void bucketToBottlesToBarrel(GameTestHelper helper) {
        Player player = player(helper);
        helper.setBlock(POS, Blocks.CAULDRON);
        // The result is ignored; the fill is proven by four bottles draining the cauldron back to
        // empty below.
        click(helper, player, POS, new ItemStack(BaseItems.WHEAT_WORT_BUCKET.get()));

        ItemStack empties = new ItemStack(Items.GLASS_BOTTLE, 4);
        // Four bottles take the level from 4 to 0, one each.
        for (int i = 0; i < 4; i++) {
            click(helper, player, POS, empties);
            empties = player.getMainHandItem();
        }
        assertState(helper, Blocks.CAULDRON.defaultBlockState(), "the cauldron is empty again");
        helper.assertValueEqual(count(player, BaseItems.WHEAT_WORT_BOTTLE.get()), 4, "four bottles of wort");

        // The barrel goes at (1, 1, 1), clear of the cauldron at POS.
        BlockPos barrelPos = new BlockPos(1, 1, 1);
        helper.setBlock(barrelPos, BarrelRegistry.AGING_BARREL.get().defaultBlockState()
                .setValue(AgingBarrelBlock.FACING, Direction.NORTH));
        AgingBarrelBlockEntity barrel = helper.getBlockEntity(barrelPos, AgingBarrelBlockEntity.class);
        for (int i = 0; i < 4; i++) {
            // Fresh bottle stacks are poured straight into the block entity, with null as the
            // second argument; a non-null result counts as the barrel taking the bottle.
            helper.assertTrue(barrel.pour(new ItemStack(BaseItems.WHEAT_WORT_BOTTLE.get()), null) != null,
                    "the barrel takes bottle " + (i + 1));
        }
        // Four bottles poured give four servings.
        helper.assertValueEqual(barrel.servings(), 4, "four servings in the barrel");
        helper.succeed();
    }

    // --- the leatherworker ---------------------------------------------------------------------

    private static void keepsTheLeatherworker(GameTestHelper helper) {
        for (BaseCauldronBlock cauldron : VBCauldrons.all()) {
            // Covers every possible state of every cauldron, so no level may lose the
            // leatherworker job site.
            for (BlockState state : cauldron.getStateDefinition().getPossibleStates()) {
                helper.assertTrue(PoiTypes.forState(state).filter(type -> type.is(PoiTypes.LEATHERWORKER)).isPresent(),
                        state + " is a leatherworker's job site");
            }
        }

        // And in the world: the job site stays through filling with wort and bottling it empty.
        PoiManager pois = helper.getLevel().getPoiManager();
        // The job-site check needs the world position.
        BlockPos absolute = helper.absolutePos(POS);
        // Queries the POI manager on each call, so it reflects the state after each click.
        Supplier<Boolean> leatherworker =
                () -> pois.getType(absolute).filter(type -> type.is(PoiTypes.LEATHERWORKER)).isPresent();

        Player player = player(helper);
        // Starts from a vanilla water cauldron, which is already a job site, so the test checks
        // that the site survives each change.
        helper.setBlock(POS, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        helper.assertTrue(leatherworker.get(), "the water cauldron is a job site");

        click(helper, player, POS, new ItemStack(BaseItems.BARLEY_WORT_BUCKET.get()));
        assertState(helper, filled(VBCauldrons.BARLEY_WORT.get(), 4), "filled with wort");
        helper.assertTrue(leatherworker.get(), "still a job site with wort in it");

        ItemStack empties = new ItemStack(Items.GLASS_BOTTLE, 4);
        // Each of the four bottles lowers the level by one, and the job site must still be present
        // after every one.
        for (int i = 0; i < 4; i++) {
            click(helper, player, POS, empties);
            empties = player.getMainHandItem();
            helper.assertTrue(leatherworker.get(), "still a job site after bottle " + (i + 1));
        }
        // After the last bottle the block is the plain cauldron.
        assertState(helper, Blocks.CAULDRON.defaultBlockState(), "empty again");
        helper.succeed();
    }

    // --- everything wired is everything registered ---------------------------------------------

    /// Every cauldron's interactions encode through vanilla's codec as the block's own id.
    private static void inVanillasDispatcherList(GameTestHelper helper) {
        // The encoded form must be a JSON string equal to the block's registry id written as
        // namespace:path.
        for (BaseCauldronBlock cauldron : VBCauldrons.all()) {
            String expected = BuiltInRegistries.BLOCK.getKey(cauldron).toString();
            var encoded = CauldronInteractions.CODEC.encodeStart(JsonOps.INSTANCE, cauldron.interactions());
            // A failed encoding gives no result, so orElse(false) fails the assertion, and the
            // message includes the encoding result.
            helper.assertTrue(encoded.result().map(json -> json.getAsString().equals(expected)).orElse(false),
                    cauldron + "'s dispatcher is listed as " + expected + ": " + encoded);
        }
        helper.succeed();
    }

}
