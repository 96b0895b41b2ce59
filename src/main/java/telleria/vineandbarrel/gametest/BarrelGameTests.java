/*
 * Registers and implements the game tests for the aging barrel and for drinks placed on a block. A
 * static initializer lists every test with its structure and tick limit. Each listing stores a
 * supplier of the test body in a deferred test-function register and adds an Entry to TESTS.
 * register() must then be called: it flushes the register and hands registerTests to the platform,
 * which builds one FunctionGameTestInstance per entry in a shared barrel environment. The test
 * bodies drive the block entity directly (pour, tap, takeBack, setAge), or through mock players,
 * hoppers, dispensers, comparators and NBT save and load. They check servings, stages, drops and
 * block-state properties with GameTestHelper assertions.
 */
package telleria.vineandbarrel.gametest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingBarrelItem;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelContents;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BarrelStage;
import telleria.vineandbarrel.barrel.BarrelStatus;
import telleria.vineandbarrel.barrel.BungState;
import telleria.vineandbarrel.block.VBFlammability;
import telleria.vineandbarrel.drink.DrankTogether;
import telleria.vineandbarrel.drink.DrinkItem;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.drink.DrinkPlacing;
import telleria.vineandbarrel.drink.PlacedDrink;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlockEntity;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.SlotAccess;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.clock.ClockTimeMarkers;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * GameTests of the barrels and the drinks: filling, topping up, the undo shortcut, aging with the game clock,
 * tapping, hoppers and dispensers, the comparator, saving, breaking, placing and everything around them.
 */
@SuppressWarnings("SameParameterValue")
public final class BarrelGameTests {
    /** The small empty structure. */
    private static final Identifier SMALL = VineAndBarrel.id("gametest/empty_5x5");
    /** The large empty structure. */
    private static final Identifier LARGE = VineAndBarrel.id("gametest/empty_32x6x32");

    /**
     * Deferred register of test functions under the vineandbarrel namespace; each test name
     * becomes a key whose supplier hands back the stored Consumer. The static block below fills it
     * and only register() flushes it. Static field initializers and static blocks run in textual
     * order, so this field and TESTS must stay above the block that adds to them.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");

    /**
     * What registerTests needs for each test besides the body: the registry key that leads back to
     * the registered Consumer, the structure the test is loaded into and the tick limit given to
     * its TestData.
     */
    private static final class Entry {
        final ResourceKey<Consumer<GameTestHelper>> function;
        final Identifier structure;
        final int maxTicks;

        Entry(ResourceKey<Consumer<GameTestHelper>> function, Identifier structure, int maxTicks) {
            this.function = function;
            this.structure = structure;
            this.maxTicks = maxTicks;
        }
    }

    /**
     * Filled only while the class initializes, in registration order, and read once per
     * registerTests call to build the instances.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Most tests use the 5x5 structure. The ones that need room use the large one: drinkers
        // kept apart for the cheers checks, or several separate drinkers. Tests that wait for
        // hoppers, fire, real aging or the cheers window get more ticks than the usual 100.
        test("barrel_fills_empty", 100, BarrelGameTests::fillsEmpty);
        test("barrel_tops_up_same_base", 100, BarrelGameTests::topsUpSameBase);
        test("barrel_refuses_other_base", 100, BarrelGameTests::refusesOtherBase);
        test("barrel_bucket_four_bottle_one", 100, BarrelGameTests::bucketFourBottleOne);
        test("barrel_undo_before_drink", 100, BarrelGameTests::undoBeforeDrink);
        test("barrel_exact_ferment_and_age_times", 100, BarrelGameTests::exactTimes);
        test("barrel_ages_on_game_time", 100, BarrelGameTests::agesOnGameTime);
        test("barrel_stages_tick_in_real_time", 300, BarrelGameTests::stagesTickInRealTime);
        test("barrel_tapping_counts_down_and_resets", 100, BarrelGameTests::tappingCountsDown);
        test("barrel_wrong_vessel_uses_nothing", 100, BarrelGameTests::wrongVesselUsesNothing);
        test("barrel_player_interactions", 100, BarrelGameTests::playerInteractions);
        test("barrel_hopper_automation", 600, BarrelGameTests::hopperAutomation);
        test("barrel_hopper_never_jams_other_base", 200, BarrelGameTests::hopperNeverJams);
        test("barrel_dispensers", 100, BarrelGameTests::dispensers);
        test("barrel_dispenser_redstone_pulse", 100, BarrelGameTests::dispenserRedstonePulse);
        test("barrel_keeps_batch_when_broken_and_pauses", 200, BarrelGameTests::keepsBatchWhenBroken);
        test("barrel_save_load_roundtrip", 100, BarrelGameTests::saveLoadRoundtrip);
        test("barrel_conservation_random_actions", 400, BarrelGameTests::conservationRandomActions);
        test("barrel_comparator_output", 100, BarrelGameTests::comparatorOutput);
        test("barrel_hopper_taps_move_the_comparator", 400, BarrelGameTests::hopperTapsMoveTheComparator);
        test("barrel_slot_change_is_saved", 100, BarrelGameTests::slotChangeIsSaved);
        test("barrel_racks_and_stacking", 100, BarrelGameTests::racksAndStacking);
        test("barrel_bung_states", 100, BarrelGameTests::bungStates);
        test("barrel_status_line", 100, BarrelGameTests::statusLine);
        test("barrel_tap_handle_turns_back", 100, BarrelGameTests::tapHandleTurnsBack);
        test("barrel_wood_properties", 100, BarrelGameTests::woodProperties);
        test("barrel_recipes_and_fd_absent", 100, BarrelGameTests::recipesAndFdAbsent);
        test("drinks_items_and_vessels", 100, BarrelGameTests::drinkItems);
        // The three calls share newDrinkAgesAndTaps with the bottle base, its bucket, the young
        // and aged drink, the drink's own vessel and a vessel it must refuse. White wine goes into
        // the wine glass and refuses the mug, while mead and hard cider go into the mug and refuse
        // the glass.
        testLarge("barrel_white_wine_ages_and_taps", 100,
                h -> newDrinkAgesAndTaps(h, BaseItems.WHITE_GRAPE_JUICE.get(), BaseItems.WHITE_GRAPE_JUICE_BUCKET.get(),
                        DrinkItems.WHITE_WINE.get(), DrinkItems.AGED_WHITE_WINE.get(), DrinkItems.WINE_GLASS.get(),
                        DrinkItems.MUG.get()));
        testLarge("barrel_mead_ages_and_taps", 100,
                h -> newDrinkAgesAndTaps(h, BaseItems.HONEY_MUST_BOTTLE.get(), BaseItems.HONEY_MUST_BUCKET.get(),
                        DrinkItems.MEAD.get(), DrinkItems.AGED_MEAD.get(), DrinkItems.MUG.get(),
                        DrinkItems.WINE_GLASS.get()));
        testLarge("barrel_apple_juice_becomes_hard_cider", 100,
                h -> newDrinkAgesAndTaps(h, BaseItems.APPLE_JUICE.get(), BaseItems.APPLE_JUICE_BUCKET.get(),
                        DrinkItems.HARD_CIDER.get(), DrinkItems.AGED_HARD_CIDER.get(), DrinkItems.MUG.get(),
                        DrinkItems.WINE_GLASS.get()));
        test("drinks_place_up_to_four", 100, BarrelGameTests::placeUpToFour);
        // These two bodies come from the active loader; when the loader supplies none for a name,
        // nothing is registered and the test does not exist.
        loaderTest("drinks_cancelled_place_keeps_no_duplicate", 100);
        loaderTest("drinks_cheers_reaches_the_neoforge_bus", 20);
        test("drinks_break_knocks_off_one", 100, BarrelGameTests::breakKnocksOffOne);
        test("drinks_creative_break_drops_nothing", 100, BarrelGameTests::creativeBreakDropsNothing);
        test("drinks_placed_under_water_keep_it", 100, BarrelGameTests::placedUnderWater);
        test("drinks_more_under_water_keep_it", 100, BarrelGameTests::moreUnderWater);
        test("drinks_last_broken_under_water_leaves_water", 100, BarrelGameTests::lastBrokenUnderWater);
        test("drinks_unsupported_under_water_turn_to_water", 100, BarrelGameTests::unsupportedUnderWater);
        test("drinks_full_one_knocked_off_spills_and_drops", 100, BarrelGameTests::fullKnockedOff);
        test("drinks_placed_shape_per_state", 100, BarrelGameTests::placedShapes);
        test("drinks_sound_like_their_vessel", 100, BarrelGameTests::soundLikeTheirVessel);
        test("drinks_pick_up_and_drops", 100, BarrelGameTests::pickUpAndDrops);
        test("barrel_ages_with_sleep_and_time", 100, BarrelGameTests::agesWithSleepAndTime);
        test("barrel_ages_with_daylight_cycle_off", 100, BarrelGameTests::agesWithDaylightCycleOff);
        test("barrel_creative_break_drops_no_barrel", 100, BarrelGameTests::creativeBreak);
        test("barrel_explosion_makes_up_nothing", 100, BarrelGameTests::explosion);
        test("barrel_fire_never_burns_it", 300, BarrelGameTests::fireNeverBurns);
        test("barrel_full_inventory_drops_the_drink", 100, BarrelGameTests::fullInventory);
        test("barrel_fill_gauge_follows_servings", 100, BarrelGameTests::fillGauge);
        test("barrel_client_and_server_agree_on_clicks", 100, BarrelGameTests::clickRules);
        test("barrel_recipe_validation_and_duplicates", 100, BarrelGameTests::recipeValidation);
        test("drinks_piston_pops_placed_drinks", 100, BarrelGameTests::pistonPopsDrinks);
        test("drinks_placing_respects_entities_and_passes", 100, BarrelGameTests::placingRespectsEntities);
        test("barrel_batch_survives_missing_base", 100, BarrelGameTests::survivesMissingBase);
        testLarge("drinks_tipsy_from_drinking", 100, BarrelGameTests::tipsyFromDrinking);
        testLarge("drinks_full_inventory_one_vessel_back", 100, BarrelGameTests::fullInventoryOneVessel);
        testLarge("drinks_cheers_window", 300, BarrelGameTests::cheersWindow);
        testLarge("drinks_cheers_too_drunk_no_buff", 100, BarrelGameTests::cheersTooDrunk);
        testLarge("drinks_cheers_extends_aged_level_two", 100, BarrelGameTests::cheersAgedLevelTwo);
        test("drinks_placed_aged_glows", 100, BarrelGameTests::placedAgedGlows);
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private BarrelGameTests() {}

    /** A test on the small structure. */
    private static void test(String name, int maxTicks, Consumer<GameTestHelper> fn) {
        register(name, SMALL, maxTicks, fn);
    }

    /** As {@link #test}, but on the large structure. */
    private static void testLarge(String name, int maxTicks, Consumer<GameTestHelper> fn) {
        register(name, LARGE, maxTicks, fn);
    }

    /** The test of the active loader, if it has one. */
    private static void loaderTest(String name, int maxTicks) {
        // A null answer from the platform means the active loader has no such test. Then neither
        // the register nor TESTS ever sees the name, so registerTests builds no instance for it.
        Consumer<GameTestHelper> fn = Services.PLATFORM.loaderGameTest(name);
        if (fn != null) test(name, maxTicks, fn);
    }

