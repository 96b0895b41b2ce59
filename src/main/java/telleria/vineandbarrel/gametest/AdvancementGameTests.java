/*
 * Registers and runs GameTests that check the mod's advancements: the tab's layout, and that each
 * advancement is granted only when its condition is met. The static block queues every test
 * function in a deferred register and records a matching key for each one. register() then commits
 * those functions and has the platform call registerTests, which turns each key into a test
 * instance that shares one environment and one empty structure. Each test builds blocks or fires
 * triggers, then checks the progress of a throwaway mock player through the withPlayer,
 * advancement, done and assertDone helpers.
 */
package telleria.vineandbarrel.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.advancement.TappedBarrelTrigger;
import telleria.vineandbarrel.advancement.VBAdvancementGenerator;
import telleria.vineandbarrel.advancement.VBAdvancements;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BarrelStage;
import telleria.vineandbarrel.drink.DrankTogether;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.KettleContents;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.tipsy.Tipsy;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * GameTests for the mod's advancements: the tab loads, and each advancement is granted by what it
 * asks for and not by anything close to it.
 */
public final class AdvancementGameTests {
    /**
     * Every test instance in registerTests uses this one structure, so all tests get the same
     * empty 5x5 space to build in.
     */
    private static final Identifier STRUCTURE = VineAndBarrel.id("gametest/empty_5x5");

    /**
     * Test functions are queued here by test() and only committed when register() calls
     * FUNCTIONS.register().
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
        DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");

    /**
     * Keys in the order the static block adds them; registerTests makes one test instance per
     * entry.
     */
    private static final List<ResourceKey<Consumer<GameTestHelper>>> TESTS = new ArrayList<>();

    /**
     * Position relative to the test structure, in the middle of the 5x5 footprint on x and z;
     * barrels and kettles are built here.
     */
    private static final BlockPos AT = new BlockPos(2, 1, 2);

    static {
        // This block must stay below the FUNCTIONS and TESTS fields, because static initializers
        // run in textual order and test() writes to both of them.
        test("advancements_tab_loads", AdvancementGameTests::tabLoads);
        test("advancement_first_brew_by_hand_and_menu", AdvancementGameTests::firstBrew);
        test("advancement_patience_pays_needs_aged_tap", AdvancementGameTests::patiencePays);
        test("advancement_patience_pays_survives_breaking", AdvancementGameTests::patiencePaysAfterBreaking);
        test("advancement_on_tap_needs_village_barrel", AdvancementGameTests::onTap);
        test("advancement_vintner_and_brewmaster", AdvancementGameTests::vintnerAndBrewmaster);
        test("advancement_mead_hall_and_cider_house", AdvancementGameTests::meadHallAndCiderHouse);
        test("advancement_cellar_master_needs_stack", AdvancementGameTests::cellarMaster);
        test("advancement_cheers_for_everyone", AdvancementGameTests::cheers);
        test("advancement_sleep_it_off_needs_tipsy", AdvancementGameTests::sleepItOff);
    }

    private AdvancementGameTests() {}