    private static void register(String name, Identifier structure, int maxTicks, Consumer<GameTestHelper> fn) {
        // Both halves use the same name: the register entry gets the path under vineandbarrel, and
        // the key is built with VineAndBarrel.id(name), which the framework later resolves back to
        // the stored Consumer. The supplier just returns the captured fn.
        FUNCTIONS.register(name, () -> fn);
        TESTS.add(new Entry(ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name)), structure, maxTicks));
    }

    /** Registers the test functions and hands the tests to the platform. */
    public static void register() {
        // Flushing first makes every key in TESTS point at a registered function before the
        // platform asks for instances; the registrar callback is only handed over here and runs
        // later.
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(BarrelGameTests::registerTests);
    }

    /** One test instance per entry, all in the barrel environment. */
    private static void registerTests(GameTestRegistrar event) {
        // One environment, vineandbarrel:barrel, is registered once and shared by every instance
        // built in the loop.
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(VineAndBarrel.id("barrel"));
        for (Entry t : TESTS) {
            // Each instance is named after its function key and runs in the overworld, on the
            // entry's structure, with its tick limit and without rotation. The remaining TestData
            // fields are the same for every test.
            event.registerTest(t.function.identifier(), new FunctionGameTestInstance(t.function, new TestData(
                    env, Level.OVERWORLD, t.structure, t.maxTicks, 0, true, Rotation.NONE,
                    false, 1, 1, false, 0)));
        }
    }

    // ----------------------------------------------------------------------------------------- helpers

    private static final int FERMENT = 24000;
    /**
     * FERMENT is the fermenting time and AGE the further aging time that recipesAndFdAbsent
     * expects of every recipe: 24000 and 72000 ticks, one and three Minecraft days. A batch turns
     * young at FERMENT and aged at FERMENT + AGE = 96000, as exactTimes checks at the boundary
     * ticks.
     */
    private static final int AGE = 72000;
    /** The barrel in the tests sits somewhat inside the structure, where there is room around it on every side. */
    private static final BlockPos POS = new BlockPos(2, 1, 2);

    /**
     * Sets the barrel block with the given facing at a structure-relative position and returns the
     * block entity created there; the state is otherwise the block's default.
     */
    private static AgingBarrelBlockEntity placeBarrel(GameTestHelper helper, BlockPos pos, Direction facing) {
        helper.setBlock(pos, BarrelRegistry.AGING_BARREL.get().defaultBlockState()
                .setValue(AgingBarrelBlock.FACING, facing));
        return helper.getBlockEntity(pos, AgingBarrelBlockEntity.class);
    }

    /** As {@link #placeBarrel} with the default facing, which is all most tests care about. */
    private static AgingBarrelBlockEntity placeBarrel(GameTestHelper helper, BlockPos pos) {
        return placeBarrel(helper, pos, Direction.NORTH);
    }

    /** Pours the given base item in the given number of times, one item each time. */
    private static void pour(GameTestHelper helper, AgingBarrelBlockEntity barrel, Item base, int times) {
        // Each round pours a fresh one-item stack and checks what callers rely on: pour gives back
        // a non-null result, which these tests treat as accepted, and it shrinks the stack to
        // empty. A refused pour fails the test at once, so callers never go on with fewer servings
        // than they asked for.
        for (int i = 0; i < times; i++) {
            ItemStack stack = new ItemStack(base);
            helper.assertTrue(barrel.pour(stack, null) != null, "pour " + base + " #" + i);
            helper.assertTrue(stack.isEmpty(), "the poured item is used up");
        }
    }

    /** A barrel with a grape juice batch of the given age, for the tests that aren't about filling. */
    private static AgingBarrelBlockEntity wineBarrel(GameTestHelper helper, BlockPos pos, int servings, long age) {
        // Pours first and sets the age afterwards, since the first pour into an empty barrel
        // starts the timer at 0 (fillsEmpty). For example wineBarrel(helper, POS, 3, FERMENT +
        // AGE) gives three servings that are already aged. Asking for more than 8 servings fails
        // in pour, since a barrel holds 8.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, pos);
        pour(helper, barrel, BaseItems.GRAPE_JUICE.get(), servings);
        barrel.setAge(age);
        return barrel;
    }

    /** One real tick for a barrel, by hand, without ticking the whole level. */
    private static void tickBarrel(GameTestHelper helper, BlockPos pos) {
        // Calls the block entity's static server tick with the absolute position, the current
        // state and the entity, as the level does once per tick. Tests use it to make the barrel
        // update its block state, such as the bung or the fill gauge, without waiting a game tick.
        AgingBarrelBlockEntity.serverTick(helper.getLevel(), helper.absolutePos(pos),
                helper.getBlockState(pos), helper.getBlockEntity(pos, AgingBarrelBlockEntity.class));
    }

    /** Places a barrel item as the player would, on the given face of the given block. */
    private static void placeBarrelItem(GameTestHelper helper, Player player, BlockPos below, Direction face) {
        // The stack goes into the main hand before placeAt so the placement sees the player
        // holding it; placeAt clicks the given face of below, so with Direction.UP the barrel ends
        // up one block above it.
        ItemStack barrel = new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, barrel);
        helper.placeAt(player, barrel, below, face);
    }

    /**
     * Searches the unit box at pos grown by 2 on every side, a 5x5x5 volume, for item entities;
     * callers count what it returns or discard it.
     */
    private static List<ItemEntity> dropsAround(GameTestHelper helper, BlockPos pos) {
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(pos)).inflate(2));
    }

    private static Player playerHolding(GameTestHelper helper, ItemStack stack, GameType mode) {
        // The returned player holds this very stack, so later checks read the hand rather than the
        // argument.
        Player player = helper.makeMockPlayer(mode);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /** How much of the given item the player carries. */
    private static int count(Player player, Item item) {
        // Walks every slot of the inventory, the selected hand slot included, adding up stacks of
        // the item; e.g. two glasses in hand plus one elsewhere gives 3.
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) n += stack.getCount();
        }
        return n;
    }

    /** The key of a translatable text, whatever its arguments. */
    private static String key(Component component) {
        // Comparing translation keys instead of rendered text keeps the checks free of the
        // language file; a component that is not translatable falls back to its plain string.
        return component.getContents() instanceof TranslatableContents t ? t.getKey() : component.getString();
    }

    private static Object[] args(Component component) {
        // statusLine indexes into these arguments and casts them to Component, so a message with
        // fewer arguments than expected fails there with an index error.
        return component.getContents() instanceof TranslatableContents t ? t.getArgs() : new Object[0];
    }

    // A server player that always counts as survival, for the drinking tests.
    private static final class TestPlayer extends ServerPlayer {
        TestPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
            // Built with default client information; drinker supplies the profile and afterwards
            // wires up a connection.
            super(server, level, profile, ClientInformation.createDefault());
        }

        @Override
        public GameType gameMode() {
            // Reports survival whatever the mock setup says, so drinking uses up the item and
            // hands back the vessel as for a survival player.
            return GameType.SURVIVAL;
        }

        @Override
        public boolean isClientAuthoritative() {
            return false;
        }

        void drink(ItemStack stack) {
            // Puts the stack in the main hand, starts using it and completes the use at once,
            // skipping the use duration, so the drink takes effect within this call. The hand
            // holds the caller's own stack, so its count can be read afterwards.
            setItemInHand(InteractionHand.MAIN_HAND, stack);
            startUsingItem(InteractionHand.MAIN_HAND);
            completeUsingItem();
        }
    }

    /** A survival player with a connection, at the given position inside the test structure. */
    private static TestPlayer drinker(GameTestHelper helper, Vec3 relative) {
        // Built like a player who joined: a random UUID so several drinkers in one test are
        // distinct, survival abilities, and a packet listener on an in-memory channel. The
        // position is converted from structure-relative to absolute coordinates.
        ServerLevel level = helper.getLevel();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "barrel-test-player");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        TestPlayer player = new TestPlayer(level.getServer(), level, cookie.gameProfile());
        GameType.SURVIVAL.updatePlayerAbilities(player.getAbilities());
        // A connection and a packet listener, as a player who joined has.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Adding the connection to an EmbeddedChannel's pipeline gives it an active in-memory
        // channel with no network; the channel object is not kept.
        new EmbeddedChannel(connection);
        // The listener's constructor ties it to the player, so the object is not stored here.
        new ServerGamePacketListenerImpl(level.getServer(), connection, player, cookie);
        Vec3 pos = helper.absoluteVec(relative);
        player.setPos(pos.x, pos.y, pos.z);
        return player;
    }

    /** Two aged ales drunk together: Haste II, made longer by the cheers. */
    private static void cheersAgedLevelTwo(GameTestHelper helper) {
        // The drinkers stand three blocks apart in the large structure, close enough for their
        // drinks to count as drunk together.
        TestPlayer a = drinker(helper, new Vec3(8.5, 1.0, 8.5));
        TestPlayer b = drinker(helper, new Vec3(11.5, 1.0, 8.5));
        // base is the aged ale's Haste duration, which drinkItems expects to be 1800 ticks, and
        // the bonus is 20% in integer arithmetic: 1800 * 20 / 100 = 360. Each drinker therefore
        // needs at least 1800 + 360 - 1 = 2159 ticks, with one tick of slack.
        int base = DrinkItems.AGED_BARLEY_ALE.get().buff().getDuration();
        int bonus = base * 20 / 100;
        a.drink(new ItemStack(DrinkItems.AGED_BARLEY_ALE.get()));
        b.drink(new ItemStack(DrinkItems.AGED_BARLEY_ALE.get()));
        // a drank before b, so a's Haste at 2159 or more shows that the first drinker's buff is
        // lengthened when the second one drinks.
        for (TestPlayer p : List.of(a, b)) {
            MobEffectInstance haste = p.getEffect(MobEffects.HASTE);
            helper.assertTrue(haste != null && haste.getAmplifier() == 1 && haste.getDuration() >= base + bonus - 1,
                    "Haste II for 90 s plus 20%: " + haste);
        }
        helper.succeed();
    }

    /** Aged drinks place as their own kinds, with models that don't glow themselves. */
    private static void placedAgedGlows(GameTestHelper helper) {
        // PlacedDrink.of maps a held drink to its block-state kind; the young and aged drink of
        // one vessel must map to different kinds.
        helper.assertValueEqual(PlacedDrink.of(new ItemStack(DrinkItems.RED_WINE.get())),
                PlacedDrink.GLASS_FULL, "young wine");
        helper.assertValueEqual(PlacedDrink.of(new ItemStack(DrinkItems.AGED_RED_WINE.get())),
                PlacedDrink.GLASS_AGED, "aged wine");
        helper.assertValueEqual(PlacedDrink.of(new ItemStack(DrinkItems.BARLEY_ALE.get())),
                PlacedDrink.MUG_FULL, "young ale");
        helper.assertValueEqual(PlacedDrink.of(new ItemStack(DrinkItems.AGED_BARLEY_ALE.get())),
                PlacedDrink.MUG_AGED, "aged ale");
        helper.assertTrue(PlacedDrink.MUG_AGED.isFull() && PlacedDrink.MUG_AGED.isMug()
                        && !PlacedDrink.GLASS_AGED.isMug(),
                "aged kinds are full");

        // A sneaking survival player clicks the top face of a plank; without sneaking a drink does
        // not place, as the walker in placeUpToFour shows.
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.AGED_BARLEY_ALE.get()));
        // Local (0.25, 1.0, 0.25) is the top face over the north-west quarter, the spot read back
        // as SPOT 0 right after.
        helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.25, 1.0, 0.25)))
                .consumesAction(), "placed");
        helper.assertValueEqual(helper.getBlockState(spot).getValue(PlacedDrinksBlock.SPOT.get(0)),
                PlacedDrink.MUG_AGED, "the aged mug's state");
        // And it has its shape, like every other drink.
        helper.assertTrue(helper.getBlockState(spot)
                .getShape(helper.getLevel(), helper.absolutePos(spot)).max(Direction.Axis.Y) > 0,
                "it has its mug shape");

        // No element of the placed models emits light.
        for (int rotation = 0; rotation < 4; rotation++) {
            // Four rotations times two vessels times two fill states: sixteen model files named
            // placed_<vessel>_<aged|full>_<rotation>. Each must have no element lit at 15, and
            // emissiveElements also fails on any lit element that is not liquid or foam.
            for (String vessel : List.of("mug", "glass")) {
                helper.assertValueEqual(emissiveElements(helper, "placed_" + vessel + "_aged_" + rotation), 0,
                        vessel + " aged model " + rotation + " is lit normally (the shimmer is PlacedDrinksRenderer's)");
                helper.assertValueEqual(emissiveElements(helper, "placed_" + vessel + "_full_" + rotation), 0,
                        vessel + " young model " + rotation + " doesn't glow");
            }
        }

        // The blockstate file covers every kind.
        String blockstate = resource(helper, "assets/vineandbarrel/blockstates/placed_drinks.json");
        // A plain substring check on the blockstate JSON: each kind's serialized name, in quotes,
        // must appear somewhere in the file. NONE is skipped.
        for (PlacedDrink kind : PlacedDrink.values()) {
            if (kind != PlacedDrink.NONE) {
                helper.assertTrue(blockstate.contains("\"" + kind.getSerializedName() + "\""),
                        "blockstate covers " + kind);
            }
        }
        helper.succeed();
    }

    /** Counts the elements of a model that emit light 15, checking that each is the drink's liquid or foam. */
    private static int emissiveElements(GameTestHelper helper, String model) {
        // Parses the model file and walks its elements array. An element counts only when
        // light_emission is present and equals 15, so lower values are neither counted nor
        // name-checked. A model without an elements array makes getAsJsonArray return null and the
        // loop throw.
        JsonObject json = JsonParser.parseString(resource(helper,
                "assets/vineandbarrel/models/block/" + model + ".json")).getAsJsonObject();
        int glowing = 0;
        for (JsonElement element : json.getAsJsonArray("elements")) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("light_emission") && object.get("light_emission").getAsInt() == 15) {
                helper.assertTrue(object.get("name").getAsString().endsWith("_liquid")
                                || object.get("name").getAsString().endsWith("_foam"),
                        model + ": only the drink glows, not " + object.get("name"));
                glowing++;
            }
        }
        return glowing;
    }

    private static String resource(GameTestHelper helper, String path) {
        // Reads a classpath file through this class's loader as UTF-8 text. A missing file and a
        // read error both become assertion failures of the running test, and try-with-resources
        // closes the stream either way.
        try (InputStream in = BarrelGameTests.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw helper.assertionException("missing resource " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw helper.assertionException("can't read " + path + ": " + e);
        }
    }

    // ----------------------------------------------------------------------------------------- filling

    @SuppressWarnings("DataFlowIssue")
    private static void fillsEmpty(GameTestHelper helper) {
        // A new barrel is EMPTY. The first bottle leaves its glass bottle, makes one serving and
        // starts the timer at 0. drink() already names the wine the batch will become, while
        // content() stays the juice until the stage changes.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        helper.assertValueEqual(barrel.stage(), BarrelStage.EMPTY, "new barrel");

        ItemStack juice = new ItemStack(BaseItems.GRAPE_JUICE.get());
        ItemStack left = barrel.pour(juice, null);
        helper.assertTrue(left != null && left.is(Items.GLASS_BOTTLE),
                "a bottle of juice leaves its glass bottle: " + left);
        helper.assertValueEqual(barrel.servings(), 1, "servings");
        helper.assertValueEqual(barrel.stage(), BarrelStage.FERMENTING, "stage");
        helper.assertValueEqual(barrel.age(), 0L, "the timer starts at the first fill");
        helper.assertTrue(barrel.drink().is(DrinkItems.RED_WINE.get()), "grape juice becomes red wine");
        helper.assertTrue(barrel.content().is(BaseItems.GRAPE_JUICE.get()), "it is still juice while fermenting");
        helper.succeed();
    }

    private static void topsUpSameBase(GameTestHelper helper) {
        // One renamed wort bottle goes in, the age is moved to 5000, and a bucket and two bottles
        // top it up: 1 + 4 + 2 = 7 servings. The age is still 5000, so topping up keeps the
        // running timer.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        // A renamed bottle still counts as the same base.
        ItemStack renamed = new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get());
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Grandpa's wort"));
        helper.assertTrue(barrel.pour(renamed, null) != null, "a renamed bottle of wort fills the barrel");
        barrel.setAge(5000L);
        pour(helper, barrel, BaseItems.BARLEY_WORT_BUCKET.get(), 1);
        pour(helper, barrel, BaseItems.BARLEY_WORT_BOTTLE.get(), 2);
        helper.assertValueEqual(barrel.servings(), 7, "1 + 4 + 2 servings");
        helper.assertValueEqual(barrel.age(), 5000L, "a top-up doesn't restart the timer");
        helper.assertTrue(barrel.drink().is(DrinkItems.BARLEY_ALE.get()), "barley wort becomes pale ale");
        helper.succeed();
    }

    private static void refusesOtherBase(GameTestHelper helper) {
        // A five-serving grape batch meets three other bases, each refused as OTHER_BASE.
        // pourRefusal names the reason, and pour returns null and leaves the single item in the
        // stack. The checks then go through NOT_A_BASE, FULL and ALREADY_A_DRINK, and the servings
        // end at 7: five poured, three more up to 8, one tapped.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 5, 100L);
        for (Item other : List.of(BaseItems.BARLEY_WORT_BOTTLE.get(), BaseItems.WHEAT_WORT_BUCKET.get(),
                BaseItems.SWEET_BERRY_JUICE.get())) {
            ItemStack stack = new ItemStack(other);
            helper.assertValueEqual(barrel.pourRefusal(stack), AgingBarrelBlockEntity.Refusal.OTHER_BASE,
                    "refusal for " + other);
            helper.assertTrue(barrel.pour(stack, null) == null && stack.getCount() == 1,
                    other + " is refused and kept");
        }
        // Something that isn't a base at all is refused too.
        ItemStack stone = new ItemStack(Items.STONE);
        helper.assertValueEqual(barrel.pourRefusal(stone), AgingBarrelBlockEntity.Refusal.NOT_A_BASE, "stone");
        helper.assertTrue(barrel.pour(stone, null) == null, "stone is not poured");
        // And full means full.
        ItemStack bucket = new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get());
        // A bucket is 4 servings and only 3 fit on top of 5, so it is refused as FULL although
        // there is room left; pourRefusal reports this without pouring anything.
        helper.assertValueEqual(barrel.pourRefusal(bucket), AgingBarrelBlockEntity.Refusal.FULL, "a bucket into 5 servings");
        pour(helper, barrel, BaseItems.GRAPE_JUICE.get(), 3);
        helper.assertValueEqual(barrel.pourRefusal(new ItemStack(BaseItems.GRAPE_JUICE.get())),
                AgingBarrelBlockEntity.Refusal.FULL, "8 servings");
        // Once it is wine, no more juice goes in.
        barrel.setAge(FERMENT);
        helper.assertValueEqual(barrel.pourRefusal(new ItemStack(BaseItems.GRAPE_JUICE.get())),
                AgingBarrelBlockEntity.Refusal.ALREADY_A_DRINK, "full of wine");
        barrel.tap(new ItemStack(DrinkItems.WINE_GLASS.get()), null);
        ItemStack juice = new ItemStack(BaseItems.GRAPE_JUICE.get());
        helper.assertValueEqual(barrel.pourRefusal(juice), AgingBarrelBlockEntity.Refusal.ALREADY_A_DRINK,
                "juice into wine");
        helper.assertTrue(barrel.pour(juice, null) == null && juice.getCount() == 1, "no juice into wine");
        helper.assertValueEqual(barrel.servings(), 7, "servings unchanged by refusals");
        helper.succeed();
    }

    @SuppressWarnings("DataFlowIssue")
    private static void bucketFourBottleOne(GameTestHelper helper) {
        // A bucket adds 4 servings and gives back an empty bucket; two buckets reach the 8-serving
        // limit. A second barrel one block east is filled bottle by bottle from 1 to 8, each time
        // returning a glass bottle, and a ninth bottle gets null.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        ItemStack bucket = new ItemStack(BaseItems.SWEET_BERRY_JUICE_BUCKET.get());
        ItemStack left = barrel.pour(bucket, null);
        helper.assertTrue(left != null && left.is(Items.BUCKET), "an empty bucket comes back: " + left);
        helper.assertValueEqual(barrel.servings(), 4, "one bucket");
        pour(helper, barrel, BaseItems.SWEET_BERRY_JUICE_BUCKET.get(), 1);
        helper.assertValueEqual(barrel.servings(), 8, "two buckets fill the barrel");

        AgingBarrelBlockEntity bottles = placeBarrel(helper, POS.east());
        for (int i = 1; i <= 8; i++) {
            ItemStack bottle = new ItemStack(BaseItems.WHEAT_WORT_BOTTLE.get());
            ItemStack glass = bottles.pour(bottle, null);
            helper.assertTrue(glass != null && glass.is(Items.GLASS_BOTTLE), "glass bottle back");
            helper.assertValueEqual(bottles.servings(), i, "bottles poured");
        }
        helper.assertTrue(bottles.pour(new ItemStack(BaseItems.WHEAT_WORT_BOTTLE.get()), null) == null,
                "the 9th bottle doesn't fit");
        helper.succeed();
    }

    // ------------------------------------------------------------------------------------------ undo

    @SuppressWarnings("DataFlowIssue")
    private static void undoBeforeDrink(GameTestHelper helper) {
        // Six fermenting servings are taken back. A bucket takes 4 (leaving 2) and uses one of the
        // two empty buckets; a second bucket is refused whole because 2 < 4. Two glass bottles
        // then take one serving each and empty the barrel. takeBack returns the filled container
        // and shrinks the empty stack, or returns an empty stack and touches nothing.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 6, 0L);

        ItemStack buckets = new ItemStack(Items.BUCKET, 2);
        ItemStack first = barrel.takeBack(buckets, null);
        helper.assertTrue(first.is(BaseItems.GRAPE_JUICE_BUCKET.get()), "a bucket of juice back: " + first);
        helper.assertValueEqual(barrel.servings(), 2, "6 - 4");
        helper.assertValueEqual(buckets.getCount(), 1, "one bucket used");
        // Not enough servings for another bucket: the refused bucket is kept whole.
        helper.assertTrue(barrel.takeBack(buckets, null).isEmpty(), "a bucket needs 4 servings");
        helper.assertValueEqual(buckets.getCount(), 1, "the refused bucket is kept");

        ItemStack glass = new ItemStack(Items.GLASS_BOTTLE, 5);
        // Each bottle takes one serving: 2 becomes 1 becomes 0, and the five-bottle stack ends at
        // 3.
        helper.assertTrue(barrel.takeBack(glass, null).is(BaseItems.GRAPE_JUICE.get()), "a bottle of juice back");
        helper.assertTrue(barrel.takeBack(glass, null).is(BaseItems.GRAPE_JUICE.get()), "and another");
        helper.assertValueEqual(glass.getCount(), 3, "two bottles used");
        // Taking back the last serving resets the barrel to EMPTY and clears its contents, so the
        // next pour may be any base, here wheat wort.
        helper.assertValueEqual(barrel.stage(), BarrelStage.EMPTY, "emptied by undo");
        helper.assertTrue(barrel.contents().isEmpty(), "the batch is forgotten");

        // The barrel is empty again; the next base in decides.
        pour(helper, barrel, BaseItems.WHEAT_WORT_BOTTLE.get(), 1);
        helper.assertTrue(barrel.drink().is(DrinkItems.WHEAT_BEER.get()), "new batch");

        // Once the wine is there, the juice is past saving.
        AgingBarrelBlockEntity wine = wineBarrel(helper, POS.east(), 4, FERMENT);
        ItemStack bottles = new ItemStack(Items.GLASS_BOTTLE);
        helper.assertTrue(wine.takeBack(bottles, null).isEmpty() && bottles.getCount() == 1,
                "wine can't be taken back as juice");
        helper.assertValueEqual(wine.servings(), 4, "wine untouched");
        helper.succeed();
    }

    // --------------------------------------------------------------------------------------- aging

    private static void exactTimes(GameTestHelper helper) {
        // Walks the stage boundaries by setting the age directly. 23999 is still fermenting with
        // one tick left, 24000 is young with AGE = 72000 ticks to go, 95999 is still young and
        // 96000 is aged. Far past that, at FERMENT + 4 * AGE, the stage is still AGED, so no stage
        // follows it.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 2, 0L);
        barrel.setAge(FERMENT - 1L);
        helper.assertValueEqual(barrel.stage(), BarrelStage.FERMENTING, "tick " + (FERMENT - 1));
        helper.assertValueEqual(barrel.ticksToNextStage(), 1L, "one tick to go");
        barrel.setAge(FERMENT);
        helper.assertValueEqual(barrel.stage(), BarrelStage.YOUNG, "tick " + FERMENT);
        helper.assertTrue(barrel.content().is(DrinkItems.RED_WINE.get()), "red wine");
        helper.assertValueEqual(barrel.ticksToNextStage(), (long) AGE, "3 days to aged");

        barrel.setAge(FERMENT + AGE - 1L);
        helper.assertValueEqual(barrel.stage(), BarrelStage.YOUNG, "tick " + (FERMENT + AGE - 1));
        barrel.setAge(FERMENT + AGE);
        helper.assertValueEqual(barrel.stage(), BarrelStage.AGED, "tick " + (FERMENT + AGE));
        helper.assertTrue(barrel.content().is(DrinkItems.AGED_RED_WINE.get()), "aged red wine");
        barrel.setAge(FERMENT + AGE * 4);
        helper.assertValueEqual(barrel.stage(), BarrelStage.AGED, "aged stays aged");
        helper.succeed();
    }

    private static void agesOnGameTime(GameTestHelper helper) {
        // The age must follow the level's game time: after 20 ticks it equals the set 100 plus
        // exactly the game ticks that passed since start.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 3, 100L);
        long start = helper.getLevel().getGameTime();

        // Saved now and loaded again later: the age follows game time.
        CompoundTag saved = barrel.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.runAfterDelay(20L, () -> {
            long passed = helper.getLevel().getGameTime() - start;
            helper.assertValueEqual(barrel.age(), 100L + passed, "age follows game time");

            // Loaded from the old save, it still counts the time in between.
            AgingBarrelBlockEntity reloaded = barrel;
            reloaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                    helper.getLevel().registryAccess(), saved));
            helper.assertValueEqual(reloaded.age(), 100L + passed, "the time while unloaded counts");
            helper.assertValueEqual(reloaded.servings(), 3, "servings after loading");
            helper.succeed();
        });
    }

    private static void stagesTickInRealTime(GameTestHelper helper) {
        // Honey bottles are poured. The checks expect the batch to turn into barley ale after
        // about 40 ticks and to be aged at about 100, each within five ticks. The world's aging
        // recipe for honey therefore uses times far shorter than a day.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        pour(helper, barrel, Items.HONEY_BOTTLE, 2);
        final int fermentingTicks = 40;
        final int agedTicks = 100;

        // Each thenWaitUntil retries its assertion every tick until it passes or the 300-tick
        // limit runs out. The bung must go airlock, cork, wax as the stages advance, which shows
        // the level ticks the barrel here without help.
        helper.startSequence()
                .thenExecuteAfter(2, () -> helper.assertValueEqual(helper.getBlockState(POS)
                        .getValue(AgingBarrelBlock.BUNG), BungState.AIRLOCK, "airlock while fermenting"))
                .thenWaitUntil(() -> helper.assertValueEqual(barrel.stage(), BarrelStage.YOUNG, "young after "
                        + fermentingTicks + " ticks"))
                .thenExecute(() -> {
                    helper.assertTrue(barrel.age() >= fermentingTicks && barrel.age() < fermentingTicks + 5,
                            "turned young on time: " + barrel.age());
                    helper.assertTrue(barrel.content().is(DrinkItems.BARLEY_ALE.get()), "young drink");
                })
                .thenWaitUntil(() -> helper.assertValueEqual(helper.getBlockState(POS)
                        .getValue(AgingBarrelBlock.BUNG), BungState.CORK, "cork when young"))
                .thenWaitUntil(() -> helper.assertValueEqual(barrel.stage(), BarrelStage.AGED, "aged after "
                        + agedTicks + " ticks"))
                .thenExecute(() -> helper.assertTrue(barrel.age() >= agedTicks
                        && barrel.age() < agedTicks + 5, "turned aged on time: " + barrel.age()))
                .thenWaitUntil(() -> helper.assertValueEqual(helper.getBlockState(POS)
                        .getValue(AgingBarrelBlock.BUNG), BungState.WAX, "wax seal when aged"))
                .thenSucceed();
    }

    // ------------------------------------------------------------------------------------- tapping

    @SuppressWarnings("DataFlowIssue")
    private static void tappingCountsDown(GameTestHelper helper) {
        // Three aged servings and five glasses: each tap takes one glass and returns one aged red
        // wine, down to 0 servings and 2 glasses. A fourth tap returns empty and keeps the
        // glasses.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 3, FERMENT + AGE);
        ItemStack glasses = new ItemStack(DrinkItems.WINE_GLASS.get(), 5);

        // Tap one by one: a glass per serving, no more.
        for (int left = 2; left >= 0; left--) {
            ItemStack drink = barrel.tap(glasses, null);
            helper.assertTrue(drink.is(DrinkItems.AGED_RED_WINE.get()) && drink.getCount() == 1,
                    "one aged red wine: " + drink);
            helper.assertValueEqual(barrel.servings(), left, "servings left");
        }
        helper.assertValueEqual(glasses.getCount(), 2, "one glass per serving");
        helper.assertTrue(barrel.tap(glasses, null).isEmpty(), "nothing left to tap");
        helper.assertValueEqual(glasses.getCount(), 2, "no glass used on an empty barrel");

        // Empty again: the timer forgets, the bung with it.
        helper.assertValueEqual(barrel.stage(), BarrelStage.EMPTY, "empty barrel resets");
        helper.assertValueEqual(barrel.age(), 0L, "the timer resets");
        tickBarrel(helper, POS);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.BUNG), BungState.CORK,
                "cork again");
        // The new batch starts at age 0 although this barrel aged a batch before.
        pour(helper, barrel, BaseItems.BARLEY_WORT_BUCKET.get(), 1);
        helper.assertValueEqual(barrel.age(), 0L, "a new batch starts its own timer");

        // And young pale ale comes out in a mug.
        barrel.setAge(FERMENT);
        ItemStack mugs = new ItemStack(DrinkItems.MUG.get(), 4);
        helper.assertTrue(barrel.tap(mugs, null).is(DrinkItems.BARLEY_ALE.get()), "young pale ale in a mug");
        helper.succeed();
    }

    private static void wrongVesselUsesNothing(GameTestHelper helper) {
        // Wine's vessel is the wine glass. Mugs and glass bottles both get an empty result from
        // tap, and the mugs and the four servings stay as they were.
        AgingBarrelBlockEntity wine = wineBarrel(helper, POS, 4, FERMENT);
        ItemStack mugs = new ItemStack(DrinkItems.MUG.get(), 3);
        helper.assertTrue(wine.tap(mugs, null).isEmpty(), "wine isn't served in a mug");
        helper.assertTrue(wine.vesselNeeded() == DrinkItems.WINE_GLASS.get(), "wine needs a wine glass");
        helper.assertTrue(wine.tap(new ItemStack(Items.GLASS_BOTTLE), null).isEmpty(), "nor in a glass bottle");
        helper.assertValueEqual(mugs.getCount(), 3, "mugs kept");
        helper.assertValueEqual(wine.servings(), 4, "servings kept");

        // Interacting with the block with the wrong vessel costs nothing either: no wine into the mugs.
        Player player = playerHolding(helper, new ItemStack(DrinkItems.MUG.get(), 2), GameType.SURVIVAL);
        helper.useBlock(POS, player);
        helper.assertTrue(player.getMainHandItem().is(DrinkItems.MUG.get())
                && player.getMainHandItem().getCount() == 2, "the hint uses nothing up");
        helper.assertValueEqual(count(player, DrinkItems.RED_WINE.get()), 0, "no wine in a mug");

        // And while the wine is still fermenting, it doesn't pour at all.
        AgingBarrelBlockEntity fermenting = wineBarrel(helper, POS.east(), 4, 10L);
        ItemStack glasses = new ItemStack(DrinkItems.WINE_GLASS.get(), 2);
        helper.assertTrue(fermenting.tap(glasses, null).isEmpty(), "still fermenting");
        helper.assertValueEqual(glasses.getCount(), 2, "glasses kept while fermenting");
        helper.succeed();
    }

    // --------------------------------------------------------------------- player interactions

    private static void playerInteractions(GameTestHelper helper) {
        // One barrel goes through hand interactions, each relying on the servings the last one
        // left: a bucket (4), a bottle (5), undo with a glass bottle (4), an empty hand (4), a
        // wine glass once aged to FERMENT (3), stone, and a creative player (2).
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);

        // Bucket by hand.
        Player player = playerHolding(helper, new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()), GameType.SURVIVAL);
        helper.useBlock(POS, player);
        helper.assertTrue(player.getMainHandItem().is(Items.BUCKET), "the hand holds the empty bucket");
        helper.assertValueEqual(barrel.servings(), 4, "a bucket by hand");

        // Bottle by hand: the hand still holds juice, so the glass bottle goes into the inventory.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BaseItems.GRAPE_JUICE.get(), 3));
        helper.useBlock(POS, player);
        helper.assertValueEqual(player.getMainHandItem().getCount(), 2, "one bottle poured");
        helper.assertValueEqual(count(player, Items.GLASS_BOTTLE), 1, "its glass bottle in the inventory");
        helper.assertValueEqual(barrel.servings(), 5, "a bottle by hand");

        // Undo by hand fills the bottle in the hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
        // A single glass bottle in hand is replaced by the juice it is filled with.
        helper.useBlock(POS, player);
        helper.assertTrue(player.getMainHandItem().is(BaseItems.GRAPE_JUICE.get()), "undo fills the bottle in the hand");
        helper.assertValueEqual(barrel.servings(), 4, "after undo");

        // An empty hand shows the status and changes nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        helper.useBlock(POS, player);
        helper.assertValueEqual(barrel.servings(), 4, "status changes nothing");

        // Young wine taps into a glass.
        barrel.setAge(FERMENT);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.WINE_GLASS.get(), 2));
        // Two glasses in hand: one is used and the red wine goes to the inventory, while the other
        // glass stays in the hand.
        helper.useBlock(POS, player);
        helper.assertValueEqual(player.getMainHandItem().getCount(), 1, "one glass used");
        helper.assertValueEqual(count(player, DrinkItems.RED_WINE.get()), 1, "a red wine in the inventory");
        helper.assertValueEqual(barrel.servings(), 3, "after tapping by hand");

        // Stone passes.
        ItemStack stone = new ItemStack(Items.STONE);
        // Calls the state's useItemOn directly so the InteractionResult can be read. Stone is
        // neither a base, an undo container nor a vessel, so the barrel must answer PASS.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(helper.absolutePos(POS)), Direction.UP,
                helper.absolutePos(POS), false);
        InteractionResult result = helper.getBlockState(POS).useItemOn(stone, helper.getLevel(), player,
                InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(result == InteractionResult.PASS, "stone passes: " + result);

        // Creative: the vessel stays put, one serving still comes out.
        Player creative = playerHolding(helper, new ItemStack(DrinkItems.WINE_GLASS.get()), GameType.CREATIVE);
        // The creative abilities are set on the mock player explicitly. With them the glass stays
        // in hand while the servings still drop from 3 to 2.
        GameType.CREATIVE.updatePlayerAbilities(creative.getAbilities());
        helper.useBlock(POS, creative);
        helper.assertTrue(creative.getMainHandItem().is(DrinkItems.WINE_GLASS.get()), "creative keeps the glass");
        helper.assertValueEqual(barrel.servings(), 2, "a serving still goes");
        helper.succeed();
    }

    // ------------------------------------------------------------------------------------ automation

    private static void hopperAutomation(GameTestHelper helper) {
        // The barrel sits at y 2. The hopper below faces north, not up into the barrel, so it only
        // pulls from the barrel and never pushes back; the one above faces down into the barrel.
        BlockPos barrelPos = new BlockPos(2, 2, 2);
        BlockPos below = barrelPos.below();
        BlockPos above = barrelPos.above();
        BlockPos side = barrelPos.east();

        // A hopper pointing down at the barrel's input and another one catching the barrel's output.
        helper.setBlock(below, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH));
        AgingBarrelBlockEntity barrel = placeBarrel(helper, barrelPos);
        helper.setBlock(above, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        HopperBlockEntity top = helper.getBlockEntity(above, HopperBlockEntity.class);
        // Two juice buckets and a juice bottle: 4 + 4 fills the barrel to 8, so the bottle must
        // stay behind in the top hopper.
        top.setItem(0, new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()));
        top.setItem(1, new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()));
        top.setItem(2, new ItemStack(BaseItems.GRAPE_JUICE.get()));
        HopperBlockEntity bottom = helper.getBlockEntity(below, HopperBlockEntity.class);

        // The sequence waits for 8 servings, then for both empty buckets to reach the lower
        // hopper, which shows emptied containers end up where a hopper below can pull them.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(barrel.servings(), 8, "two buckets poured in by the hopper"))
                .thenWaitUntil(() -> helper.assertValueEqual(countIn(bottom, Items.BUCKET), 2, "empty buckets pulled out below"))
                .thenExecute(() -> {
                    // The bottle doesn't fit into the full barrel.
                    helper.assertValueEqual(countIn(top, BaseItems.GRAPE_JUICE.get()), 1, "the 9th serving waits in the hopper");

                    // Young wine, and glasses from a hopper at the side.
                    barrel.setAge(FERMENT);
                    helper.setBlock(side, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.WEST));
                    helper.getBlockEntity(side, HopperBlockEntity.class)
                            .setItem(0, new ItemStack(DrinkItems.WINE_GLASS.get(), 3));
                })
                .thenWaitUntil(() -> helper.assertValueEqual(
                        countIn(bottom, DrinkItems.RED_WINE.get()), 3, "three wines tapped into the hopper below"))
                .thenExecute(() -> {
                    helper.assertValueEqual(barrel.servings(), 5, "servings after three");
                    helper.assertValueEqual(countIn(helper.getBlockEntity(side,
                            HopperBlockEntity.class), DrinkItems.WINE_GLASS.get()), 0, "glasses used");
                    // Every slot but the first is empty.
                    for (int slot = 0; slot < 4; slot++) {
                        if (slot != 0) {
                            helper.assertTrue(barrel.stackIn(slot).isEmpty(), "slot " + slot + " empty: " + barrel.stackIn(slot));
                        }
                    }
                })
                .thenSucceed();
    }

    private static int countIn(HopperBlockEntity hopper, Item item) {
        // Sums the item over every slot of the hopper.
        int n = 0;
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            if (hopper.getItem(i).is(item)) n += hopper.getItem(i).getCount();
        }
        return n;
    }

    private static void hopperNeverJams(GameTestHelper helper) {
        // A fermenting grape barrel sits under a hopper with four wort bottles and four stone, and
        // neither may enter. After 60 ticks both stacks are whole, the servings are still 2 and
        // input slot 0 is empty, so a refused item never takes up the input slot.
        BlockPos barrelPos = new BlockPos(2, 1, 2);
        AgingBarrelBlockEntity barrel = wineBarrel(helper, barrelPos, 2, 0L);
        helper.setBlock(barrelPos.above(), Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        HopperBlockEntity top = helper.getBlockEntity(barrelPos.above(), HopperBlockEntity.class);
        top.setItem(0, new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get(), 4));
        top.setItem(1, new ItemStack(Items.STONE, 4));

        // Bases don't go in from the side.
        SlotAccess sideHandler = Services.PLATFORM.itemAccess(helper.getLevel(), helper.absolutePos(barrelPos), Direction.EAST);
        // The east-face handler must exist, and one juice bottle offered to each slot it exposes
        // must give 0 in total. The transaction is closed without a commit.
        helper.assertTrue(sideHandler != null, "side handler");
        try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
            int inserted = 0;
            for (int i = 0; i < sideHandler.size(); i++) {
                inserted += sideHandler.insert(i, SlotAccess.of(BaseItems.GRAPE_JUICE.get()), 1, tx);
            }
            helper.assertValueEqual(inserted, 0, "bases don't go in from the side");
        }

        helper.runAfterDelay(60L, () -> {
            // Another base and stone stay in the hopper; the input slot stays free.
            helper.assertValueEqual(countIn(top, BaseItems.BARLEY_WORT_BOTTLE.get()), 4, "other base stays in the hopper");
            helper.assertValueEqual(countIn(top, Items.STONE), 4, "stone stays in the hopper");
            helper.assertValueEqual(barrel.servings(), 2, "barrel unchanged");
            helper.assertTrue(barrel.stackIn(0).isEmpty(), "input slot never jammed");
            helper.succeed();
        });
    }

    /** The dispenser behaviours, fired by hand: pouring, a wrong vessel, tapping, and a dispenser with no barrel. */
    @SuppressWarnings("DataFlowIssue")
    private static void dispensers(GameTestHelper helper) {
        // The dispenser behaviours are looked up in DISPENSER_REGISTRY by item and called directly
        // with a BlockSource for the dispenser at (1,1,2) facing east, so the barrel is the block
        // it faces. dispense returns what stays in the dispenser slot: an empty bucket, the shrunk
        // bottle stack, the untouched mugs, and for a lone glass the wine.
        BlockPos dispenserPos = new BlockPos(1, 1, 2);
        BlockPos barrelPos = dispenserPos.east();

        helper.setBlock(dispenserPos, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
        AgingBarrelBlockEntity barrel = placeBarrel(helper, barrelPos);
        DispenserBlockEntity dispenser = helper.getBlockEntity(dispenserPos, DispenserBlockEntity.class);
        BlockSource source = new BlockSource(helper.getLevel(), helper.absolutePos(dispenserPos),
                helper.getBlockState(dispenserPos), dispenser);

        // A bucket pours four servings and the dispenser keeps the empty bucket.
        ItemStack bucket = new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get());
        ItemStack afterBucket = DispenserBlock.DISPENSER_REGISTRY.get(bucket.getItem()).dispense(source, bucket);
        helper.assertTrue(afterBucket.is(Items.BUCKET), "the dispenser keeps the empty bucket: " + afterBucket);

        // A bottle pours one serving; the glass bottle goes into the dispenser.
        ItemStack bottles = new ItemStack(BaseItems.GRAPE_JUICE.get(), 3);
        ItemStack afterBottle = DispenserBlock.DISPENSER_REGISTRY.get(bottles.getItem()).dispense(source, bottles);
        helper.assertValueEqual(afterBottle.getCount(), 2, "one bottle poured");
        helper.assertValueEqual(barrel.servings(), 5, "4 + 1 by dispenser");
        // The glass bottle from a poured bottle cannot replace a stack that still holds two
        // bottles, so it goes into the dispenser's inventory; the loop adds up every slot and
        // expects exactly one.
        int glassInDispenser = 0;
        for (int i = 0; i < dispenser.getContainerSize(); i++) {
            if (dispenser.getItem(i).is(Items.GLASS_BOTTLE)) glassInDispenser += dispenser.getItem(i).getCount();
        }
        helper.assertValueEqual(glassInDispenser, 1, "the glass bottle went into the dispenser");

        // Mugs at wine: nothing is used.
        barrel.setAge(FERMENT);
        ItemStack mugs = new ItemStack(DrinkItems.MUG.get(), 2);
        ItemStack afterMug = DispenserBlock.DISPENSER_REGISTRY.get(mugs.getItem()).dispense(source, mugs);
        helper.assertValueEqual(afterMug.getCount(), 2, "wrong vessel: nothing used");

        // The last glass comes back as wine.
        ItemStack glass = new ItemStack(DrinkItems.WINE_GLASS.get());
        ItemStack afterGlass = DispenserBlock.DISPENSER_REGISTRY.get(glass.getItem()).dispense(source, glass);
        helper.assertTrue(afterGlass.is(DrinkItems.RED_WINE.get()), "the last glass comes back as wine: " + afterGlass);
        helper.assertValueEqual(barrel.servings(), 4, "one serving tapped");

        // Without a barrel in front, the default behaviour throws one.
        BlockPos lone = new BlockPos(1, 1, 0);
        helper.setBlock(lone, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.UP));
        DispenserBlockEntity loneDispenser = helper.getBlockEntity(lone, DispenserBlockEntity.class);
        BlockSource loneSource = new BlockSource(helper.getLevel(), helper.absolutePos(lone),
                helper.getBlockState(lone), loneDispenser);
        ItemStack dropped = DispenserBlock.DISPENSER_REGISTRY.get(DrinkItems.MUG.get())
                .dispense(loneSource, new ItemStack(DrinkItems.MUG.get(), 2));
        helper.assertValueEqual(dropped.getCount(), 1, "the default behaviour throws one mug");
        helper.succeed();
    }

    /** A redstone pulse fires the dispenser into the barrel. */
    private static void dispenserRedstonePulse(GameTestHelper helper) {
        // The redstone block placed west powers the dispenser once. succeedWhen retries until
        // exactly one of the two wort bottles is in the barrel as wheat wort; a second firing
        // would leave 2 servings, and the test would run out of ticks.
        BlockPos dispenserPos = new BlockPos(1, 1, 2);
        helper.setBlock(dispenserPos, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
        AgingBarrelBlockEntity barrel = placeBarrel(helper, dispenserPos.east());
        helper.getBlockEntity(dispenserPos, DispenserBlockEntity.class)
                .setItem(0, new ItemStack(BaseItems.WHEAT_WORT_BOTTLE.get(), 2));

        helper.setBlock(dispenserPos.west(), Blocks.REDSTONE_BLOCK);
        helper.succeedWhen(() -> {
            // One pulse, one bottle.
            helper.assertValueEqual(barrel.servings(), 1, "one bottle per pulse");
            helper.assertTrue(barrel.drink().is(DrinkItems.WHEAT_BEER.get()), "wheat wort in the barrel");
        });
    }

    // ------------------------------------------------------------------------------------- breaking

    private static void keepsBatchWhenBroken(GameTestHelper helper) {
        // A five-serving batch at age 30000, between FERMENT and FERMENT + AGE and so young, with
        // two glasses in slot 1, is broken with drops. Only the barrel item and the glasses may
        // drop, and the barrel item carries the batch with an elapsed age within ten ticks of
        // 30000.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 5, 30000L);
        barrel.setStack(1, new ItemStack(DrinkItems.WINE_GLASS.get(), 2));

        helper.getLevel().destroyBlock(helper.absolutePos(POS), true);

        ItemStack barrelItem = ItemStack.EMPTY;
        int glasses = 0;
        for (ItemEntity item : dropsAround(helper, POS)) {
            ItemStack stack = item.getItem();
            if (stack.is(BarrelRegistry.AGING_BARREL_ITEM.get())) {
                barrelItem = stack.copy();
            } else if (stack.is(DrinkItems.WINE_GLASS.get())) {
                glasses += stack.getCount();
            } else {
                helper.fail("unexpected drop " + stack);
            }
            // Each drop is discarded once counted, so nothing is picked up or merged while the
            // test waits.
            item.discard();
        }
        helper.assertValueEqual(glasses, 2, "slot items drop");

        // contentsOf reads the batch from the barrel item; stageAt(elapsed) gives the stage it
        // would have at its own age.
        BarrelContents contents = AgingBarrelItem.contentsOf(barrelItem);
        helper.assertValueEqual(contents.servings(), 5, "servings in the item");
        helper.assertValueEqual(contents.stageAt(contents.elapsed()), BarrelStage.YOUNG, "stage in the item");
        helper.assertTrue(contents.elapsed() >= 30000 && contents.elapsed() < 30000 + 10,
                "age in the item: " + contents.elapsed());
        long elapsed = contents.elapsed();

        // A barrel as an item doesn't age: the timer holds until it is placed again.
        ItemStack item = barrelItem;
        // After 40 ticks the stored age must not have moved. The item is then placed back on the
        // block below POS, and the new block entity must carry on from exactly that age.
        helper.runAfterDelay(40L, () -> {
            helper.assertValueEqual(AgingBarrelItem.contentsOf(item).elapsed(), elapsed, "no aging as an item");

            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            player.setItemInHand(InteractionHand.MAIN_HAND, item);
            helper.placeAt(player, item, POS.below(), Direction.UP);

            AgingBarrelBlockEntity placed = helper.getBlockEntity(POS, AgingBarrelBlockEntity.class);
            helper.assertValueEqual(placed.servings(), 5, "servings after placing");
            helper.assertValueEqual(placed.age(), elapsed, "carries on from the age it had (paused while an item)");
            helper.assertTrue(placed.content().is(DrinkItems.RED_WINE.get()), "still red wine");
            helper.succeed();
        });
    }

    /** Comparator: 0 when empty, 1-15 with the fill, read the way a comparator reads. */
    private static void comparatorOutput(GameTestHelper helper) {
        // The expected table is 2n - 1 for n servings and 0 for none; e.g. 4 servings give 7 and 8
        // give 15.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        // The expected signal for 0 to 8 servings.
        int[] expected = {0, 1, 3, 5, 7, 9, 11, 13, 15};
        helper.assertValueEqual(barrel.comparatorSignal(), 0, "empty");
        for (int servings = 1; servings <= 8; servings++) {
            pour(helper, barrel, BaseItems.GRAPE_JUICE.get(), 1);
            helper.assertValueEqual(barrel.comparatorSignal(), expected[servings], servings + " servings");
        }

        // And read by a real comparator pointing at it.
        BlockPos comparatorPos = POS.south();
        // The comparator south of the barrel faces north, reading from it, and stands on stone;
        // its output is polled until the level has updated it.
        helper.setBlock(comparatorPos.below(), Blocks.STONE);
        helper.setBlock(comparatorPos, Blocks.COMPARATOR.defaultBlockState()
                .setValue(ComparatorBlock.FACING, Direction.NORTH));
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(helper.getBlockEntity(comparatorPos,
                        ComparatorBlockEntity.class).getOutputSignal(), 15, "full barrel"))
                .thenExecute(() -> {
                    // Wine leaves with servings; the signal follows them down.
                    barrel.setAge(FERMENT);
                    // Four taps leave 4 servings, so the real comparator must fall from 15 to 7.
                    ItemStack glasses = new ItemStack(DrinkItems.WINE_GLASS.get(), 4);
                    for (int i = 0; i < 4; i++) barrel.tap(glasses, null);
                })
                .thenWaitUntil(() -> helper.assertValueEqual(helper.getBlockEntity(comparatorPos,
                        ComparatorBlockEntity.class).getOutputSignal(), 7, "4 servings left"))
                .thenSucceed();
    }

    /** Wine tapped by a hopper lowers the comparator signal. */
    private static void hopperTapsMoveTheComparator(GameTestHelper helper) {
        // The same layout as hopperAutomation plus a comparator to the south. Eight servings are
        // made young, glasses come from a west-facing side hopper, four red wines reach the hopper
        // below, and the comparator must then read 7 for 4 servings. Taps done by hoppers
        // therefore update the comparator too.
        BlockPos barrelPos = new BlockPos(2, 2, 2);
        helper.setBlock(barrelPos.below(), Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH));
        AgingBarrelBlockEntity barrel = placeBarrel(helper, barrelPos);
        BlockPos comparatorPos = barrelPos.south();
        helper.setBlock(comparatorPos.below(), Blocks.STONE);
        helper.setBlock(comparatorPos, Blocks.COMPARATOR.defaultBlockState()
                .setValue(ComparatorBlock.FACING, Direction.NORTH));
        pour(helper, barrel, BaseItems.GRAPE_JUICE.get(), 8);
        barrel.setAge(FERMENT);
        BlockPos side = barrelPos.east();

        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(helper.getBlockEntity(comparatorPos,
                        ComparatorBlockEntity.class).getOutputSignal(), 15, "full barrel"))
                .thenExecute(() -> {
                    // Glasses from a hopper at the side.
                    helper.setBlock(side, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.WEST));
                    helper.getBlockEntity(side, HopperBlockEntity.class)
                            .setItem(0, new ItemStack(DrinkItems.WINE_GLASS.get(), 4));
                })
                .thenWaitUntil(() -> helper.assertValueEqual(countIn(helper.getBlockEntity(barrelPos.below(),
                        HopperBlockEntity.class), DrinkItems.RED_WINE.get()), 4, "four wines tapped into the hopper below"))
                .thenWaitUntil(() -> {
                    helper.assertValueEqual(barrel.servings(), 4, "servings after four");
                    helper.assertValueEqual(helper.getBlockEntity(comparatorPos,
                            ComparatorBlockEntity.class).getOutputSignal(), 7, "4 servings left");
                })
                .thenSucceed();
    }

    /** A slot change marks the chunk unsaved. */
    private static void slotChangeIsSaved(GameTestHelper helper) {
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);

        // Nothing else touches the barrel after this, so the filled slot has to mark the chunk by itself.
        LevelChunk chunk = helper.getLevel().getChunkAt(helper.absolutePos(POS));
        // tryMarkSaved clears the chunk's unsaved flag, so the check after setStack sees only what
        // the slot change did.
        chunk.tryMarkSaved();
        helper.assertFalse(chunk.isUnsaved(), "chunk saved");
        barrel.setStack(1, new ItemStack(DrinkItems.WINE_GLASS.get(), 2));
        helper.assertTrue(chunk.isUnsaved(), "chunk unsaved after a slot change");
        helper.assertValueEqual(barrel.stackIn(1).getCount(), 2, "vessels in the slot");
        helper.succeed();
    }

    private static void saveLoadRoundtrip(GameTestHelper helper) {
        // Six servings at FERMENT + 10, vessels in slot 1, a bucket in slot 3, and a custom name
        // applied from an item that carries this barrel's own contents, so the batch is the same
        // after applying it. The full save is loaded into a new block entity at the same position
        // and compared field by field.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 6, FERMENT + 10);
        barrel.setStack(1, new ItemStack(DrinkItems.WINE_GLASS.get(), 3));
        barrel.setStack(3, new ItemStack(Items.BUCKET));
        // A custom name, taken over from an item.
        ItemStack named = new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get());
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Wedding Wine"));
        named.set(BarrelRegistry.BARREL_CONTENTS.get(), barrel.contents());
        barrel.applyComponentsFromItemStack(named);
        CompoundTag tag = barrel.saveWithFullMetadata(helper.getLevel().registryAccess());
        long age = barrel.age();

        AgingBarrelBlockEntity copy = new AgingBarrelBlockEntity(helper.absolutePos(POS), helper.getBlockState(POS));
        // The copy gets the level before loading, as a placed block entity has one; the age to
        // compare against was read from the original right after saving.
        copy.setLevel(helper.getLevel());
        copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                helper.getLevel().registryAccess(), tag));

        helper.assertValueEqual(copy.servings(), 6, "servings");
        helper.assertValueEqual(copy.age(), age, "age");
        helper.assertValueEqual(copy.stage(), BarrelStage.YOUNG, "stage");
        helper.assertValueEqual(copy.stackIn(1).getCount(), 3, "vessel slot");
        helper.assertTrue(copy.stackIn(3).is(Items.BUCKET), "container slot");
        helper.assertTrue(copy.getCustomName() != null && copy.getCustomName().getString().equals("Wedding Wine"),
                "name");
        helper.succeed();
    }

    /**
     * Random actions by hand, by dispenser, by hopper, through the side access, with time and saving:
     * nothing is made up and nothing gets lost along the way.
     */
    private static void conservationRandomActions(GameTestHelper helper) {
        // A hopper above facing down into the barrel, one below facing north to pull from it, and
        // a dispenser to the west facing east into it.
        BlockPos barrelPos = new BlockPos(2, 2, 2);
        BlockPos topPos = barrelPos.above();
        BlockPos bottomPos = barrelPos.below();
        BlockPos dispenserPos = barrelPos.west();

        // A hopper above and below the barrel, and a dispenser next to it.
        helper.setBlock(bottomPos, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.NORTH));
        AgingBarrelBlockEntity barrel = placeBarrel(helper, barrelPos);
        helper.setBlock(topPos, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        helper.setBlock(dispenserPos, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
        HopperBlockEntity top = helper.getBlockEntity(topPos, HopperBlockEntity.class);
        HopperBlockEntity bottom = helper.getBlockEntity(bottomPos, HopperBlockEntity.class);
        DispenserBlockEntity dispenser = helper.getBlockEntity(dispenserPos, DispenserBlockEntity.class);
        BlockSource source = new BlockSource(helper.getLevel(), helper.absolutePos(dispenserPos),
                helper.getBlockState(dispenserPos), dispenser);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos absolute = helper.absolutePos(barrelPos);

        // The items outside the barrel and the containers; everything taken from or given back is counted here.
        Map<Item, Integer> outside = new HashMap<>();
        // The starting stock is 24 juice bottles, 5 juice buckets, 6 glass bottles, 3 buckets, 14
        // wine glasses and 4 mugs. totals turns that into 24 + 4 * 5 = 44 servings, 6 + 24 = 30
        // glass bottles, 3 + 5 = 8 buckets, 14 wine glasses and 4 mugs.
        outside.put(BaseItems.GRAPE_JUICE.get(), 24);
        outside.put(BaseItems.GRAPE_JUICE_BUCKET.get(), 5);
        outside.put(Items.GLASS_BOTTLE, 6);
        outside.put(Items.BUCKET, 3);
        outside.put(DrinkItems.WINE_GLASS.get(), 14);
        outside.put(DrinkItems.MUG.get(), 4);
        // Items for the hand, hopper and side-access actions are drawn from this list.
        List<Item> pool = List.copyOf(outside.keySet());
        // The items the dispenser is fired with.
        List<Item> dispensable = List.of(BaseItems.GRAPE_JUICE.get(), BaseItems.GRAPE_JUICE_BUCKET.get(),
                DrinkItems.WINE_GLASS.get(), DrinkItems.MUG.get());
        // null is one of the sides tried for side access, next to the six faces.
        Direction[] sides = {null, Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.EAST,
                Direction.WEST};

        Random random = new Random(20261106L);
        // expected is taken once before any step; every step must leave all five totals equal to
        // it.
        int[] expected = totals(everywhere(outside, top, bottom, dispenser), barrel);
        for (int step = 0; step < 400; step++) {
            // nextInt(10) splits the actions: 0 to 2 a player click, 3 and 4 the dispenser, 5 and
            // 6 the hoppers, 7 side access, 8 passing time, 9 save and load.
            int action = random.nextInt(10);
            Item item = pool.get(random.nextInt(pool.size()));
            if (action < 3) {
                // A player uses one item on the barrel; whatever ends up in the inventory goes back outside.
                if (outside.getOrDefault(item, 0) > 0) {
                    take(outside, item, 1);
                    player.getInventory().clearContent();
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                    helper.useBlock(barrelPos, player);
                    for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                        ItemStack stack = player.getInventory().getItem(i);
                        if (!stack.isEmpty()) outside.merge(stack.getItem(), stack.getCount(), Integer::sum);
                    }
                    player.getInventory().clearContent();
                }
            } else if (action < 5) {
                // The dispenser, fired by hand.
                Item fed = dispensable.get(random.nextInt(dispensable.size()));
                // Only the four items in dispensable are fed. The returned stack, and anything the
                // behaviour put into the dispenser's own slots, goes back outside.
                if (outside.getOrDefault(fed, 0) > 0) {
                    take(outside, fed, 1);
                    ItemStack result = DispenserBlock.DISPENSER_REGISTRY.get(fed).dispense(source, new ItemStack(fed));
                    if (!result.isEmpty()) outside.merge(result.getItem(), result.getCount(), Integer::sum);
                    drain(dispenser, outside);
                }
            } else if (action < 7) {
                // An item into the top hopper, then the hoppers and the barrel ticked by hand.
                if (outside.getOrDefault(item, 0) > 0 && top.getItem(0).isEmpty()) {
                    take(outside, item, 1);
                    top.setItem(0, new ItemStack(item));
                }
                for (int t = 0; t < 8; t++) {
                    HopperBlockEntity.pushItemsTick(helper.getLevel(), helper.absolutePos(topPos),
                            helper.getBlockState(topPos), top);
                    HopperBlockEntity.pushItemsTick(helper.getLevel(), helper.absolutePos(bottomPos),
                            helper.getBlockState(bottomPos), bottom);
                    tickBarrel(helper, barrelPos);
                }
                drain(bottom, outside);
                if (random.nextBoolean()) drain(top, outside);
            } else if (action < 8) {
                // Side access in a transaction, committed most of the time and rolled back otherwise.
                Direction side = sides[random.nextInt(sides.length)];
                SlotAccess handler = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, side);
                boolean insert = random.nextBoolean();
                int amount = 1 + random.nextInt(4);
                try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
                    int done = 0;
                    for (int i = 0; i < handler.size() && done < amount; i++) {
                        // When inserting, want is capped by what is outside minus what this
                        // transaction already inserted, so nothing is inserted that the counts
                        // don't hold; e.g. amount 4 with 2 outside allows 2 in all. Extraction
                        // asks each slot in turn for the rest of amount.
                        int want = insert ? Math.min(amount - done, outside.getOrDefault(item, 0) - done)
                                : amount - done;
                        if (want <= 0) break;
                        done += insert ? handler.insert(i, SlotAccess.of(item), want, tx)
                                : handler.extract(i, SlotAccess.of(item), want, tx);
                    }
                    // nextInt(5) > 0 commits four times in five. The outside counts change only on
                    // commit, so the totals check catches any change that stays without one.
                    if (random.nextInt(5) > 0) { // Mostly kept; otherwise rolled back.
                        tx.commit();
                        if (insert) take(outside, item, done);
                        else outside.merge(item, done, Integer::sum);
                    }
                }
            } else if (action < 9) {
                // Time passes: a few ticks or a whole day.
                barrel.setAge(barrel.age() + (random.nextBoolean() ? random.nextInt(200) : FERMENT));
                tickBarrel(helper, barrelPos);
            } else {
                // Saved and loaded again.
                CompoundTag tag = barrel.saveWithFullMetadata(helper.getLevel().registryAccess());
                barrel.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                        helper.getLevel().registryAccess(), tag));
            }
            // The totals are computed again from outside, the three containers, the barrel's slots
            // and its servings; a mismatch fails with the step, action and item in the message.
            int[] now = totals(everywhere(outside, top, bottom, dispenser), barrel);
            for (int i = 0; i < now.length; i++) {
                helper.assertValueEqual(now[i], expected[i],
                        "step " + step + " (action " + action + ", " + item + ") total #" + i);
            }
        }

        // Break the barrel: the slot items drop, and the servings stay in the barrel item.
        Map<Item, Integer> inSlots = new HashMap<>();
        // Slots 0 to 3 are recorded before breaking. Then the hoppers are emptied into the counts,
        // the top one removed and the bottom one replaced with stone so no hopper picks up drops,
        // and item entities nearby are discarded so only the break's drops are counted.
        for (int i = 0; i < 4; i++) {
            ItemStack stack = barrel.stackIn(i);
            if (!stack.isEmpty()) inSlots.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        int servings = barrel.servings();
        drain(top, outside);
        drain(bottom, outside);
        helper.setBlock(topPos, Blocks.AIR);
        helper.setBlock(bottomPos, Blocks.STONE);
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(absolute).inflate(3)).forEach(Entity::discard);

        helper.getLevel().destroyBlock(absolute, true);
        Map<Item, Integer> dropped = new HashMap<>();
        int barrelServings = 0;
        for (ItemEntity item : dropsAround(helper, barrelPos)) {
            ItemStack stack = item.getItem();
            if (stack.is(BarrelRegistry.AGING_BARREL_ITEM.get())) {
                barrelServings += AgingBarrelItem.contentsOf(stack).servings();
            } else {
                dropped.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }
        // The loose drops must match the slots item by item, and the servings must all be inside
        // the barrel item.
        helper.assertValueEqual(dropped, inSlots, "slot items dropped");
        helper.assertValueEqual(barrelServings, servings, "servings kept in the barrel item");
        helper.succeed();
    }

    /** Moves everything in the container to the outside counts. */
    private static void drain(Container container, Map<Item, Integer> outside) {
        // Clearing each slot after counting it moves the items out of the container, so they are
        // counted once, in outside only.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                outside.merge(stack.getItem(), stack.getCount(), Integer::sum);
                container.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /** The outside counts plus everything the containers hold. */
    private static Map<Item, Integer> everywhere(Map<Item, Integer> outside, Container... containers) {
        // Works on a copy, so outside is unchanged; items still in a container count as if they
        // were outside.
        Map<Item, Integer> all = new HashMap<>(outside);
        for (Container container : containers) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (!stack.isEmpty()) all.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }
        return all;
    }

    private static void take(Map<Item, Integer> outside, Item item, int amount) {
        // Subtracts by merging a negative amount. Every caller first checks that the item is
        // outside or caps the amount by what is, so the count never drops below 0.
        outside.merge(item, -amount, Integer::sum);
    }

    /** The totals no action may change: servings, glass bottles, buckets, wine glasses and mugs. */
    private static int[] totals(Map<Item, Integer> outside, AgingBarrelBlockEntity barrel) {
        // Adds the barrel's four slots to the counts and returns five numbers. Servings count a
        // juice bottle as 1, a juice bucket as 4, each wine as 1, plus the barrel's servings.
        // Glass bottles include those holding juice, buckets those holding juice, wine glasses
        // those holding wine. E.g. pouring one juice bottle moves a serving from juice to the
        // barrel and a glass bottle from juice to GLASS_BOTTLE, leaving every total as it was.
        Map<Item, Integer> all = new HashMap<>(outside);
        for (int i = 0; i < 4; i++) {
            ItemStack stack = barrel.stackIn(i);
            if (!stack.isEmpty()) all.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        int juice = all.getOrDefault(BaseItems.GRAPE_JUICE.get(), 0);
        int juiceBuckets = all.getOrDefault(BaseItems.GRAPE_JUICE_BUCKET.get(), 0);
        int wine = all.getOrDefault(DrinkItems.RED_WINE.get(), 0)
                + all.getOrDefault(DrinkItems.AGED_RED_WINE.get(), 0);
        return new int[] {
                juice + 4 * juiceBuckets + wine + barrel.servings(), // servings
                all.getOrDefault(Items.GLASS_BOTTLE, 0) + juice, // every bottle of juice holds a glass bottle
                all.getOrDefault(Items.BUCKET, 0) + juiceBuckets,
                all.getOrDefault(DrinkItems.WINE_GLASS.get(), 0) + wine,
                all.getOrDefault(DrinkItems.MUG.get(), 0),
        };
    }

    /** Barrels side by side form a rack; a barrel on another sits on chocks. */
    private static void racksAndStacking(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A yaw of 0 makes the player look south, so each barrel placed by them faces north with
        // its tap toward them; three placed on the floor at x 1 to 3 make a rack.
        player.setYRot(0); // facing south
        for (int x = 1; x <= 3; x++) {
            placeBarrelItem(helper, player, new BlockPos(x, 0, 2), Direction.UP);
        }
        BlockState left = helper.getBlockState(new BlockPos(1, 1, 2));
        BlockState middle = helper.getBlockState(new BlockPos(2, 1, 2));
        BlockState right = helper.getBlockState(new BlockPos(3, 1, 2));

        // The tap faces the player.
        helper.assertValueEqual(middle.getValue(AgingBarrelBlock.FACING), Direction.NORTH,
                "B1: the tap faces the player");
        // LEFT and RIGHT are relative to the facing: for north, counter-clockwise is west, so LEFT
        // means joined to the west neighbour and RIGHT to the east one.
        Direction facing = middle.getValue(AgingBarrelBlock.FACING);
        // The middle barrel joins both neighbours, the ends join one side each.
        helper.assertTrue(middle.getValue(AgingBarrelBlock.LEFT) && middle.getValue(AgingBarrelBlock.RIGHT),
                "the middle joins both sides");
        helper.assertTrue(!left.getValue(AgingBarrelBlock.LEFT) && left.getValue(AgingBarrelBlock.RIGHT),
                "the west end joins only east: " + left);
        helper.assertTrue(right.getValue(AgingBarrelBlock.LEFT) && !right.getValue(AgingBarrelBlock.RIGHT),
                "the east end joins only west: " + right);
        helper.assertValueEqual(facing.getCounterClockWise(), Direction.WEST, "left is west");
        // A barrel facing another way does not join.
        helper.setBlock(new BlockPos(4, 1, 2), BarrelRegistry.AGING_BARREL.get().defaultBlockState()
                .setValue(AgingBarrelBlock.FACING, Direction.EAST));
        // Setting the east-facing barrel at x 4 must leave the north-facing one at x 3 without a
        // RIGHT join.
        helper.assertFalse(helper.getBlockState(new BlockPos(3, 1, 2)).getValue(AgingBarrelBlock.RIGHT),
                "a barrel facing east doesn't join the rack");

        // A barrel on top of the middle one, then one on top of the east one.
        placeBarrelItem(helper, player, new BlockPos(2, 1, 2), Direction.UP);
        BlockState top = helper.getBlockState(new BlockPos(2, 2, 2));
        // STACKED is set when the barrel stands on another barrel; such a barrel keeps LEFT and
        // RIGHT false.
        helper.assertTrue(top.is(BarrelRegistry.AGING_BARREL.get()) && top.getValue(AgingBarrelBlock.STACKED),
                "on a barrel: chocks");
        helper.assertTrue(!top.getValue(AgingBarrelBlock.LEFT) && !top.getValue(AgingBarrelBlock.RIGHT),
                "stacked barrels have no cradle to join");
        helper.assertFalse(helper.getBlockState(new BlockPos(2, 1, 2)).getValue(AgingBarrelBlock.STACKED),
                "the bottom one keeps its cradle");

        // The second stacked barrel goes on top of the east end, next to the first stacked one;
        // even side by side they stay unjoined.
        placeBarrelItem(helper, player, new BlockPos(3, 1, 2), Direction.UP);
        helper.assertFalse(helper.getBlockState(new BlockPos(2, 2, 2)).getValue(AgingBarrelBlock.RIGHT),
                "no cradle between stacked barrels");

        // Take the middle one away: the one above gets its cradle back, and the rack is broken there.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.AIR);
        helper.assertFalse(helper.getBlockState(new BlockPos(2, 2, 2)).getValue(AgingBarrelBlock.STACKED),
                "no barrel below: cradle again");
        helper.assertFalse(helper.getBlockState(new BlockPos(1, 1, 2)).getValue(AgingBarrelBlock.RIGHT),
                "the rack is broken where the middle was");
        helper.succeed();
    }

    /** The bung follows the stage: cork, airlock while fermenting, cork when young, wax when aged. */
    private static void bungStates(GameTestHelper helper) {
        // Each tick after a change shows the bung the stage asks for. The loop at the end checks
        // BarrelStage.bung for every stage, so any stage not named in the switch must have the
        // cork.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        tickBarrel(helper, POS);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.BUNG), BungState.CORK, "empty");

        pour(helper, barrel, BaseItems.GRAPE_JUICE.get(), 1);
        tickBarrel(helper, POS);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.BUNG), BungState.AIRLOCK, "fermenting");

        barrel.setAge(FERMENT);
        tickBarrel(helper, POS);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.BUNG), BungState.CORK, "young");

        barrel.setAge(FERMENT + AGE);
        tickBarrel(helper, POS);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.BUNG), BungState.WAX, "aged");

        // Every stage has its bung.
        for (BarrelStage stage : BarrelStage.values()) {
            BungState bung = stage.bung();
            BungState expected = switch (stage) {
                case FERMENTING -> BungState.AIRLOCK;
                case AGED -> BungState.WAX;
                default -> BungState.CORK;
            };
            helper.assertValueEqual(bung, expected, "bung of " + stage);
        }
        helper.succeed();
    }

    /** The barrel's status line and the way it tells when the next stage comes. */
    private static void statusLine(GameTestHelper helper) {
        // Status messages are checked by translation key and argument position. Argument 0 is the
        // title, either the drink's name or a named-title component. Argument 1 holds the
        // servings, with the count as its first argument. Argument 2 is the stage text, whose
        // first argument is the ETA.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        helper.assertValueEqual(key(BarrelStatus.of(barrel)), "message.vineandbarrel.aging_barrel.empty", "empty");

        // A bucket and a bottle: the message names what the barrel will become.
        pour(helper, barrel, BaseItems.GRAPE_JUICE_BUCKET.get(), 1);
        // A bucket and a bottle make 5 servings, still fermenting.
        pour(helper, barrel, BaseItems.GRAPE_JUICE.get(), 1);
        Component status = BarrelStatus.of(barrel);
        helper.assertValueEqual(key(status), "message.vineandbarrel.aging_barrel.status", "status");
        Object[] parts = args(status);
        // It names the drink it becomes, not the juice it started as.
        helper.assertValueEqual(((Component) parts[0]).getString(),
                new ItemStack(DrinkItems.RED_WINE.get()).getHoverName().getString(),
                "it names the drink it becomes");
        helper.assertValueEqual(args((Component) parts[1])[0], 5, "5 servings");
        helper.assertValueEqual(key((Component) parts[2]),
                "message.vineandbarrel.aging_barrel.fermenting", "fermenting");

        // A named barrel shows its own name.
        ItemStack named = barrel.getAsItem();
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Wedding Wine"));
        barrel.applyComponentsFromItemStack(named);
        barrel.setAge(FERMENT); // and now it is wine; the ETA follows the stage
        Component renamed = BarrelStatus.of(barrel);
        Component title = (Component) args(renamed)[0];
        helper.assertValueEqual(key(title), "message.vineandbarrel.aging_barrel.named", "named title");
        helper.assertValueEqual(((Component) args(title)[0]).getString(), "Wedding Wine", "the custom name");
        helper.assertValueEqual(key((Component) args(renamed)[2]), "message.vineandbarrel.aging_barrel.aging", "aging");
        helper.assertValueEqual(key((Component) args((Component) args(renamed)[2])[0]),
                "message.vineandbarrel.aging_barrel.when.in_days", "aged in 3 days");

        // Within about a day, the ETA tells the part of the day it falls on.
        helper.assertValueEqual(key(BarrelStatus.when(1000L, FERMENT)),
                "message.vineandbarrel.aging_barrel.when.tomorrow.morning", "a day from morning");
        helper.assertValueEqual(key(BarrelStatus.when(12500L, FERMENT)),
                "message.vineandbarrel.aging_barrel.when.tomorrow.evening", "a day from evening");
        helper.assertValueEqual(key(BarrelStatus.when(1000L, 10000L)),
                "message.vineandbarrel.aging_barrel.when.today.afternoon", "later today");
        helper.assertValueEqual(key(BarrelStatus.when(6000L, 10000L)),
                "message.vineandbarrel.aging_barrel.when.today.night", "tonight");
        helper.assertValueEqual(key(BarrelStatus.when(20000L, 6000L)),
                "message.vineandbarrel.aging_barrel.when.tomorrow.morning", "after midnight is tomorrow morning");
        helper.assertValueEqual(key(BarrelStatus.when(1000, 600)),
                "message.vineandbarrel.aging_barrel.when.soon", "under a minute");
        // No time of day: counted in days.
        helper.assertValueEqual(key(BarrelStatus.when(-1L, 30000L)),
                "message.vineandbarrel.aging_barrel.when.in_days", "no day in the Nether");
        helper.assertValueEqual(BarrelStatus.partOfDay(23999L), "night", "late night");
        helper.succeed();
    }

    /** The tap handle turns while tapping and turns back afterwards. */
    private static void tapHandleTurnsBack(GameTestHelper helper) {
        // The tap sets TAPPING on the block state; succeedWhen polls until a later tick has
        // cleared it.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 2, FERMENT);
        barrel.tap(new ItemStack(DrinkItems.WINE_GLASS.get()), null);
        helper.assertTrue(helper.getBlockState(POS).getValue(AgingBarrelBlock.TAPPING), "the handle turns");
        helper.succeedWhen(() -> helper.assertFalse(helper.getBlockState(POS).getValue(AgingBarrelBlock.TAPPING),
                "and turns back"));
    }

    private static void woodProperties(GameTestHelper helper) {
        // Tags, sound and lava ignition are read from the default state without placing it; the
        // flammability odds are then read from the placed state.
        BlockState barrel = BarrelRegistry.AGING_BARREL.get().defaultBlockState();
        helper.assertTrue(barrel.is(BlockTags.MINEABLE_WITH_AXE), "axe");
        // Wood, with the vanilla barrel's sounds...
        helper.assertValueEqual(barrel.getSoundType(), Blocks.BARREL.defaultBlockState().getSoundType(),
                "wood sounds like the vanilla barrel");
        // ...and lava lights things around it.
        helper.assertTrue(barrel.ignitedByLava(), "lava sets things around it alight, like a vanilla barrel");

        // Fire neither burns it nor catches on it.
        helper.setBlock(POS, barrel);
        helper.assertValueEqual(VBFlammability.burnOdds(helper.getBlockState(POS)), 0, "not flammable");
        helper.assertValueEqual(VBFlammability.igniteOdds(helper.getBlockState(POS)), 0, "fire doesn't catch");

        // An empty barrel item is fuel.
        ItemStack item = new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get());
        // A fresh barrel item has the COOKING_FUEL component. With a batch in it the component
        // must be missing, whether the item comes from getAsItem or from breaking the block.
        helper.assertTrue(item.get(DataComponents.COOKING_FUEL) != null, "an empty barrel is fuel");
        // It keeps its contents, so it stacks to 1.
        helper.assertValueEqual(new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get()).getMaxStackSize(), 1, "keeps contents: stacks to 1");

        // With a batch in it, it is no fuel.
        AgingBarrelBlockEntity full = wineBarrel(helper, POS.east(), 2, 0L);
        helper.assertTrue(full.getAsItem().get(DataComponents.COOKING_FUEL) == null, "picked full: not fuel");
        helper.getLevel().destroyBlock(helper.absolutePos(POS.east()), true);
        ItemStack fullItem = barrelDrop(helper, POS.east());
        helper.assertTrue(!AgingBarrelItem.contentsOf(fullItem).isEmpty()
                && fullItem.get(DataComponents.COOKING_FUEL) == null, "a barrel with a batch is never fuel");
        // Emptied by undo before breaking, it is fuel again.
        AgingBarrelBlockEntity emptied = wineBarrel(helper, POS.east(), 1, 0L);
        // Taking the only serving back with a bottle empties the barrel before it is broken, so
        // its item has no batch.
        emptied.takeBack(new ItemStack(Items.GLASS_BOTTLE), null);
        helper.getLevel().destroyBlock(helper.absolutePos(POS.east()), true);
        helper.assertTrue(barrelDrop(helper, POS.east()).get(DataComponents.COOKING_FUEL) != null,
                "emptied: fuel again");
        helper.succeed();
    }

    /** The one barrel item dropped around the spot, taken out of the world. */
    private static ItemStack barrelDrop(GameTestHelper helper, BlockPos pos) {
        // Fails if two barrel items or none lie in reach. The found one is copied and its entity
        // discarded, so a later call at the same spot starts clean, which woodProperties relies on
        // when it breaks two barrels at POS.east().
        ItemStack found = ItemStack.EMPTY;
        for (ItemEntity item : dropsAround(helper, pos)) {
            if (item.getItem().is(BarrelRegistry.AGING_BARREL_ITEM.get())) {
                helper.assertTrue(found.isEmpty(), "only one barrel drops");
                found = item.getItem().copy();
                item.discard();
            }
        }
        helper.assertFalse(found.isEmpty(), "a barrel dropped");
        return found;
    }

    /** The aging recipes and their times, and the ones that load only with Farmer's Delight. */
    private static void recipesAndFdAbsent(GameTestHelper helper) {
        // Seven aging recipes are looked up by id under aging/; each must use FERMENT and AGE and
        // accept a bucket.
        var recipes = helper.getLevel().recipeAccess();
        for (String id : List.of("red_wine", "sweet_berry_wine", "barley_ale", "wheat_beer",
                "white_wine", "mead", "hard_cider_from_apple_juice")) {
            var recipe = recipes.byKey(ResourceKey.create(Registries.RECIPE, VineAndBarrel.id("aging/" + id)));
            helper.assertTrue(recipe.isPresent() && recipe.get().value() instanceof AgingRecipe, "aging recipe " + id);
            AgingRecipe aging = (AgingRecipe) recipe.get().value();
            helper.assertValueEqual(aging.fermentingTime(), FERMENT, id + " ferments a day");
            helper.assertValueEqual(aging.agingTime(), AGE, id + " ages 3 more days");
            helper.assertTrue(aging.bucket().isPresent(), id + " takes buckets");
        }
        // These recipes load exactly when Farmer's Delight is installed.
        boolean fd = Services.PLATFORM.isModLoaded("farmersdelight");
        for (String id : List.of("hard_cider", "melon_wine")) {
            helper.assertValueEqual(recipes.byKey(ResourceKey.create(Registries.RECIPE,
                    VineAndBarrel.id("aging/" + id))).isPresent(), fd, id + " loads exactly when FD is installed");
        }
        for (DrinkItem drink : List.of(DrinkItems.HARD_CIDER.get(), DrinkItems.AGED_HARD_CIDER.get(),
                DrinkItems.MELON_WINE.get(), DrinkItems.AGED_MELON_WINE.get())) {
            helper.assertTrue(drink instanceof DrinkItem, drink + " exists");
        }
        // Bases without a recipe simply don't brew.
        helper.assertTrue(AgingBarrelBlockEntity.recipeFor(helper.getLevel(), new ItemStack(Items.APPLE)) == null,
                "no recipe for apples");
        helper.succeed();
    }

    /** One vessel per drink, the buffs, and the aged version's level up. */
    @SuppressWarnings("DataFlowIssue")
    private static void drinkItems(GameTestHelper helper) {
        // A drinks tag from another namespace, built by id only; every drink must carry it.
        TagKey<Item> fdDrinks = TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("farmersdelight", "drinks"));
        // For every drink: stacks of 16, the tag, a vessel that is a mug or a wine glass and
        // equals its crafting remainder, a glint only when aged, and not counted as an empty
        // vessel itself.
        for (DrinkItem drink : DrinkItems.allDrinks()) {
            ItemStack stack = new ItemStack(drink);
            helper.assertValueEqual(stack.getMaxStackSize(), 16, drink + " stacks to 16");
            helper.assertTrue(stack.is(fdDrinks), drink + " is an FD drink");
            Item vessel = AgingBarrelBlockEntity.vesselOf(stack);
            helper.assertTrue(vessel == DrinkItems.MUG.get() || vessel == DrinkItems.WINE_GLASS.get(),
                    drink + " comes back as a vessel");
            helper.assertTrue(stack.getItem().getCraftingRemainder() != null
                    && stack.getItem().getCraftingRemainder().item().value() == vessel, drink + " remainder");
            helper.assertValueEqual(Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)),
                    drink.isAged(), drink + " glint");
            helper.assertTrue(!stack.is(BarrelRegistry.DRINK_VESSELS), "a full drink is not an empty vessel");
        }
        // Buff levels and durations.
        for (DrinkItem drink : DrinkItems.allDrinks()) {
            MobEffectInstance buff = drink.buff();
            helper.assertValueEqual(buff.getAmplifier(), drink.isAged() ? 1 : 0, drink + " buff level");
            boolean saturation = buff.getEffect() == MobEffects.SATURATION;
            // Saturation counts as feeding ticks, 5 young or 4 aged; every other buff lasts 900
            // ticks (45 s) young or 1800 (90 s) aged. Aged is amplifier 1, young 0.
            int ticks = saturation ? drink.isAged() ? 4 : 5 : drink.isAged() ? 1800 : 900;
            helper.assertValueEqual(buff.getDuration(), ticks, drink + " buff duration");
        }
        // Aged wheat beer feeds more than young, and at most 10.
        int youngFood = DrinkItems.WHEAT_BEER.get().buff().getDuration()
                * (DrinkItems.WHEAT_BEER.get().buff().getAmplifier() + 1);
        int agedFood = DrinkItems.AGED_WHEAT_BEER.get().buff().getDuration()
                * (DrinkItems.AGED_WHEAT_BEER.get().buff().getAmplifier() + 1);
        helper.assertTrue(youngFood < agedFood && agedFood <= 10,
                "wheat beer feeds " + youngFood + " -> " + agedFood);
        helper.assertTrue(DrinkItems.RED_WINE.get().buff().getEffect() == MobEffects.REGENERATION,
                "red wine: regeneration");
        helper.assertTrue(DrinkItems.SWEET_BERRY_WINE.get().buff().getEffect() == MobEffects.SPEED,
                "sweet berry wine: speed");
        helper.assertTrue(DrinkItems.BARLEY_ALE.get().buff().getEffect() == MobEffects.HASTE, "pale ale: haste");
        helper.assertTrue(DrinkItems.WHEAT_BEER.get().buff().getEffect() == MobEffects.SATURATION,
                "wheat beer: saturation");
        helper.assertTrue(DrinkItems.HARD_CIDER.get().buff().getEffect() == MobEffects.ABSORPTION,
                "hard cider: absorption");
        helper.assertTrue(DrinkItems.MELON_WINE.get().buff().getEffect() == MobEffects.FIRE_RESISTANCE,
                "melon wine: fire resistance");
        helper.assertTrue(DrinkItems.WHITE_WINE.get().buff().getEffect() == MobEffects.NIGHT_VISION,
                "white wine: night vision");
        helper.assertTrue(DrinkItems.MEAD.get().buff().getEffect() == MobEffects.RESISTANCE, "mead: resistance");
        helper.assertTrue(AgingBarrelBlockEntity.vesselOf(new ItemStack(DrinkItems.WHITE_WINE.get()))
                == DrinkItems.WINE_GLASS.get(), "white wine: wine glass");
        helper.assertTrue(AgingBarrelBlockEntity.vesselOf(new ItemStack(DrinkItems.MEAD.get()))
                == DrinkItems.MUG.get(), "mead: mug (Ravel)");
        helper.assertTrue(new ItemStack(DrinkItems.MUG.get()).is(BarrelRegistry.DRINK_VESSELS)
                && new ItemStack(DrinkItems.WINE_GLASS.get()).is(BarrelRegistry.DRINK_VESSELS), "vessels");
        helper.succeed();
    }

    /** Ferment and age the given base, then drink: vessel and buff both come out as the drink's. */
    @SuppressWarnings("DataFlowIssue")
    private static void newDrinkAgesAndTaps(GameTestHelper helper, Item bottle, Item bucket,
                                            DrinkItem young, DrinkItem aged, Item vessel, Item otherVessel) {
        // A bucket and a bottle give 5 servings. At FERMENT the batch is the young drink, refuses
        // otherVessel and taps one serving into vessel. At FERMENT + AGE the next tap gives the
        // aged drink, leaving 3. A TestPlayer then drinks it, keeps the vessel in hand and gets
        // the aged buff at level II.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);

        // A bucket and a bottle.
        ItemStack fullBucket = new ItemStack(bucket);
        ItemStack emptied = barrel.pour(fullBucket, null);
        helper.assertTrue(emptied != null && emptied.is(Items.BUCKET),
                "a bucket of " + bottle + " pours in and comes back empty");
        pour(helper, barrel, bottle, 1);
        helper.assertValueEqual(barrel.servings(), 5, "a bucket and a bottle");
        helper.assertValueEqual(barrel.stage(), BarrelStage.FERMENTING, "fermenting at first");

        barrel.setAge(FERMENT);
        helper.assertValueEqual(barrel.stage(), BarrelStage.YOUNG, "young after a day");
        helper.assertTrue(barrel.content().is(young), "the young drink is " + young);

        // The other vessel does nothing...
        helper.assertTrue(barrel.tap(new ItemStack(otherVessel), null).isEmpty(),
                young + " is not tapped into a " + otherVessel);
        // ...the drink's own vessel taps it.
        ItemStack drink = barrel.tap(new ItemStack(vessel), null);
        // vesselOf on the tapped drink must give back the vessel it was tapped into.
        helper.assertTrue(drink.is(young) && AgingBarrelBlockEntity.vesselOf(drink) == vessel, "tapped " + drink);

        // Three more days and the drink is aged.
        barrel.setAge(FERMENT + AGE);
        helper.assertValueEqual(barrel.stage(), BarrelStage.AGED, "aged after 3 more days");
        ItemStack agedDrink = barrel.tap(new ItemStack(vessel), null);
        helper.assertTrue(agedDrink.is(aged), "the aged drink is " + aged + ", got " + agedDrink);
        helper.assertValueEqual(barrel.servings(), 3, "servings left");

        // Drunk, the vessel stays, and the buff is the drink's own.
        TestPlayer player = drinker(helper, new Vec3(2.5, 2.0, 2.5));
        player.drink(agedDrink);
        helper.assertTrue(player.getMainHandItem().is(vessel), "drinking gives the " + vessel + " back");
        MobEffectInstance buff = player.getEffect(aged.buff().getEffect());
        helper.assertTrue(buff != null && buff.getAmplifier() == 1, "the aged buff, level II: " + buff);
        helper.succeed();
    }

    /** Drinks make tipsy on top of their buff, and give their vessel back. */
    private static void tipsyFromDrinking(GameTestHelper helper) {
        // One drinker goes through the tipsy levels: three drinks raise it to 3 and grape juice
        // lowers it by one. drink uses the stack passed in, so a stack of three ales leaves two in
        // hand and the mug in the inventory, while a single drink leaves its mug in the hand.
        TestPlayer player = drinker(helper, new Vec3(16.5, 1.0, 16.5));

        player.drink(new ItemStack(DrinkItems.BARLEY_ALE.get(), 3));
        helper.assertValueEqual(Tipsy.getLevel(player), 1, "one drink, one level");
        MobEffectInstance haste = player.getEffect(MobEffects.HASTE);
        // Over 800 rather than exactly 900 leaves slack for ticks passing; 1700 against 1800 below
        // does the same.
        helper.assertTrue(haste != null && haste.getAmplifier() == 0 && haste.getDuration() > 800,
                "the buff, Haste I for 45 s: " + haste);
        // Drunk from a stack: one goes, the mug goes into the inventory.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 2, "one drunk from the stack");
        helper.assertValueEqual(count(player, DrinkItems.MUG.get()), 1, "the mug comes back");

        // Two more drinks.
        player.drink(new ItemStack(DrinkItems.AGED_RED_WINE.get()));
        player.drink(new ItemStack(DrinkItems.WHEAT_BEER.get()));
        helper.assertValueEqual(Tipsy.getLevel(player), 3, "three drinks");
        helper.assertTrue(player.getMainHandItem().is(DrinkItems.MUG.get()),
                "the last one leaves its mug in the hand");
        MobEffectInstance regen = player.getEffect(MobEffects.REGENERATION);
        helper.assertTrue(regen != null && regen.getAmplifier() == 1 && regen.getDuration() > 1700,
                "aged red wine: Regeneration II for 90 s: " + regen);

        // Grape juice lowers it.
        player.drink(new ItemStack(BaseItems.GRAPE_JUICE.get()));
        helper.assertValueEqual(Tipsy.getLevel(player), 2, "grape juice lowers it");

        // With tipsy turned off: no levels, the buff still comes.
        TestPlayer sober = drinker(helper, new Vec3(28.5, 1.0, 4.5));
        try {
            // The finally block passes null to setForTest, so the override ends even if an
            // assertion fails and later tests see the normal setting.
            TipsyConfig.ENABLED.setForTest(false);
            sober.drink(new ItemStack(DrinkItems.AGED_HARD_CIDER.get()));
            helper.assertValueEqual(Tipsy.getLevel(sober), 0, "non-alcoholic mode");
            helper.assertTrue(sober.getEffect(MobEffects.ABSORPTION) != null, "the buff still comes");
        } finally {
            TipsyConfig.ENABLED.setForTest(null);
        }
        helper.succeed();
    }

    /** With a full inventory, drinking one of a stack drops exactly one vessel at the player's feet. */
    @SuppressWarnings("DataFlowIssue")
    private static void fullInventoryOneVessel(GameTestHelper helper) {
        // Two cases, a wine and a grape juice, each with its own drinker far from the other so
        // their drops don't mix. Every slot is filled with 64 stone, so the returned vessel can
        // only go to the ground: 15 stay in hand, exactly one vessel lies within three blocks and
        // none is in the inventory.
        record Case(ItemStack drink, Item vessel, Vec3 at) {}
        for (Case given : List.of(
                new Case(new ItemStack(DrinkItems.RED_WINE.get(), 16), DrinkItems.WINE_GLASS.get(),
                        new Vec3(4.5, 1.0, 4.5)),
                new Case(new ItemStack(BaseItems.GRAPE_JUICE.get(), 16), Items.GLASS_BOTTLE,
                        new Vec3(20.5, 1.0, 4.5)))) {
            TestPlayer player = drinker(helper, given.at());
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
            }
            String name = given.drink().getItem().toString();

            // A copy is drunk, so the case's own stack stays untouched.
            player.drink(given.drink().copy());
            // One goes, fifteen stay.
            helper.assertValueEqual(player.getMainHandItem().getCount(), 15, name + ": one drunk");
            // A full inventory drops the vessel.
            int vessels = 0;
            for (ItemEntity item : helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    player.getBoundingBox().inflate(3))) {
                if (item.getItem().is(given.vessel())) vessels += item.getItem().getCount();
            }
            helper.assertValueEqual(vessels, 1, name +  ": one " + given.vessel() + " at the player's feet");
            helper.assertValueEqual(player.getInventory().countItem(given.vessel()), 0,
                    name + ": none in the full inventory");
        }
        helper.succeed();
    }
    /** Too drunk: still a cheers, but no buff. */
    private static void cheersTooDrunk(GameTestHelper helper) {
        // The listener counts only events that include one of these two players, so drinks
        // elsewhere in the level don't count; finally removes it so it does not outlive the test.
        AtomicInteger events = new AtomicInteger();
        TestPlayer a = drinker(helper, new Vec3(8.5, 1.0, 20.5));
        TestPlayer b = drinker(helper, new Vec3(10.5, 1.0, 20.5));
        List<Player> ours = List.of(a, b);
        Consumer<DrankTogether> listener = event -> {
            if (event.players().stream().anyMatch(ours::contains)) events.incrementAndGet();
        };
        DrankTogether.addListener(listener);
        try {
            // Both start at tipsy level 3. Drinking together still fires one DrankTogether event,
            // but neither gets Haste.
            Tipsy.setLevel(a, 3);
            Tipsy.setLevel(b, 3);
            a.drink(new ItemStack(DrinkItems.BARLEY_ALE.get()));
            b.drink(new ItemStack(DrinkItems.BARLEY_ALE.get()));

            helper.assertValueEqual(events.get(), 1, "still a cheers");
            helper.assertFalse(a.hasEffect(MobEffects.HASTE) || b.hasEffect(MobEffects.HASTE),
                    "no Haste for either: too drunk, and the cheers adds none");
        } finally {
            DrankTogether.removeListener(listener);
        }
        helper.succeed();
    }

    /** Drinking close together and soon after each other is a cheers with longer buffs; far apart or later is not. */
    private static void cheersWindow(GameTestHelper helper) {
        // a and b stand 3 blocks apart; far and farB stand 8 apart at the other side of the
        // structure, which the test expects to be too far. a and far drink at once and b 20 ticks
        // later, so a and b make the one event.
        AtomicInteger events = new AtomicInteger();
        TestPlayer a = drinker(helper, new Vec3(8.5, 1.0, 8.5));
        TestPlayer b = drinker(helper, new Vec3(11.5, 1.0, 8.5));
        TestPlayer far = drinker(helper, new Vec3(24.5, 1.0, 24.5));
        TestPlayer farB = drinker(helper, new Vec3(24.5, 1.0, 16.5));
        List<Player> ours = List.of(a, b, far, farB);
        Consumer<DrankTogether> listener = event -> {
            if (event.players().stream().anyMatch(ours::contains)) events.incrementAndGet();
        };
        DrankTogether.addListener(listener);
        // Young ale: base 900 ticks and bonus 900 * 20 / 100 = 180. b drinks last and needs at
        // least 1079. a's buff has already run for 20 ticks, so it must be over 900 - 20 + 180 - 2
        // = 1058, with two ticks of slack.
        int base = DrinkItems.BARLEY_ALE.get().buff().getDuration();
        int bonus = base * 20 / 100;

        a.drink(new ItemStack(DrinkItems.BARLEY_ALE.get()));
        far.drink(new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.startSequence()
                .thenExecuteAfter(20, () -> {
                    b.drink(new ItemStack(DrinkItems.BARLEY_ALE.get()));
                    helper.assertValueEqual(events.get(), 1, "one cheers");

                    // Both buffs are about 20% longer.
                    helper.assertTrue(b.getEffect(MobEffects.HASTE).getDuration() >= base + bonus - 1,
                            "b's buff is longer: " + b.getEffect(MobEffects.HASTE));
                    helper.assertTrue(a.getEffect(MobEffects.HASTE).getDuration()
                                    > base - 20 + bonus - 2,
                            "a's buff is longer too: " + a.getEffect(MobEffects.HASTE));

                    // Too far away: no cheers, no bonus.
                    farB.drink(new ItemStack(DrinkItems.BARLEY_ALE.get()));
                    // farB drank 20 ticks after far, 8 blocks away, and the count must still be 1,
                    // with farB's Haste at no more than the base.
                    helper.assertValueEqual(events.get(), 1, "too far apart");
                    helper.assertTrue(farB.getEffect(MobEffects.HASTE).getDuration() <= base, "no bonus far away");
                })
                .thenExecuteAfter(65, () -> {
                    // Too late: no cheers either.
                    int before = events.get();
                    // a's second drink comes 65 ticks after b's and 85 after a's first, outside
                    // the window the message states as 3 s, so the count stays the same.
                    a.drink(new ItemStack(DrinkItems.BARLEY_ALE.get()));
                    helper.assertValueEqual(events.get(), before, "more than 3 s later");
                })
                .thenExecute(() -> DrankTogether.removeListener(listener))
                .thenSucceed();
    }

    /** A use context for a click on the top face of the given block, at the given local point. */
    static UseOnContext sneakUse(GameTestHelper helper, Player player, BlockPos clicked, Vec3 local) {
        // The hit point is the block's lower corner plus the local offset, so (0.25, 1.0, 0.25)
        // lies on the top face over the north-west quarter. The face is UP whatever the offset;
        // the caller sets sneaking, not this method.
        BlockPos absolute = helper.absolutePos(clicked);
        Vec3 hit = Vec3.atLowerCornerOf(absolute).add(local);
        return new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(hit, Direction.UP, absolute, false));
    }

    // ------------------------------------------------------------------- drinks placed on the table
    /** Each survival break knocks off one drink, until the last one takes the block with it. */
    private static void breakKnocksOffOne(GameTestHelper helper) {
        // The four local points are the four quarters of the plank's top face, one mug on each. A
        // survival server player then breaks the placed block four times: the first three leave 3,
        // 2 and 1 mugs and the fourth removes it, with four mugs lying around.
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);

        // Four mugs, one in each corner.
        Player placer = helper.makeMockPlayer(GameType.SURVIVAL);
        placer.setShiftKeyDown(true);
        Vec3[] where = {
                new Vec3(0.25, 1.0, 0.25), new Vec3(0.75, 1.0, 0.25),
                new Vec3(0.25, 1.0, 0.75), new Vec3(0.75, 1.0, 0.75),
        };
        for (Vec3 at : where) {
            placer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.MUG.get()));
            DrinkPlacing.place(sneakUse(helper, placer, table, at));
        }
        PlacedDrinksBlockEntity drinks = helper.getBlockEntity(spot,
                PlacedDrinksBlockEntity.class);
        helper.assertValueEqual(drinks.count(), 4, "four mugs on the table");

        // Survival breaks: the block stays until the last drink is gone.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        for (int left = 3; left >= 1; left--) {
            player.gameMode.destroyBlock(helper.absolutePos(spot));
            helper.assertBlockPresent(BarrelRegistry.PLACED_DRINKS.get(), spot);
            helper.assertValueEqual(helper.getBlockEntity(spot,
                    PlacedDrinksBlockEntity.class).count(), left, "mugs left after a break");
        }
        player.gameMode.destroyBlock(helper.absolutePos(spot));
        helper.assertBlockNotPresent(BarrelRegistry.PLACED_DRINKS.get(), spot);

        // Every mug dropped.
        int mugs = 0;
        for (ItemEntity item : dropsAround(helper, spot)) {
            if (item.getItem().is(DrinkItems.MUG.get())) mugs += item.getItem().getCount();
        }
        helper.assertValueEqual(mugs, 4, "every mug dropped, one per break");
        player.discard();
        helper.succeed();
    }

    /** In creative, breaks still knock off one drink at a time, and nothing drops. */
    private static void creativeBreakDropsNothing(GameTestHelper helper) {
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);

        Player placer = helper.makeMockPlayer(GameType.SURVIVAL);
        placer.setShiftKeyDown(true);
        placer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.RED_WINE.get()));
        DrinkPlacing.place(sneakUse(helper, placer, table, new Vec3(0.25, 1.0, 0.25)));
        placer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.MUG.get()));
        DrinkPlacing.place(sneakUse(helper, placer, table, new Vec3(0.75, 1.0, 0.75)));
        helper.assertValueEqual(helper.getBlockEntity(spot,
                PlacedDrinksBlockEntity.class).count(), 2, "two drinks on the table");

        // In creative too each break takes one drink: the count goes from 2 to 1 before the second
        // break clears the block.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.CREATIVE);
        player.gameMode.destroyBlock(helper.absolutePos(spot));
        helper.assertValueEqual(helper.getBlockEntity(spot,
                PlacedDrinksBlockEntity.class).count(), 1, "one knocked off");
        player.gameMode.destroyBlock(helper.absolutePos(spot));
        // Last off: the block goes, and nothing drops either way.
        helper.assertBlockNotPresent(BarrelRegistry.PLACED_DRINKS.get(), spot);
        helper.assertValueEqual(dropsAround(helper, spot).size(), 0, "nothing dropped in creative");
        player.discard();
        helper.succeed();
    }

    /** A drink placed in water keeps the water source, and leaves it when taken back. */
    private static void placedUnderWater(GameTestHelper helper) {
        // A water source above the plank. Placing into it gives a waterlogged placed-drinks block
        // that keeps the source, and takeFrom at spot index 0 turns it back into plain source
        // water.
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);
        helper.setBlock(spot, Blocks.WATER);

        // A wine glass under water: waterlogged, with the water source kept.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.WINE_GLASS.get()));
        helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.25, 1.0, 0.25)))
                .consumesAction(), "placed in water");
        BlockState state = helper.getBlockState(spot);
        helper.assertTrue(state.is(BarrelRegistry.PLACED_DRINKS.get()), "a placed-drinks block");
        helper.assertTrue(state.getValue(PlacedDrinksBlock.WATERLOGGED), "waterlogged");
        helper.assertTrue(state.getFluidState().isSource(), "the water source is kept");

        // Taking it back leaves the water.
        helper.assertFalse(PlacedDrinksBlock.takeFrom(helper.getLevel(), helper.absolutePos(spot), 0).isEmpty(),
                "taken back");
        helper.assertTrue(helper.getBlockState(spot).is(Blocks.WATER)
                && helper.getBlockState(spot).getFluidState().isSource(), "water left behind");

        // On dry ground it isn't waterlogged.
        BlockPos dry = new BlockPos(4, 1, 2);
        helper.setBlock(dry, Blocks.OAK_PLANKS);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.MUG.get()));
        DrinkPlacing.place(sneakUse(helper, player, dry, new Vec3(0.25, 1.0, 0.25)));
        helper.assertFalse(helper.getBlockState(dry.above()).getValue(PlacedDrinksBlock.WATERLOGGED), "dry");
        helper.succeed();
    }

    /**
     * Shared setup: a plank at (2,1,2), water above, one wine glass placed by a sneaking click
     * over the north-west quarter; returns where the placed block is.
     */
    private static BlockPos drinkUnderWater(GameTestHelper helper, Player player) {
        BlockPos table = new BlockPos(2, 1, 2);
        helper.setBlock(table, Blocks.OAK_PLANKS);
        helper.setBlock(table.above(), Blocks.WATER);
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.WINE_GLASS.get()));
        helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.25, 1.0, 0.25)))
                .consumesAction(), "placed in water");
        return table.above();
    }

    private static void assertWaterSource(GameTestHelper helper, BlockPos pos, String what) {
        // Passes only for a water source, so flowing water or another fluid fails with the state
        // in the message.
        helper.assertTrue(helper.getBlockState(pos).getFluidState().isSource()
                && helper.getBlockState(pos).getFluidState().getType() == Fluids.WATER,
                what + ": " + helper.getBlockState(pos));
    }

    /** More drinks placed under water keep it waterlogged. */
    private static void moreUnderWater(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos spot = drinkUnderWater(helper, player);
        // These clicks are on the placed block itself, at height 0.2 inside it, one for each of
        // the other three quarters.
        Vec3[] where = {new Vec3(0.75, 0.2, 0.25), new Vec3(0.25, 0.2, 0.75), new Vec3(0.75, 0.2, 0.75)};
        for (Vec3 at : where) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.MUG.get()));
            helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, spot, at)).consumesAction(),
                    "another one placed");
        }
        helper.assertValueEqual(helper.getBlockEntity(spot,
                PlacedDrinksBlockEntity.class).count(), 4, "four drinks");
        helper.assertTrue(helper.getBlockState(spot).getValue(PlacedDrinksBlock.WATERLOGGED), "still waterlogged");
        assertWaterSource(helper, spot, "the water is kept");
        helper.succeed();
    }

    /** Breaking the last drink under water leaves the water and drops the glass. */
    private static void lastBrokenUnderWater(GameTestHelper helper) {
        // A survival player's single break removes the only glass; the block goes, source water
        // stays, and exactly one glass drops.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos spot = drinkUnderWater(helper, player);
        ServerPlayer breaker = helper.makeMockServerPlayerInLevel();
        breaker.setGameMode(GameType.SURVIVAL);
        breaker.gameMode.destroyBlock(helper.absolutePos(spot));

        helper.assertBlockNotPresent(BarrelRegistry.PLACED_DRINKS.get(), spot);
        assertWaterSource(helper, spot, "water left where the drink stood");
        int glasses = 0;
        for (ItemEntity item : dropsAround(helper, spot)) {
            if (item.getItem().is(DrinkItems.WINE_GLASS.get())) glasses += item.getItem().getCount();
        }
        helper.assertValueEqual(glasses, 1, "the glass dropped");
        breaker.discard();
        helper.succeed();
    }

    /** A drink under water that loses its support turns into water and drops. */
    private static void unsupportedUnderWater(GameTestHelper helper) {
        BlockPos spot = drinkUnderWater(helper, helper.makeMockPlayer(GameType.SURVIVAL));
        // Take the support away, with stone below it.
        helper.setBlock(spot.below(2), Blocks.STONE);
        helper.setBlock(spot.below(), Blocks.AIR);

        // Removing the plank updates the block above. There must then be plain water where the
        // drink stood and a single item nearby, caught by the stone two blocks down.
        helper.assertBlockNotPresent(BarrelRegistry.PLACED_DRINKS.get(), spot);
        helper.assertTrue(helper.getBlockState(spot).is(Blocks.WATER),
                "turned into water: " + helper.getBlockState(spot));
        helper.assertValueEqual(dropsAround(helper, spot).size(), 1, "the glass dropped");
        helper.succeed();
    }

    /** Two full drinks on the table: a break drops one of them, the other still stands. */
    private static void fullKnockedOff(GameTestHelper helper) {
        // A red wine in the north-west quarter and an aged ale in the south-east, spots 0 and 3.
        // The test leaves open which goes first: it accepts either as the single drop, and either
        // slot 0 or slot 3 may still hold the other.
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);

        Player placer = helper.makeMockPlayer(GameType.SURVIVAL);
        placer.setShiftKeyDown(true);
        placer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.RED_WINE.get()));
        DrinkPlacing.place(sneakUse(helper, placer, table, new Vec3(0.25, 1.0, 0.25)));
        placer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.AGED_BARLEY_ALE.get()));
        DrinkPlacing.place(sneakUse(helper, placer, table, new Vec3(0.75, 1.0, 0.75)));

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.gameMode.destroyBlock(helper.absolutePos(spot));

        // One knocked off and dropped, the other one still standing.
        PlacedDrinksBlockEntity drinks = helper.getBlockEntity(spot,
                PlacedDrinksBlockEntity.class);
        helper.assertValueEqual(drinks.count(), 1, "one knocked off, one left");
        List<ItemEntity> drops = dropsAround(helper, spot);
        helper.assertValueEqual(drops.size(), 1, "one drop");
        ItemStack dropped = drops.getFirst().getItem();
        helper.assertTrue(dropped.is(DrinkItems.RED_WINE.get()) || dropped.is(DrinkItems.AGED_BARLEY_ALE.get()),
                "a full drink dropped: " + dropped);
        helper.assertTrue(!drinks.getItem(0).isEmpty() || !drinks.getItem(3).isEmpty(), "the other one still stands");
        player.discard();
        helper.succeed();
    }

    /** The shape follows the occupied spots and is cached. */
    private static void placedShapes(GameTestHelper helper) {
        // The state is built without placing, with a mug in spot 0 and a full glass in spot 3; the
        // bounds of both together run from 0.125 to 0.875 on x and z and up to 0.375.
        BlockState state = BarrelRegistry.PLACED_DRINKS.get().defaultBlockState()
                .setValue(PlacedDrinksBlock.SPOT.get(0), PlacedDrink.MUG)
                .setValue(PlacedDrinksBlock.SPOT.get(3), PlacedDrink.GLASS_FULL);
        BlockPos at = helper.absolutePos(new BlockPos(1, 1, 1));
        // Asking again, and asking the waterlogged variant, must return the identical object,
        // which is what shows the shape is cached and ignores water.
        VoxelShape shape = state.getShape(helper.getLevel(), at);
        // Cached: the same shape object comes out again.
        helper.assertTrue(shape == state.getShape(helper.getLevel(), at), "cached: the same shape object");
        // Waterlogging doesn't change it.
        helper.assertTrue(shape == state.setValue(PlacedDrinksBlock.WATERLOGGED, true)
                .getShape(helper.getLevel(), at), "water doesn't change it");
        // A mug and a full glass in opposite corners.
        helper.assertValueEqual(shape.bounds(),
                new AABB(0.125, 0.0, 0.125, 0.875, 0.375, 0.875), "a mug and a glass in opposite corners");
        helper.succeed();
    }

    /** A drink plays its vessel's drinking sound, and its pour has a pitch of its own. */
    private static void soundLikeTheirVessel(GameTestHelper helper) {
        // For every drink, the consumable's sound must be the mug sound when its placed kind is a
        // mug and the wine glass sound otherwise.
        for (DrinkItem drink : DrinkItems.allDrinks()) {
            PlacedDrink vessel = PlacedDrink.of(new ItemStack(drink));
            Consumable consumable = new ItemStack(drink).get(DataComponents.CONSUMABLE);
            helper.assertTrue(consumable != null && consumable.sound().value() == (vessel.isMug()
                    ? BarrelRegistry.MUG_DRINK : BarrelRegistry.WINE_GLASS_DRINK).value(),
                    drink + " drinks with its vessel's sound");
        }
        // Wine pours at a higher pitch than cider, cider than ale.
        float wine = DrinkItems.pourPitch(new ItemStack(DrinkItems.RED_WINE.get()));
        float cider = DrinkItems.pourPitch(new ItemStack(DrinkItems.HARD_CIDER.get()));
        float ale = DrinkItems.pourPitch(new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertTrue(wine > cider && cider > ale,
                "wine pours lighter than cider, cider than ale: " + wine + " " + cider + " " + ale);
        helper.assertValueEqual(DrinkItems.pourPitch(new ItemStack(Items.WATER_BUCKET)), 1.0F,
                "anything else as it is");
        helper.succeed();
    }

    /** Up to four drinks on a spot, a fifth is kept, and a placed drink keeps its own item. */
    private static void placeUpToFour(GameTestHelper helper) {
        // Spot indices follow the quarters: 0 north-west, 1 north-east, 2 south-west, 3
        // south-east, so a click at local (0.75, 1.0, 0.25) lands in spot 1. Two named aged wines
        // are in hand: one is placed and one stays.
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setShiftKeyDown(true);
        ItemStack wine = new ItemStack(DrinkItems.AGED_RED_WINE.get(), 2);
        wine.set(DataComponents.CUSTOM_NAME, Component.literal("The good one"));
        player.setItemInHand(InteractionHand.MAIN_HAND, wine);
        helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.75, 1.0, 0.25)))
                .consumesAction(), "placed");
        helper.assertTrue(helper.getBlockState(spot).is(BarrelRegistry.PLACED_DRINKS.get()), "a placed-drinks block");
        helper.assertValueEqual(helper.getBlockState(spot).getValue(PlacedDrinksBlock.SPOT.get(1)),
                PlacedDrink.GLASS_AGED, "north-east spot holds a glass of aged wine");
        helper.assertValueEqual(wine.getCount(), 1, "one used");

        // Three more, clicked on the placed-drinks block itself.
        ItemStack[] more = {
                new ItemStack(DrinkItems.MUG.get()),
                new ItemStack(DrinkItems.WHEAT_BEER.get()),
                new ItemStack(DrinkItems.WINE_GLASS.get()),
        };
        // An empty mug, a wheat beer and an empty wine glass go to spots 0, 2 and 3 and read back
        // as MUG, MUG_FULL and GLASS.
        Vec3[] where = {new Vec3(0.25, 0.1, 0.25), new Vec3(0.25, 0.1, 0.75), new Vec3(0.75, 0.1, 0.75)};
        for (int i = 0; i < more.length; i++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, more[i]);
            helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, spot, where[i])).consumesAction(),
                    "placed #" + (i + 2));
            helper.assertTrue(more[i].isEmpty(), "used #" + (i + 2));
        }
        BlockState state = helper.getBlockState(spot);
        helper.assertValueEqual(state.getValue(PlacedDrinksBlock.SPOT.get(0)), PlacedDrink.MUG, "spot 0");
        helper.assertValueEqual(state.getValue(PlacedDrinksBlock.SPOT.get(2)), PlacedDrink.MUG_FULL, "spot 2");
        helper.assertValueEqual(state.getValue(PlacedDrinksBlock.SPOT.get(3)), PlacedDrink.GLASS, "spot 3");

        // Full: a fifth doesn't fit and the item is kept.
        ItemStack fifth = new ItemStack(DrinkItems.BARLEY_ALE.get());
        // (0.5, 0.1, 0.5) is the centre. With all four spots taken, the place is refused and the
        // stack keeps its one item.
        player.setItemInHand(InteractionHand.MAIN_HAND, fifth);
        helper.assertFalse(DrinkPlacing.place(sneakUse(helper, player, spot, new Vec3(0.5, 0.1, 0.5))).consumesAction(),
                "a fifth doesn't fit");
        helper.assertValueEqual(fifth.getCount(), 1, "the fifth is kept");

        // The aged drink keeps its custom name: its item is kept in the block entity.
        PlacedDrinksBlockEntity drinks = helper.getBlockEntity(spot,
                PlacedDrinksBlockEntity.class);
        // Spot 1 holds the stack placed first, name included, so the block entity stores the item
        // itself and not just its kind.
        ItemStack kept = drinks.getItem(1);
        helper.assertTrue(kept.is(DrinkItems.AGED_RED_WINE.get())
                && kept.getHoverName().getString().equals("The good one"), "keeps its own item: " + kept);

        // Without sneaking, a drink doesn't place.
        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
        walker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        // useOn goes through the item itself; without sneaking it must PASS and place nothing.
        helper.assertTrue(walker.getMainHandItem().useOn(sneakUse(helper, walker, new BlockPos(0, 1, 0),
                        new Vec3(0.5, 1.0, 0.5))) == InteractionResult.PASS, "no placing without sneaking");
        helper.succeed();
    }

    /** An empty hand picks up the drink pointed at; without support, all drinks drop. */
    private static void pickUpAndDrops(GameTestHelper helper) {
        // Wine in spot 0 and ale in spot 3. An empty-handed click at local (0.8, 0.2, 0.8), over
        // the south-east quarter, must put the ale in the inventory and free spot 3.
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setShiftKeyDown(true);

        // Two drinks; pointing picks which one you get.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.RED_WINE.get()));
        DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.25, 1.0, 0.25)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.75, 1.0, 0.75)));
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        BlockPos absolute = helper.absolutePos(spot);
        helper.useBlock(spot, player, new BlockHitResult(Vec3.atLowerCornerOf(absolute).add(0.8, 0.2, 0.8),
                Direction.UP, absolute, false));

        helper.assertValueEqual(count(player, DrinkItems.BARLEY_ALE.get()), 1, "picked up the ale pointed at");
        helper.assertValueEqual(helper.getBlockState(spot).getValue(PlacedDrinksBlock.SPOT.get(3)),
                PlacedDrink.NONE, "its spot is free");
        // A drink in hand passes, so it can be drunk.
        BlockHitResult hit = new BlockHitResult(Vec3.atLowerCornerOf(absolute).add(0.8, 0.2, 0.8),
                Direction.UP, absolute, false);
        helper.assertTrue(helper.getBlockState(spot).useItemOn(player.getMainHandItem(), helper.getLevel(),
                player, InteractionHand.MAIN_HAND, hit) == InteractionResult.PASS,
                "a drink in hand passes to drinking");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A second empty-handed click at the same point, where nothing stands now, takes the
        // remaining wine, and the block goes with it.
        helper.useBlock(spot, player, new BlockHitResult(Vec3.atLowerCornerOf(absolute).add(0.8, 0.2, 0.8),
                Direction.UP, absolute, false));
        helper.assertValueEqual(count(player, DrinkItems.RED_WINE.get()), 1, "then the nearest other one");
        helper.assertTrue(helper.getBlockState(spot).isAir(), "the block goes with the last drink");

        // No support, no drinks: remove the table and everything on it drops.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.AGED_WHEAT_BEER.get()));
        // The centre click and (0.2, 1.0, 0.8) put an aged beer and an empty glass down; removing
        // the plank must then drop both.
        DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.5, 1.0, 0.5)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.WINE_GLASS.get()));
        DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.2, 1.0, 0.8)));

        helper.setBlock(table, Blocks.AIR);
        helper.assertTrue(helper.getBlockState(spot).isAir(), "no support, no drinks");
        int beers = 0;
        int glasses = 0;
        for (ItemEntity item : dropsAround(helper, spot)) {
            if (item.getItem().is(DrinkItems.AGED_WHEAT_BEER.get())) beers += item.getItem().getCount();
            if (item.getItem().is(DrinkItems.WINE_GLASS.get())) glasses += item.getItem().getCount();
        }
        helper.assertValueEqual(beers, 1, "the beer dropped");
        helper.assertValueEqual(glasses, 1, "the glass dropped");
        helper.succeed();
    }

    // ------------------------------------------------------------------------------------- time

    private static Holder<WorldClock> clock(GameTestHelper helper) {
        // The level's default world clock; orElseThrow fails the test if the dimension type has
        // none.
        return helper.getLevel().dimensionType().defaultClock().orElseThrow();
    }

    /** A skipped night still ages the batch, setting the time back doesn't, adding time does. */
    private static void agesWithSleepAndTime(GameTestHelper helper) {
        // The clock's total ticks are saved first and set back in finally, so the jump, the
        // setback and the added day don't carry over into other tests.
        ServerClockManager clocks = helper.getLevel().getServer().clockManager();
        Holder<WorldClock> clock = clock(helper);
        long before = clocks.getInstance(clock).totalTicks();
        try {
            AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 2, 100L);

            // Jump to waking up: the barrel ages the skipped time.
            clocks.moveToTimeMarker(clock, ClockTimeMarkers.WAKE_UP_FROM_SLEEP);
            // slept is how far the jump moved the clock; the age must grow by exactly that, read
            // before any barrel tick.
            long slept = clocks.getInstance(clock).totalTicks() - before;
            helper.assertTrue(slept > 0L, "the night was skipped: " + slept);
            helper.assertValueEqual(barrel.age(), 100L + slept, "sleeping ages the barrel");
            tickBarrel(helper, POS);
            long afterSleep = barrel.age();

            // Setting the clock back doesn't un-age the batch.
            clocks.setTotalTicks(clock, before);
            tickBarrel(helper, POS);
            helper.assertValueEqual(barrel.age(), afterSleep, "setting the time back doesn't un-age it");

            // Adding a day ages it by a day.
            clocks.addTicks(clock, 24000);
            // The added day is counted at once, before a tick. 100 plus the skipped night plus
            // 24000 is past FERMENT, so after a tick the stage is YOUNG and argument 2 of the
            // status line is the aging message.
            helper.assertValueEqual(barrel.age(), afterSleep + 24000L, "/time add ages it");
            tickBarrel(helper, POS);
            helper.assertValueEqual(barrel.stage(), BarrelStage.YOUNG, "a day later it is wine");
            helper.assertValueEqual(key((Component) args(BarrelStatus.of(barrel))[2]),
                    "message.vineandbarrel.aging_barrel.aging", "the status line agrees");
            helper.succeed();
        } finally {
            clocks.setTotalTicks(clock, before);
        }
    }

    /** With time not advancing, the barrel still ages on game time. */
    private static void agesWithDaylightCycleOff(GameTestHelper helper) {
        // ADVANCE_TIME is turned off, and the old value is set again in the finally inside the
        // delayed check. For 20 ticks the clock's total ticks must stay the same while game time
        // goes on, and the age must grow with game time.
        MinecraftServer server = helper.getLevel().getServer();
        GameRules rules = server.getGlobalGameRules();
        boolean was = rules.get(GameRules.ADVANCE_TIME);
        rules.set(GameRules.ADVANCE_TIME, false, server);
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 2, 100L);
        long clockBefore = server.clockManager().getInstance(clock(helper)).totalTicks();
        long gameBefore = helper.getLevel().getGameTime();

        helper.runAfterDelay(20L, () -> {
            try {
                helper.assertValueEqual(server.clockManager().getInstance(clock(helper)).totalTicks(),
                        clockBefore, "the clock stood still");
                long passed = helper.getLevel().getGameTime() - gameBefore;
                helper.assertTrue(passed >= 20, "game time went on");
                helper.assertValueEqual(barrel.age(), 100L + passed, "the barrel aged on game time");
            } finally {
                rules.set(GameRules.ADVANCE_TIME, was, server);
            }
            helper.succeed();
        });
    }

    // ------------------------------------------------------------------------------------ calamities

    /** Creative: no barrel item drops, the slot items do. */
    private static void creativeBreak(GameTestHelper helper) {
        // A creative break through the server player's game mode: the block goes and no barrel
        // item drops, but the two glasses from slot 1 do.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 4, 0L);
        barrel.setStack(1, new ItemStack(DrinkItems.WINE_GLASS.get(), 2));

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.CREATIVE);
        player.gameMode.destroyBlock(helper.absolutePos(POS));
        helper.assertBlockNotPresent(BarrelRegistry.AGING_BARREL.get(), POS);

        int glasses = 0;
        for (ItemEntity item : dropsAround(helper, POS)) {
            helper.assertFalse(item.getItem().is(BarrelRegistry.AGING_BARREL_ITEM.get()), "no barrel item in creative");
            if (item.getItem().is(DrinkItems.WINE_GLASS.get())) glasses += item.getItem().getCount();
        }
        helper.assertValueEqual(glasses, 2, "slot items drop");
        player.discard();
        helper.succeed();
    }

    /** An explosion makes up nothing: at most one barrel, with its whole batch, and no extra glasses. */
    private static void explosion(GameTestHelper helper) {
        // An explosion of power 1.5 at the barrel's centre. The test bounds the drops rather than
        // requiring any: at most one barrel item, each with all 5 servings, and no more glasses
        // than the two in its slot.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 5, 0L);
        barrel.setStack(1, new ItemStack(DrinkItems.WINE_GLASS.get(), 2));

        Vec3 at = helper.absoluteVec(Vec3.atCenterOf(POS));
        helper.getLevel().explode(null, at.x, at.y, at.z, 1.5f, Level.ExplosionInteraction.BLOCK);
        helper.assertBlockNotPresent(BarrelRegistry.AGING_BARREL.get(), POS);

        int barrels = 0;
        int glasses = 0;
        for (ItemEntity item : dropsAround(helper, POS)) {
            ItemStack stack = item.getItem();
            if (stack.is(BarrelRegistry.AGING_BARREL_ITEM.get())) {
                barrels += stack.getCount();
                helper.assertValueEqual(AgingBarrelItem.contentsOf(stack).servings(), 5,
                        "a dropped barrel keeps its whole batch");
            } else if (stack.is(DrinkItems.WINE_GLASS.get())) {
                glasses += stack.getCount();
            }
        }
        helper.assertTrue(barrels <= 1, "at most one barrel: " + barrels);
        helper.assertTrue(glasses <= 2, "no glasses made up: " + glasses);
        helper.succeed();
    }

    /** Fire on both sides of the barrel never burns it. */
    private static void fireNeverBurns(GameTestHelper helper) {
        // Netherrack under the fire to the east and west keeps it burning. After 240 ticks the
        // same block entity must still be there with 3 servings.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 3, 0L);
        for (Direction side : List.of(Direction.EAST, Direction.WEST)) {
            helper.setBlock(POS.relative(side).below(), Blocks.NETHERRACK);
            helper.setBlock(POS.relative(side), Blocks.FIRE);
        }

        helper.runAfterDelay(240L, () -> {
            helper.assertBlockPresent(BarrelRegistry.AGING_BARREL.get(), POS);
            helper.assertTrue(barrel == helper.getBlockEntity(POS, AgingBarrelBlockEntity.class), "the same barrel");
            helper.assertValueEqual(barrel.servings(), 3, "batch intact");
            helper.succeed();
        });
    }

    /** Tapping with a full inventory drops the drink at the player. */
    private static void fullInventory(GameTestHelper helper) {
        // A TestPlayer with every slot full of stone and then two glasses in hand. Tapping by hand
        // uses one glass and one serving, and the red wine must lie within three blocks of the
        // player.
        AgingBarrelBlockEntity barrel = wineBarrel(helper, POS, 2, FERMENT);
        TestPlayer player = drinker(helper, new Vec3(2.5, 1.0, 0.5));
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.WINE_GLASS.get(), 2));

        helper.useBlock(POS, player);
        helper.assertValueEqual(player.getMainHandItem().getCount(), 1, "one glass used");
        helper.assertValueEqual(barrel.servings(), 1, "one tapped");
        int wines = 0;
        for (ItemEntity item : helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(3))) {
            if (item.getItem().is(DrinkItems.RED_WINE.get())) wines += item.getItem().getCount();
        }
        helper.assertValueEqual(wines, 1, "the wine drops at the player");
        helper.succeed();
    }

    // ----------------------------------------------------------------------------------- client

    /** The fill level in the block state follows the servings. */
    private static void fillGauge(GameTestHelper helper) {
        // FILL follows the servings right after pour, takeBack and tap: 4 after a bucket, 7 after
        // three bottles, 6 after undo, then 5 down to 0 as six glasses are tapped.
        AgingBarrelBlockEntity barrel = placeBarrel(helper, POS);
        pour(helper, barrel, BaseItems.GRAPE_JUICE_BUCKET.get(), 1);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.FILL), 4, "a bucket: 4");
        pour(helper, barrel, BaseItems.GRAPE_JUICE.get(), 3);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.FILL), 7, "7");
        barrel.takeBack(new ItemStack(Items.GLASS_BOTTLE), null);
        helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.FILL), 6, "undo: 6");

        barrel.setAge(FERMENT);
        ItemStack glasses = new ItemStack(DrinkItems.WINE_GLASS.get(), 6);
        // i is the FILL expected after each tap: six taps from 6 servings leave 5, 4, and so on
        // down to 0.
        for (int i = 5; i >= 0; i--) {
            barrel.tap(glasses, null);
            helper.assertValueEqual(helper.getBlockState(POS).getValue(AgingBarrelBlock.FILL), i,
                    "tapped down to " + i);
        }

        // A barrel set up from an item with servings.
        AgingBarrelBlockEntity other = wineBarrel(helper, POS.east(), 5, 0L);
        ItemStack item = new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get());
        item.set(BarrelRegistry.BARREL_CONTENTS.get(), other.contents());
        helper.setBlock(POS.west(), BarrelRegistry.AGING_BARREL.get());
        helper.getBlockEntity(POS.west(), AgingBarrelBlockEntity.class).applyComponentsFromItemStack(item);
        tickBarrel(helper, POS.west());
        helper.assertValueEqual(helper.getBlockState(POS.west()).getValue(AgingBarrelBlock.FILL), 5, "placed with 5");
        helper.succeed();
    }

    /** Which clicks with which items the barrel claims. */
    private static void clickRules(GameTestHelper helper) {
        // Three barrels: empty, young wine and fermenting juice. Each case calls useItemOn and
        // checks whether the result consumes the action. Drinks, water, milk, a block and an empty
        // bucket at an empty barrel are not claimed; bases, undo, tapping and the two hint cases
        // are. A copy of the held stack is used, so no case changes another.
        AgingBarrelBlockEntity empty = placeBarrel(helper, POS);
        AgingBarrelBlockEntity wine = wineBarrel(helper, POS.east(), 3, FERMENT);
        AgingBarrelBlockEntity juice = wineBarrel(helper, POS.west(), 3, 0L);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        record Case(AgingBarrelBlockEntity barrel, ItemStack held, boolean claimed, String what) {}
        for (Case c : List.of(
                new Case(empty, new ItemStack(DrinkItems.RED_WINE.get()), false,
                        "a drink at an empty barrel"),
                new Case(wine, new ItemStack(DrinkItems.BARLEY_ALE.get()), false,
                        "a drink at a wine barrel"),
                new Case(empty, PotionContents.createItemStack(Items.POTION, Potions.WATER), false, "a water bottle"),
                new Case(empty, new ItemStack(Items.WATER_BUCKET), false, "a water bucket"),
                new Case(wine, new ItemStack(Items.MILK_BUCKET), false, "a milk bucket"),
                new Case(empty, new ItemStack(Items.STONE), false, "a block"),
                new Case(empty, new ItemStack(Items.BUCKET), false, "an empty bucket at an empty barrel"),
                new Case(empty, new ItemStack(BaseItems.GRAPE_JUICE.get()), true, "a base into an empty barrel"),
                new Case(juice, new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get()), true, "another base: a hint"),
                new Case(juice, new ItemStack(Items.GLASS_BOTTLE), true, "undo"),
                new Case(wine, new ItemStack(DrinkItems.WINE_GLASS.get()), true, "tap"),
                new Case(wine, new ItemStack(Items.GLASS_BOTTLE), true, "a bottle at wine: a hint"))) {
            BlockState state = c.barrel().getBlockState();
            BlockHitResult at = new BlockHitResult(Vec3.atCenterOf(c.barrel().getBlockPos()), Direction.NORTH,
                    c.barrel().getBlockPos(), false);
            InteractionResult result = state.useItemOn(c.held().copy(), helper.getLevel(), player,
                    InteractionHand.MAIN_HAND, at);
            helper.assertValueEqual(result.consumesAction(), c.claimed(), c.what());
        }
        helper.succeed();
    }

    // ----------------------------------------------------------------------------------- datapacks

    /** A recipe whose drink has no vessel is reported and left out; for one base, the lowest id wins. */
    private static void recipeValidation(GameTestHelper helper) {
        // Recipes are parsed from JSON with registry-aware ops, so item ids resolve against the
        // level's registries. The good recipe sets only base, young and aged and gets FERMENT as
        // its default fermenting time; the bad copy makes stone the young drink.
        RegistryOps<JsonElement> ops = helper.getLevel().registryAccess()
                .createSerializationContext(JsonOps.INSTANCE);
        JsonObject good = new JsonObject();
        good.addProperty("base", "minecraft:apple");
        good.addProperty("young", "vineandbarrel:hard_cider");
        good.addProperty("aged", "vineandbarrel:aged_hard_cider");
        JsonObject bad = good.deepCopy();
        bad.addProperty("young", "minecraft:stone");

        DataResult<AgingRecipe> goodResult = AgingRecipe.CODEC.codec().parse(ops, good);
        helper.assertTrue(goodResult.isSuccess(), "a valid recipe parses: " + goodResult);
        helper.assertValueEqual(goodResult.getOrThrow().fermentingTime(), FERMENT, "default fermenting time");
        helper.assertTrue(goodResult.getOrThrow().problem().isEmpty(), "and is usable");

        // The bad recipe still parses; its fault is carried in problem(), whose text mentions
        // use_remainder.
        AgingRecipe badRecipe = AgingRecipe.CODEC.codec().parse(ops, bad).getOrThrow();
        helper.assertTrue(badRecipe.problem().isPresent()
                && badRecipe.problem().get().contains("use_remainder"), "a drink without a vessel: " + badRecipe.problem());

        List<String> reports = new ArrayList<>();
        List<RecipeHolder<AgingRecipe>> holders = List.of(
                new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, VineAndBarrel.id("test/bad")), badRecipe),
                new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, VineAndBarrel.id("test/good")),
                        goodResult.getOrThrow()));
        // AgingRecipes.usable filters the holders and reports each one it leaves out through the
        // callback; exactly one report is expected, naming the bad recipe's id.
        List<RecipeHolder<AgingRecipe>> usable = AgingRecipes.usable(holders, reports::add);
        helper.assertValueEqual(usable.size(), 1, "the bad one is left out");
        helper.assertTrue(reports.size() == 1 && reports.get(0).contains("vineandbarrel:test/bad")
                && reports.get(0).contains("use_remainder"), "with a clear message: " + reports);

        // More than one recipe for sugar: the lowest id wins, every time.
        for (int i = 0; i < 3; i++) {
            // Three calls for sugar must each give the recipe whose young drink is barley ale, so
            // the choice among several recipes for one base is the same on every call.
            AgingRecipe chosen = AgingBarrelBlockEntity.recipeFor(helper.getLevel(), new ItemStack(Items.SUGAR));
            helper.assertTrue(chosen != null && chosen.young().is(DrinkItems.BARLEY_ALE.get()),
                    "the lowest id wins, every time");
        }
        helper.succeed();
    }

    // ------------------------------------------------------------------------------------ automation

    /** A piston pushing into placed drinks pops them, each dropped once. */
    private static void pistonPopsDrinks(GameTestHelper helper) {
        // A wine and an empty mug on the table. A piston west of the spot faces east, stands on
        // stone and is powered by a redstone block behind it. succeedWhen waits until the block is
        // gone and exactly one wine and one mug lie nearby.
        BlockPos table = new BlockPos(2, 1, 2);
        BlockPos spot = table.above();
        helper.setBlock(table, Blocks.OAK_PLANKS);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.RED_WINE.get()));
        DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.25, 1.0, 0.25)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DrinkItems.MUG.get()));
        DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.75, 1.0, 0.75)));
        helper.assertTrue(helper.getBlockState(spot).is(BarrelRegistry.PLACED_DRINKS.get()), "two drinks on the table");

        // A piston next to the drinks, facing them, with power behind it.
        helper.setBlock(spot.west().below(), Blocks.STONE);
        helper.setBlock(spot.west(), Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST));
        helper.setBlock(spot.west().west(), Blocks.REDSTONE_BLOCK);

        helper.succeedWhen(() -> {
            helper.assertFalse(helper.getBlockState(spot).is(BarrelRegistry.PLACED_DRINKS.get()), "popped");
            int wines = 0;
            int mugs = 0;
            for (ItemEntity item : dropsAround(helper, spot)) {
                if (item.getItem().is(DrinkItems.RED_WINE.get())) wines += item.getItem().getCount();
                if (item.getItem().is(DrinkItems.MUG.get())) mugs += item.getItem().getCount();
            }
            helper.assertValueEqual(wines, 1, "the wine dropped once");
            helper.assertValueEqual(mugs, 1, "the mug dropped once");
        });
    }

    /** Placing passes with an entity in the way, on a side face, and on a top that isn't sturdy. */
    private static void placingRespectsEntities(GameTestHelper helper) {
        BlockPos table = new BlockPos(2, 1, 2);
        helper.setBlock(table, Blocks.OAK_PLANKS);
        helper.setBlock(table.east(), Blocks.OAK_PLANKS);
        // The sheep, spawned without free will, stands on the table's top, so the space above is
        // taken; placing must PASS, place nothing and use nothing.
        Sheep sheep = helper.spawnWithNoFreeWill(EntityTypes.SHEEP, new Vec3(2.5, 2.0, 2.5));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setShiftKeyDown(true);
        ItemStack wine = new ItemStack(DrinkItems.RED_WINE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, wine);

        // A sheep on the table: pass, and the item is kept.
        helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, table, new Vec3(0.5, 1.0, 0.5)))
                == InteractionResult.PASS, "a sheep is in the way: pass");
        helper.assertTrue(helper.getBlockState(table.above()).isAir(), "nothing placed");
        helper.assertValueEqual(wine.getCount(), 1, "nothing used");

        // A side face: pass.
        sheep.discard();
        // With the sheep gone, a click on the north face of the east plank, not its top, must also
        // PASS.
        BlockPos absolute = helper.absolutePos(table.east());
        UseOnContext side = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absolute), Direction.NORTH, absolute, false));
        helper.assertTrue(DrinkPlacing.place(side) == InteractionResult.PASS, "side face: pass");

        // A barrel has no sturdy top: pass.
        BlockPos corner = new BlockPos(0, 1, 0);
        placeBarrel(helper, corner);
        helper.assertTrue(DrinkPlacing.place(sneakUse(helper, player, corner, new Vec3(0.5, 1.0, 0.5)))
                == InteractionResult.PASS, "no sturdy top: pass");
        helper.succeed();
    }

    /** A batch whose base item no longer exists keeps its servings, drinks and age. */
    @SuppressWarnings("DataFlowIssue")
    private static void survivesMissingBase(GameTestHelper helper) {
        // NBT ops tied to the level's registries. The id in gone must not resolve to an item,
        // which the first assertion checks before that id is written into saved data.
        RegistryOps<Tag> ops = helper.getLevel().registryAccess().createSerializationContext(NbtOps.INSTANCE);
        String gone = "removedmod:apple_cider";
        helper.assertTrue(BuiltInRegistries.ITEM.getOptional(Identifier.parse(gone)).isEmpty(),
                "the stand-in base must not exist");

        // One aged, one fermenting.
        for (long elapsed : new long[]{FERMENT + AGE + 5, 10}) {
            BarrelContents saved = new BarrelContents(new ItemStack(Items.APPLE), ItemStack.EMPTY,
                    new ItemStack(DrinkItems.HARD_CIDER.get()), new ItemStack(DrinkItems.AGED_HARD_CIDER.get()),
                    6, elapsed, FERMENT, AGE);

            // The contents codec on its own.
            CompoundTag tag = (CompoundTag) BarrelContents.CODEC.encodeStart(ops, saved).getOrThrow();
            tag.getCompound("base").orElseThrow().putString("id", gone);
            BarrelContents loaded = BarrelContents.CODEC.parse(ops, tag).getOrThrow();
            // The unknown base is dropped instead of failing the parse, while servings, drinks and
            // age come through.
            helper.assertTrue(loaded.base().isEmpty(), "the missing base is dropped");
            helper.assertValueEqual(loaded.servings(), 6, "servings survive");
            helper.assertTrue(loaded.young().is(DrinkItems.HARD_CIDER.get())
                            && loaded.aged().is(DrinkItems.AGED_HARD_CIDER.get()), "the drinks survive");
            helper.assertValueEqual(loaded.elapsed(), elapsed, "its age survives");

            // The barrel item.
            ItemStack item = new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get());
            item.set(BarrelRegistry.BARREL_CONTENTS.get(), saved);
            CompoundTag itemTag = (CompoundTag) ItemStack.CODEC.encodeStart(ops, item).getOrThrow();
            itemTag.getCompound("components").orElseThrow().getCompound("vineandbarrel:barrel_contents")
                    .orElseThrow().getCompound("base").orElseThrow().putString("id", gone);
            ItemStack loadedItem = ItemStack.CODEC.parse(ops, itemTag).getOrThrow();
            helper.assertValueEqual(AgingBarrelItem.contentsOf(loadedItem).servings(), 6,
                    "the barrel item keeps its servings");

            // A placed barrel, saved and loaded without its base.
            BlockPos pos = elapsed > FERMENT ? POS : POS.east();
            AgingBarrelBlockEntity barrel = placeBarrel(helper, pos);
            barrel.applyComponentsFromItemStack(item);
            CompoundTag be = barrel.saveWithFullMetadata(helper.getLevel().registryAccess());
            be.getCompound("Batch").orElseThrow().getCompound("base").orElseThrow().putString("id", gone);
            barrel.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                    helper.getLevel().registryAccess(), be));
            helper.assertValueEqual(barrel.servings(), 6, "the placed barrel keeps its servings");
            if (elapsed > FERMENT) {
                helper.assertTrue(barrel.content().is(DrinkItems.AGED_HARD_CIDER.get()), "still aged hard cider");
            } else {
                helper.assertValueEqual(barrel.stage(), BarrelStage.FERMENTING, "still fermenting");
                // No undo without its base, but it still ferments and taps.
                helper.assertValueEqual(barrel.undoServings(new ItemStack(Items.GLASS_BOTTLE)), 0,
                        "no undo without its base");
                // Even without its base the fermenting batch turns into hard cider at FERMENT and
                // taps into a mug, taking the servings from 6 to 5.
                barrel.setAge(FERMENT);
                helper.assertTrue(barrel.tap(new ItemStack(DrinkItems.MUG.get()), null)
                        .is(DrinkItems.HARD_CIDER.get()), "it ferments into hard cider");
                helper.assertValueEqual(barrel.servings(), 5, "and taps");
            }
        }
        helper.succeed();
    }
}