    /**
     * The supplier returns the same function object every time, and the key is built from
     * VineAndBarrel.id(name), so it points at this entry only if that id uses the register's
     * "vineandbarrel" namespace.
     */
    private static void test(String name, Consumer<GameTestHelper> function) {
        FUNCTIONS.register(name, () -> function);
        TESTS.add(ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name)));
    }

    /**
     * The deferred functions are committed before the platform is asked to collect game tests, so
     * the keys that registerTests hands out can find their functions.
     */
    public static void register() {
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(AdvancementGameTests::registerTests);
    }

    /**
     * All tests share one environment. Each TestData gives its test 100 ticks to finish and no
     * setup ticks, and marks it as required.
     */
    private static void registerTests(GameTestRegistrar event) {
        var environment = event.registerEnvironment(VineAndBarrel.id("advancements"));
        for (var function : TESTS) {
            event.registerTest(function.identifier(), new FunctionGameTestInstance(function,
                new TestData<>(environment, STRUCTURE, 100, 0, true)));
        }
    }

    /**
     * Each call makes a new mock player whose advancement progress starts empty. The finally block
     * removes the player from the server's list even when an assertion throws, so no mock player
     * is left behind for later tests.
     */
    private static void withPlayer(GameTestHelper helper, BiConsumer<GameTestHelper, ServerPlayer> body) {
        var player = helper.makeMockServerPlayerInLevel();
        try {
            body.accept(helper, player);
        } finally {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
    }

    /**
     * A missing advancement fails the test here with a named message, so callers never dereference
     * a null holder.
     */
    private static AdvancementHolder advancement(GameTestHelper helper, String name) {
        var holder = helper.getLevel().getServer().getAdvancements()
            .get(VBAdvancementGenerator.id(name));
        helper.assertTrue(holder != null, "advancement " + name + " is loaded");
        return holder;
    }

    private static boolean done(GameTestHelper helper, ServerPlayer player, String name) {
        // getOrStartProgress creates an empty progress record if the player has none yet, so an
        // advancement the player never touched reads as not done.
        return player.getAdvancements().getOrStartProgress(advancement(helper, name)).isDone();
    }

    private static void assertDone(GameTestHelper helper, ServerPlayer player, String name,
                                   boolean expected, String when) {
        helper.assertValueEqual(done(helper, player, name), expected, name + " " + when);
    }

    /**
     * Calls the block state's useItemOn directly, with a hit at the block's centre on its top
     * face, so only the block's own handling of the held item runs. The stack passed in is the one
     * put in the hand, so it can be used up.
     */
    private static void use(GameTestHelper helper, ServerPlayer player, ItemStack held, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        var absolute = helper.absolutePos(pos);
        var hit = new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false);
        helper.getLevel().getBlockState(absolute).useItemOn(held, helper.getLevel(), player,
            InteractionHand.MAIN_HAND, hit);
    }

    /** Places a barrel filled with a bucket of grape juice and sets its age. */
    private static AgingBarrelBlockEntity wineBarrel(GameTestHelper helper, BlockPos pos, long age) {
        helper.setBlock(pos, BarrelRegistry.AGING_BARREL.get());
        var barrel = helper.getBlockEntity(pos, AgingBarrelBlockEntity.class);
        // pour returning non-null is taken to mean the bucket was accepted; the test stops here if
        // the barrel refuses it.
        helper.assertTrue(barrel.pour(new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()), null) != null,
            "the barrel takes a bucket of grape juice");
        barrel.setAge(age);
        return barrel;
    }

    /**
     * Checks the tab structure: the root has a background and no parent, every listed advancement
     * is displayed, every non-root one has a parent in the mod's namespace, and two advancements
     * have specific frame types.
     */
    private static void tabLoads(GameTestHelper helper) {
        var root = advancement(helper, "root");
        var rootDisplay = root.value().display().orElseThrow();
        helper.assertTrue(rootDisplay.background().isPresent(), "the root has a tab background");
        helper.assertTrue(root.value().parent().isEmpty(), "the root starts its own tab");
        for (var name : VBAdvancementGenerator.ALL) {
            var holder = advancement(helper, name);
            helper.assertTrue(holder.value().display().isPresent(), name + " is shown");
            // The root is skipped because it has no parent, and orElseThrow would throw on it.
            if (!name.equals("root")) {
                var parent = holder.value().parent().orElseThrow();
                helper.assertTrue(parent.getNamespace().equals("vineandbarrel"),
                    name + " sits in our tab");
            }
        }
        helper.assertValueEqual(advancement(helper, "vintner").value().display().orElseThrow().type(),
            AdvancementType.CHALLENGE, "Vintner frame");
        helper.assertValueEqual(advancement(helper, "patience_pays").value().display().orElseThrow().type(),
            AdvancementType.GOAL, "Patience Pays frame");
        helper.succeed();
    }

    private static void firstBrew(GameTestHelper helper) {
        helper.setBlock(AT, KettleRegistry.kettle());
        var kettle = helper.getBlockEntity(AT, BrewKettleBlockEntity.class);
        var item = new ItemStack(KettleRegistry.kettleItem());
        // The contents are set as an item component and copied onto the block entity, as if the
        // kettle had been placed from that item. The later checks show it starts with four
        // servings, since one bottle leaves three.
        item.set(KettleRegistry.KETTLE_CONTENTS.get(), new KettleContents(
            new ItemStack(BaseItems.GRAPE_JUICE.get(), 4), new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get())));
        kettle.applyComponentsFromItemStack(item);

        withPlayer(helper, (h, player) -> {
            assertDone(h, player, "first_brew", false, "before brewing");

            use(h, player, new ItemStack(Items.GLASS_BOTTLE), AT);
            h.assertValueEqual(kettle.getServings(), 3, "the bottle took a serving");
            assertDone(h, player, "first_brew", true, "after bottling a serving by hand");
        });

        // A second withPlayer gives a new player, so first_brew starts out not done again even
        // though the first player earned it.
        withPlayer(helper, (h, player) -> {
            // Serving with a null player takes one serving without going through a player, so
            // servings drop from 3 to 2 and nobody earns anything.
            kettle.serveInto(new ItemStack(Items.GLASS_BOTTLE), null);
            h.assertValueEqual(kettle.getServings(), 2, "two servings left");

            use(h, player, new ItemStack(Items.BUCKET), AT);
            assertDone(h, player, "first_brew", false, "a bucket needs four servings");
            // With only two servings left, the first bucket fails. Refilling slot 6 with four
            // grape juice leaves exactly four servings, because one bucket then empties the kettle
            // to 0.
            kettle.setStack(6, new ItemStack(BaseItems.GRAPE_JUICE.get(), 4));
            use(h, player, new ItemStack(Items.BUCKET), AT);
            h.assertValueEqual(kettle.getServings(), 0, "the bucket took four servings");
            assertDone(h, player, "first_brew", true, "after filling a bucket by hand");
        });
        helper.succeed();
    }

    /**
     * The test expects age 24100 to read as YOUNG and 96100 as AGED. The barrel starts with four
     * servings and each glass takes one (4, then 3, then 2). The test structure is not a village,
     * so on_tap must stay not done.
     */
    private static void patiencePays(GameTestHelper helper) {
        var barrel = wineBarrel(helper, AT, 24100L);

        withPlayer(helper, (h, player) -> {
            h.assertValueEqual(barrel.stage(), BarrelStage.YOUNG, "stage");
            use(h, player, new ItemStack(DrinkItems.WINE_GLASS.get()), AT);
            h.assertValueEqual(barrel.servings(), 3, "a young serving was tapped");
            assertDone(h, player, "patience_pays", false, "after tapping young wine");

            barrel.setAge(96100L);
            h.assertValueEqual(barrel.stage(), BarrelStage.AGED, "stage");
            use(h, player, new ItemStack(DrinkItems.WINE_GLASS.get()), AT);
            h.assertValueEqual(barrel.servings(), 2, "an aged serving was tapped");
            h.assertTrue(barrel.isHomeBrewed(), "a poured batch is home-brewed");
            assertDone(h, player, "patience_pays", true, "after tapping aged wine");
            assertDone(h, player, "on_tap", false, "for a barrel outside a village");
        });
        helper.succeed();
    }

    /**
     * A filled barrel that is broken and placed again keeps its home-brewed mark, so tapping its aged
     * wine still earns Patience Pays.
     */
    private static void patiencePaysAfterBreaking(GameTestHelper helper) {
        // After the barrel is broken with drops, the barrel item is looked for within two blocks
        // of the spot. It is copied before all dropped items are discarded, so the test keeps a
        // stack that no longer belongs to a removed entity.
        wineBarrel(helper, AT, 100L);
        helper.getLevel().destroyBlock(helper.absolutePos(AT), true);
        var drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
            new AABB(helper.absolutePos(AT)).inflate(2.0));
        var dropped = drops.stream().map(ItemEntity::getItem)
            .filter(stack -> stack.is(BarrelRegistry.AGING_BARREL_ITEM.get())).findFirst()
            .orElseThrow(() -> new IllegalStateException("the broken barrel drops itself")).copy();
        drops.forEach(Entity::discard);
        helper.assertTrue(dropped.has(BarrelRegistry.HOME_BREWED.get()),
            "the dropped barrel stays home-brewed");

        withPlayer(helper, (h, player) -> {
            player.setItemInHand(InteractionHand.MAIN_HAND, dropped);
            // Placing on the top face of the block below AT puts the barrel back at AT. Its age is
            // set again afterwards, so the test only relies on the home-brewed mark carrying over.
            h.placeAt(player, dropped, AT.below(), Direction.UP);
            var barrel = h.getBlockEntity(AT, AgingBarrelBlockEntity.class);
            h.assertTrue(barrel.isHomeBrewed(), "the placed barrel is home-brewed");
            barrel.setAge(96100L);
            h.assertValueEqual(barrel.stage(), BarrelStage.AGED, "stage");

            use(h, player, new ItemStack(DrinkItems.WINE_GLASS.get()), AT);
            assertDone(h, player, "patience_pays", true,
                "after tapping the placed barrel's aged wine");
        });
        helper.succeed();
    }

    private static void onTap(GameTestHelper helper) {
        // The trigger instance for On Tap only asks for the village condition.
        var onTap = new TappedBarrelTrigger.TriggerInstance(Optional.empty(), Optional.empty(),
            Optional.of(true), Optional.empty());
        // Since only the second flag is constrained, matching and failing depend only on it:
        // (false, true, false) and (true, true, true) match, and (true, false, true) does not.
        helper.assertTrue(onTap.matches(false, true, false) && onTap.matches(true, true, true),
            "On Tap matches any village tap");
        helper.assertFalse(onTap.matches(true, false, true), "On Tap doesn't match a barrel outside a village");

        // Tapping a village barrel's aged stock earns On Tap but not Patience Pays.
        withPlayer(helper, (h, player) -> {
            // Fires the trigger directly, with no barrel, so only the criteria of the trigger
            // itself decide which advancements are granted.
            VBAdvancements.TAPPED_BARREL.get().trigger(player, true, true, false);
            assertDone(h, player, "on_tap", true, "after tapping a village barrel");
            assertDone(h, player, "patience_pays", false, "after tapping a village tavern's aged stock");

            // A home-brewed aged batch earns Patience Pays even inside a village.
            VBAdvancements.TAPPED_BARREL.get().trigger(player, true, true, true);
            assertDone(h, player, "patience_pays", true,
                "after tapping an own aged batch inside a village house");
        });
        helper.succeed();
    }

    /**
     * Vintner needs all six wines and Brewmaster all four beers; hard cider is added to show that
     * a non-beer drink does not fill the gap.
     */
    private static void vintnerAndBrewmaster(GameTestHelper helper) {
        withPlayer(helper, (h, player) -> {
            var wines = java.util.List.of(DrinkItems.RED_WINE.get(), DrinkItems.AGED_RED_WINE.get(),
                DrinkItems.SWEET_BERRY_WINE.get(), DrinkItems.AGED_SWEET_BERRY_WINE.get(),
                DrinkItems.WHITE_WINE.get(), DrinkItems.AGED_WHITE_WINE.get());
            // Progress is checked before each drink, so the last pass (i = 5) confirms that five
            // wines are not enough.
            for (int i = 0; i < wines.size(); i++) {
                assertDone(h, player, "vintner", false, "after " + i + " of the wines");
                // finishUsingItem runs the drink's consume logic at once, with no use animation,
                // which is enough to fire the drink criteria.
                new ItemStack(wines.get(i)).finishUsingItem(helper.getLevel(), player);
            }
            assertDone(h, player, "vintner", true, "after every wine");

            assertDone(h, player, "brewmaster", false, "after only wines");
            new ItemStack(DrinkItems.HARD_CIDER.get()).finishUsingItem(helper.getLevel(), player);
            for (var beer : java.util.List.of(DrinkItems.BARLEY_ALE.get(), DrinkItems.AGED_BARLEY_ALE.get(),
                    DrinkItems.WHEAT_BEER.get())) {
                new ItemStack(beer).finishUsingItem(helper.getLevel(), player);
            }
            assertDone(h, player, "brewmaster", false, "with one beer missing (cider is no beer)");
            new ItemStack(DrinkItems.AGED_WHEAT_BEER.get()).finishUsingItem(helper.getLevel(), player);
            assertDone(h, player, "brewmaster", true, "after every beer");
        });
        helper.succeed();
    }

    /**
     * Mead Hall wants both mead stages and Cider House both cider stages; neither drink counts toward
     * the other or toward Vintner, and both advancements hang under Patience Pays.
     */
    private static void meadHallAndCiderHouse(GameTestHelper helper) {
        withPlayer(helper, (h, player) -> {
            // Aged cider is drunk before aged mead so that each check shows one stage alone is not
            // enough for either advancement.
            new ItemStack(DrinkItems.MEAD.get()).finishUsingItem(helper.getLevel(), player);
            assertDone(h, player, "mead_hall", false, "after young mead only");
            new ItemStack(DrinkItems.AGED_HARD_CIDER.get()).finishUsingItem(helper.getLevel(), player);
            assertDone(h, player, "cider_house", false, "after aged hard cider only");

            new ItemStack(DrinkItems.AGED_MEAD.get()).finishUsingItem(helper.getLevel(), player);
            assertDone(h, player, "mead_hall", true, "after mead, young and aged");
            assertDone(h, player, "cider_house", false, "mead is no cider");

            new ItemStack(DrinkItems.HARD_CIDER.get()).finishUsingItem(helper.getLevel(), player);
            assertDone(h, player, "cider_house", true, "after hard cider, young and aged");
            assertDone(h, player, "vintner", false, "mead and cider are no wines");
        });
        // The parent checks read the loaded advancement tree and do not depend on any player, so
        // they run after the player is removed.
        helper.assertValueEqual(advancement(helper, "mead_hall").value().parent().orElseThrow(),
            VBAdvancementGenerator.id("patience_pays"), "Mead Hall's parent");
        helper.assertValueEqual(advancement(helper, "cider_house").value().parent().orElseThrow(),
            VBAdvancementGenerator.id("patience_pays"), "Cider House's parent");
        helper.succeed();
    }

    /**
     * A barrel placed on the ground earns nothing; one placed on top of another barrel earns Cellar
     * Master.
     */
    private static void cellarMaster(GameTestHelper helper) {
        // The first barrel lands at AT and must not be marked STACKED. The second is placed on
        // AT's top face, so it lands at AT.above() and must be marked STACKED.
        withPlayer(helper, (h, player) -> {
            placeBarrel(h, player, AT.below());
            h.assertFalse(h.getBlockState(AT).getValue(AgingBarrelBlock.STACKED),
                "the first barrel stands on the ground");
            assertDone(h, player, "cellar_master", false, "after placing a barrel on the ground");

            placeBarrel(h, player, AT);
            h.assertTrue(h.getBlockState(AT.above()).getValue(AgingBarrelBlock.STACKED),
                "the second barrel rests on the first");
            assertDone(h, player, "cellar_master", true, "after stacking a barrel");
        });
        helper.succeed();
    }

    /**
     * The barrel goes one block above the position given, because placement targets that block's
     * top face.
     */
    private static void placeBarrel(GameTestHelper helper, ServerPlayer player, BlockPos below) {
        var stack = new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        helper.placeAt(player, stack, below, Direction.UP);
    }

    /**
     * The nesting makes three separate mock players, removed in reverse order as each withPlayer
     * exits. Only the first two are listed in the posted event, so the third one tests that nearby
     * players do not count.
     */
    private static void cheers(GameTestHelper helper) {
        // Only the players who drank together earn Cheers, not a third player nearby.
        withPlayer(helper, (h, a) -> withPlayer(h, (bh, b) -> withPlayer(bh, (ch, bystander) -> {
            DrankTogether.post(new DrankTogether(helper.getLevel(), java.util.List.of(a, b)));
            assertDone(ch, a, "cheers", true, "for the first drinker");
            assertDone(ch, b, "cheers", true, "for the second drinker");
            assertDone(ch, bystander, "cheers", false, "for someone who didn't drink");
        })));
        helper.succeed();
    }

    /**
     * Tipsy level 3 is set before the early wake-up, so it must survive both arguments being true.
     * Only the later call with both false both grants the advancement and resets the level to 0.
     */
    private static void sleepItOff(GameTestHelper helper) {
        withPlayer(helper, (h, player) -> {
            // A sober night grants nothing.
            player.stopSleepInBed(false, false);
            assertDone(h, player, "sleep_it_off", false, "after a sober night");

            Tipsy.setLevel(player, 3);
            // Leaving the bed early neither grants the advancement nor sobers the player up.
            player.stopSleepInBed(true, true);
            assertDone(h, player, "sleep_it_off", false, "after leaving the bed early");
            h.assertValueEqual(Tipsy.getLevel(player), 3, "still tipsy");

            player.stopSleepInBed(false, false);
            assertDone(h, player, "sleep_it_off", true, "after sleeping through the night tipsy");
            h.assertValueEqual(Tipsy.getLevel(player), 0, "sober in the morning");
        });
        helper.succeed();
    }

}
