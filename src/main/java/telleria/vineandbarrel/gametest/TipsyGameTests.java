package telleria.vineandbarrel.gametest;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.platform.ConfigValue;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.BlackoutEnding;
import telleria.vineandbarrel.tipsy.BlackoutSpots;
import telleria.vineandbarrel.tipsy.DrinkBuffs;
import telleria.vineandbarrel.tipsy.DrunkWalk;
import telleria.vineandbarrel.tipsy.GoingUnder;
import telleria.vineandbarrel.tipsy.Hangover;
import telleria.vineandbarrel.tipsy.Rowdy;
import telleria.vineandbarrel.tipsy.RowdyAccess;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyConfig;
import telleria.vineandbarrel.tipsy.TipsyEvents;
import telleria.vineandbarrel.tipsy.TipsyEyes;
import telleria.vineandbarrel.tipsy.TipsyGait;
import telleria.vineandbarrel.tipsy.TipsyInfo;
import telleria.vineandbarrel.tipsy.TipsyLegs;
import telleria.vineandbarrel.tipsy.TipsyLevels;
import telleria.vineandbarrel.tipsy.TipsyMotion;
import telleria.vineandbarrel.tipsy.TipsyNod;
import telleria.vineandbarrel.tipsy.TipsyRegistry;
import telleria.vineandbarrel.tipsy.TipsySlur;
import telleria.vineandbarrel.tipsy.TipsySounds;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for Tipsy: the levels and their decay, sobering up, slurred chat, the legs (stumbles, trips,
 * the late legs), Rowdy and the cut-off, blackouts and the morning after. Tests are registered per
 * environment on an empty 5x5 structure.
 */
public final class TipsyGameTests {

    /**
     * Every test builds on this empty 5x5 structure. The block positions the tests set (x and z
     * from 0, floor at y 0, feet at y 1) are relative to its corner.
     */
    private static final Identifier STRUCTURE = VineAndBarrel.id("gametest/empty_5x5");

    /**
     * Functions collect here while the static block runs. They reach the registry only when
     * register() calls FUNCTIONS.register().
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");

    /**
     * registerTests turns each key in these lists into a test. A function registered without a key
     * here is never run as a test.
     */
    private static final List<ResourceKey<Consumer<GameTestHelper>>> TESTS = new ArrayList<>();
    private static final List<ResourceKey<Consumer<GameTestHelper>>> LEGS_TESTS = new ArrayList<>();

    static {
        // Each name is both the function's registry name and the test's id, so names must stay
        // distinct. The method behind a name may be named differently, as rowdyRates is.
        test("tipsy_stacks_to_cap", TipsyGameTests::stacksToCap);
        test("tipsy_cap_is_configurable", TipsyGameTests::capIsConfigurable);
        test("tipsy_decays_one_level_per_interval", TipsyGameTests::decaysOneLevelPerInterval);
        test("tipsy_sober_keeps_command_slowness", TipsyGameTests::soberKeepsCommandSlowness);
        test("tipsy_milk_clears", TipsyGameTests::milkClears);
        test("tipsy_water_lowers_by_one", TipsyGameTests::waterLowersByOne);
        test("tipsy_sobering_tag_rules", TipsyGameTests::soberingTagRules);
        test("tipsy_sleep_clears", TipsyGameTests::sleepClears);
        test("tipsy_non_alcoholic_mode", TipsyGameTests::nonAlcoholicMode);
        test("tipsy_slur_deterministic", TipsyGameTests::slurDeterministic);
        test("tipsy_slur_level_and_config", TipsyGameTests::slurLevelAndConfig);
        test("tipsy_stumble", TipsyGameTests::stumble);
        test("tipsy_stumble_config_off", TipsyGameTests::stumbleConfigOff);
        test("tipsy_stumble_at_an_edge_never_pushes", TipsyGameTests::stumbleAtAnEdgeNeverPushes);
        test("tipsy_hiccups", TipsyGameTests::hiccups);
        test("tipsy_gait_math", TipsyGameTests::gaitMath);
        test("tipsy_weave_only_where_safe", TipsyGameTests::weaveOnlyWhereSafe);
        test("tipsy_late_legs_stop_at_an_edge", TipsyGameTests::lateLegsStopAtAnEdge);
        test("tipsy_double_tap_sprints", TipsyGameTests::doubleTapSprints);
        test("tipsy_nodding_off_wakes_on_anything", TipsyGameTests::noddingOffWakesOnAnything);
        test("tipsy_nod_math", TipsyGameTests::nodMath);
        test("tipsy_eyes_math", TipsyGameTests::eyesMath);
        test("tipsy_hangover", TipsyGameTests::hangover);
        test("tipsy_hangover_config_off", TipsyGameTests::hangoverConfigOff);
        test("tipsy_nodding_off", TipsyGameTests::noddingOff);
        test("tipsy_levels_table", TipsyGameTests::levelsTable);
        test("tipsy_no_side_effects", TipsyGameTests::noSideEffects);
        test("tipsy_renamed_settings", TipsyGameTests::renamedSettings);
        test("tipsy_effect_tooltip", TipsyGameTests::effectTooltip);
        test("tipsy_rowdy_swings_from_four", TipsyGameTests::rowdyRates);
        test("tipsy_rowdy_punches_what_is_in_front", TipsyGameTests::rowdyPunches);
        test("tipsy_rowdy_only_at_someone", TipsyGameTests::rowdyOnlyAtSomeone);
        test("tipsy_rowdy_a_glance_is_enough", TipsyGameTests::rowdyAGlanceIsEnough);
        test("tipsy_rowdy_calms_down_below_four", TipsyGameTests::rowdyCalmsDownBelowFour);
        test("tipsy_rowdy_walls_and_edges", TipsyGameTests::rowdyWallsAndEdges);
        test("tipsy_going_under_waits_for_ground", TipsyGameTests::goingUnderWaitsForGround);
        test("tipsy_going_under_waits_while_asleep", TipsyGameTests::goingUnderWaitsWhileAsleep);
        test("tipsy_rowdy_spares_pets_and_golems", TipsyGameTests::rowdySpares);
        test("tipsy_rowdy_cut_off_at_the_bar", TipsyGameTests::rowdyCutOff);
        test("tipsy_rowdy_cut_off_by_a_real_click", TipsyGameTests::rowdyCutOffClick);
        // These three come from the platform layer. They are registered only where it supplies a
        // function of that name, so the test list differs by loader.
        loaderTest("tipsy_server_config_per_world");
        loaderTest("tipsy_config_carry_over");
        loaderTest("tipsy_chat_on_the_neoforge_bus");

        test("tipsy_blackout_one_too_many", TipsyGameTests::blackoutOneTooMany);
        test("tipsy_blackout_config_off", TipsyGameTests::blackoutConfigOff);
        test("tipsy_going_under_sobered_up", TipsyGameTests::goingUnderSoberedUp);
        test("tipsy_blackout_never_onto_the_nether_roof", TipsyGameTests::blackoutNoNetherRoof);
        test("tipsy_too_drunk_for_buffs", TipsyGameTests::tooDrunkForBuffs);
        test("tipsy_too_drunk_keeps_absorption_hearts", TipsyGameTests::tooDrunkKeepsAbsorptionHearts);
        test("tipsy_grape_juice_lowers_by_one", TipsyGameTests::grapeJuiceLowersByOne);
        test("tipsy_courage_per_level", TipsyGameTests::couragePerLevel);
        test("tipsy_heavy_legs", TipsyGameTests::heavyLegs);
        test("tipsy_motion_math", TipsyGameTests::motionMath);
        test("tipsy_blackout_damage_rules", TipsyGameTests::blackoutDamageRules);
        test("tipsy_blackout_pauses_tipsy", TipsyGameTests::blackoutPausesTipsy);
        test("tipsy_drink_buffs_forget_the_old_ones", TipsyGameTests::drinkBuffsForgetTheOldOnes);
        test("tipsy_non_alcoholic_mid_game", TipsyGameTests::nonAlcoholicMidGame);
        // The trip tests go through legsTest and land in the "tipsy_legs" environment instead of
        // "tipsy".
        legsTest("tipsy_trip", TipsyGameTests::trip);
        legsTest("tipsy_trip_only_where_safe", TipsyGameTests::tripOnlyWhereSafe);
        legsTest("tipsy_trip_never_sliding", TipsyGameTests::tripNeverSliding);
        legsTest("tipsy_trip_cooldown_per_level", TipsyGameTests::tripCooldownPerLevel);
        test("tipsy_drink_buffs_through_cheers_beacons_and_relogs", TipsyGameTests::drinkBuffsThroughCheersBeaconsAndRelogs);
    }

    private TipsyGameTests() {}

    /**
     * The supplier hands back the same consumer every time. The key is built from the same name,
     * so registerTests finds this function again.
     */
    private static void test(String name, Consumer<GameTestHelper> function) {
        FUNCTIONS.register(name, () -> function);
        TESTS.add(ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name)));
    }

    /** Registers a test the platform provides; skipped where the platform has none by that name. */
    private static void loaderTest(String name) {
        // null means this platform has no such test; it is then neither registered as a function
        // nor listed.
        Consumer<GameTestHelper> function = Services.PLATFORM.loaderGameTest(name);
        if (function != null) test(name, function);
    }

    /** A test that runs in the separate "tipsy_legs" environment. */
    private static void legsTest(String name, Consumer<GameTestHelper> function) {
        FUNCTIONS.register(name, () -> function);
        LEGS_TESTS.add(ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name)));
    }

    /**
     * Calling this static method initialises the class first. So the static block has already
     * filled FUNCTIONS and both key lists when they are registered here.
     */
    public static void register() {
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(TipsyGameTests::registerTests);
    }

    private static void registerTests(GameTestRegistrar event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(VineAndBarrel.id("tipsy"));
        for (ResourceKey<Consumer<GameTestHelper>> function : TESTS) {
            // In TestData, 100 is the time limit in ticks, 0 the setup ticks, and true marks the
            // test as required. Tests that wait with runAfterDelay (5 and 16 ticks) must finish
            // inside those 100 ticks.
            event.registerTest(function.identifier(),
                    new FunctionGameTestInstance(function, new TestData(environment, STRUCTURE, 100, 0, true)));
        }

        // The trip tests get an environment of their own.
        Holder<TestEnvironmentDefinition<?>> legs = event.registerEnvironment(VineAndBarrel.id("tipsy_legs"));
        for (ResourceKey<Consumer<GameTestHelper>> function : LEGS_TESTS) {
            event.registerTest(function.identifier(),
                    new FunctionGameTestInstance(function, new TestData(legs, STRUCTURE, 100, 0, true)));
        }
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    /**
     * A fabricated player in the test level: a real {@link ServerPlayer} on an {@link EmbeddedChannel}
     * connection, not a mock.
     */
    static final class TestPlayer extends ServerPlayer {

        /** Tests may make a player a spectator; otherwise the player is not one. */
        boolean spectator;

        TestPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
            super(server, level, profile, ClientInformation.createDefault());
        }

        /**
         * Survival is reported whatever mode was set, so code that asks for the game mode always
         * sees survival.
         */
        public GameType gameMode() { return GameType.SURVIVAL; }
        public boolean isClientAuthoritative() { return false; }
        /**
         * Only rowdyCutOffClick sets the flag.
         */
        @Override public boolean isSpectator() { return spectator; }

        /** Runs one {@code tick()}'s worth of effect handling, without ticking the whole player. */
        void tickEffectsOnce() {
            // tickEffects is protected. This wrapper lets tests count effect durations down tick
            // by tick while nothing else of the player's tick runs.
            tickEffects();
        }

        /** Starts and immediately completes consuming the main-hand item, as a drink here is instant. */
        void drinkMainHand() {
            // completeUsingItem finishes the use straight after it starts, so the item's use
            // duration never has to pass.
            startUsingItem(InteractionHand.MAIN_HAND);
            completeUsingItem();
        }
    }

    /**
     * A random UUID per call lets one test hold several independent players, as
     * blackoutDamageRules and the drink-buff tests do.
     */
    static TestPlayer player(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "tipsy-test-player"), false);
        TestPlayer player = new TestPlayer(level.getServer(), level, cookie.gameProfile());
        GameType.SURVIVAL.updatePlayerAbilities(player.getAbilities());
        // The embedded channel gives the connection a channel without a network. The listener
        // built on it becomes player.connection, which the packet tests call into.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        new ServerGamePacketListenerImpl(level.getServer(), connection, player, cookie);
        // Stands the player in the middle of the structure, at (2.5, 1.0, 2.5). Tests that need
        // another spot move the player afterwards.
        Vec3 pos = helper.absoluteVec(new Vec3(2.5, 1.0, 2.5));
        player.setPos(pos.x, pos.y, pos.z);
        return player;
    }

    /**
     * The reset with null sits in finally, so a failing assertion inside the body still resets the
     * setting.
     */
    private static <T> void with(ConfigValue<T> value, T setting, Runnable body) {
        value.setForTest(setting);
        try {
            body.run();
        } finally {
            value.setForTest(null);
        }
    }

    /** Gives the player a stack in the main hand and drinks it, finishing the use-animation at once. */
    static void drink(TestPlayer player, ItemStack stack) {
        // This overwrites whatever was in the main hand. The container that comes back (bucket,
        // glass bottle) ends up in that hand, which the milk and water tests check.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.drinkMainHand();
    }

    // ---- tests ------------------------------------------------------------------------------------------

    private static void stacksToCap(GameTestHelper helper) {
        TestPlayer player = player(helper);

        helper.assertValueEqual(Tipsy.getLevel(player), 0, "level before drinking");
        with(TipsyConfig.MAX_LEVEL, 5, () -> {
            for (int i = 1; i <= 5; i++) {
                // Each of the first five drinks must report true. The return values of drinks six
                // and seven go unchecked; only the level staying at the cap matters.
                helper.assertTrue(Tipsy.addLevel(player), "addLevel should act while Tipsy is on");
                helper.assertValueEqual(Tipsy.getLevel(player), i, "level after drink " + i);
            }
            Tipsy.addLevel(player); // drink #6 — already capped
            Tipsy.addLevel(player); // drink #7 — same
        });
        // This is checked after the override has ended: the level reached under a cap of 5 stays
        // 5.
        helper.assertValueEqual(Tipsy.getLevel(player), 5, "level after 7 drinks (cap)");
        helper.succeed();
    }

    private static void capIsConfigurable(GameTestHelper helper) {
        TestPlayer player = player(helper);

        // Six drinks against a cap of 3, so the last three must change nothing.
        with(TipsyConfig.MAX_LEVEL, 3, () -> {
            for (int i = 0; i < 6; i++) {
                Tipsy.addLevel(player);
            }
        });
        helper.assertValueEqual(Tipsy.getLevel(player), 3, "level with maxLevel = 3");
        helper.assertFalse(player.hasEffect(MobEffects.SLOWNESS), "Level 3 must not slow you down");
        helper.succeed();
    }

    private static void decaysOneLevelPerInterval(GameTestHelper helper) {
        TestPlayer player = player(helper);
        // This must equal SECONDS_PER_LEVEL below times 20 ticks a second: 2 s × 20 = 40.
        int perLevel = 40; // 2 seconds per level, in ticks

        with(TipsyConfig.SECONDS_PER_LEVEL, 2, () -> {
            Tipsy.addLevel(player);
            Tipsy.addLevel(player);
        });
        helper.assertValueEqual(Tipsy.getLevel(player), 2, "level after two drinks");
        // At level 2 the timer shows one interval (40), not two (80).
        helper.assertValueEqual(player.getEffect(TipsyRegistry.TIPSY).getDuration(), perLevel,
                "timer shown for the top level");

        // Both sides of each boundary are checked: still level 2 at tick 39, level 1 at tick 40,
        // sober at tick 80.
        tick(player, perLevel - 1);
        helper.assertValueEqual(Tipsy.getLevel(player), 2, "level one tick before the first drop");
        tick(player, 1);
        helper.assertValueEqual(Tipsy.getLevel(player), 1, "level right after " + perLevel + " ticks");
        // The override has already ended here, yet level 1 must still get the 40 ticks set while
        // drinking.
        helper.assertValueEqual(player.getEffect(TipsyRegistry.TIPSY).getDuration(), perLevel,
                "level 1 gets a full interval");
        tick(player, perLevel - 1);
        helper.assertValueEqual(Tipsy.getLevel(player), 1, "level one tick before sobering up");
        tick(player, 1);
        helper.assertValueEqual(Tipsy.getLevel(player), 0, "level after " + (2 * perLevel) + " ticks");
        helper.succeed();
    }

    /**
     * Only effect handling runs here; TipsyEvents does not. decaysOneLevelPerInterval shows the
     * level drops with this alone.
     */
    private static void tick(TestPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.tickEffectsOnce();
        }
    }

    private static void soberKeepsCommandSlowness(GameTestHelper helper) {
        TestPlayer player = player(helper);

        // Slowness for 60 ticks, not ambient, no particles, with its icon. The check 5 ticks later
        // shows that Tipsy's handling at level 0 leaves Slowness from elsewhere in place.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0, false, false, true));
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(player.hasEffect(MobEffects.SLOWNESS),
                    "A sober player keeps a command's Slowness");
            helper.succeed();
        });
    }

    private static void milkClears(GameTestHelper helper) {
        TestPlayer player = player(helper);

        Tipsy.setLevel(player, 5);
        drink(player, new ItemStack(Items.MILK_BUCKET));

        helper.assertValueEqual(Tipsy.getLevel(player), 0, "level after milk");
        helper.assertTrue(player.getMainHandItem().is(Items.BUCKET), "The empty bucket comes back");
        helper.succeed();
    }

    private static void waterLowersByOne(GameTestHelper helper) {
        TestPlayer player = player(helper);
        // Read with no override in place, so the expected time follows whatever the current
        // setting gives.
        int perLevel = TipsyConfig.ticksPerLevel();

        Tipsy.setLevel(player, 3);
        drink(player, PotionContents.createItemStack(Items.POTION, Potions.WATER));

        helper.assertValueEqual(Tipsy.getLevel(player), 2, "level after a water bottle");
        // After water the timer holds the whole time left on level 2, two intervals. This differs
        // from the single interval shown after drinking up in decaysOneLevelPerInterval.
        helper.assertValueEqual(player.getEffect(TipsyRegistry.TIPSY).getDuration(), 2 * perLevel,
                "time left on level 2");
        helper.assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE), "The glass bottle comes back");

        drink(player, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        drink(player, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        // From 3, water goes 3 → 2 → 1 → 0. The fourth bottle, drunk at 0, must leave 0.
        helper.assertValueEqual(Tipsy.getLevel(player), 0, "level after three water bottles");

        drink(player, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        helper.assertValueEqual(Tipsy.getLevel(player), 0, "water when sober changes nothing");
        helper.succeed();
    }

    private static void grapeJuiceLowersByOne(GameTestHelper helper) {
        TestPlayer player = player(helper);

        // From 3: grape juice to 2, white grape juice to 1, sweet berry juice to 0. Apple juice at
        // 0 stays at 0, as Math.max(0, before - 1) expects.
        Tipsy.setLevel(player, 3);
        drink(player, new ItemStack(BaseItems.GRAPE_JUICE.get()));

        helper.assertValueEqual(Tipsy.getLevel(player), 2, "level after grape juice");
        helper.assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE), "The glass bottle comes back");

        // The other juices lower it by one as well, but never below sober.
        for (Item juice : List.of(
                BaseItems.WHITE_GRAPE_JUICE.get(),
                BaseItems.SWEET_BERRY_JUICE.get(),
                BaseItems.APPLE_JUICE.get())) {
            helper.assertTrue(Tipsy.isSoberingDrink(new ItemStack(juice)),
                    juice + " sobers you up");
            int before = Tipsy.getLevel(player);
            drink(player, new ItemStack(juice));
            helper.assertValueEqual(Tipsy.getLevel(player), Math.max(0, before - 1),
                    "level after " + juice);
        }
        helper.assertValueEqual(Tipsy.getLevel(player), 0,
                "four juices from level 3 leave you sober, and no lower");
        helper.assertFalse(Tipsy.isSoberingDrink(new ItemStack(BaseItems.HONEY_MUST_BOTTLE.get())),
                "Honey must is not a juice");
        helper.succeed();
    }

    private static void soberingTagRules(GameTestHelper helper) {
        // These checks look at stacks only. The awkward potion below is the one actually drunk.
        helper.assertTrue(Tipsy.isSoberingDrink(PotionContents.createItemStack(Items.POTION, Potions.WATER)),
                "Water bottle sobers");
        helper.assertFalse(Tipsy.isSoberingDrink(PotionContents.createItemStack(Items.POTION, Potions.AWKWARD)),
                "An awkward potion is not water");
        helper.assertFalse(Tipsy.isSoberingDrink(PotionContents.createItemStack(Items.POTION, Potions.SWIFTNESS)),
                "A potion of swiftness is not water");
        helper.assertFalse(Tipsy.isSoberingDrink(PotionContents.createItemStack(Items.SPLASH_POTION, Potions.WATER)),
                "A splash bottle isn't drunk");
        helper.assertFalse(Tipsy.isSoberingDrink(new ItemStack(Items.MILK_BUCKET)),
                "Milk clears via vanilla, it is not in the tag");

        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 2);
        // An awkward potion is drinkable but is not water, so the level must stay 2.
        drink(player, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
        helper.assertValueEqual(Tipsy.getLevel(player), 2, "level after an awkward potion");
        helper.succeed();
    }

    private static void sleepClears(GameTestHelper helper) {
        // A *successful* night's sleep clears Tipsy; leaving early doesn't.
        BlockPos foot = new BlockPos(2, 1, 1);
        // The bed faces south: foot at z 1, head at z 2. The player starts at (2.5, 1, 2.5),
        // inside the head block, and sleeps on the head position.
        BlockPos head = foot.south();
        helper.setBlock(foot, Blocks.BED.pick(DyeColor.RED).defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                .setValue(BlockStateProperties.BED_PART, BedPart.FOOT));
        helper.setBlock(head, Blocks.BED.pick(DyeColor.RED).defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                .setValue(BlockStateProperties.BED_PART, BedPart.HEAD));
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 4);

        // Get out early: still Tipsy.
        player.startSleeping(helper.absolutePos(head));
        helper.assertTrue(player.isSleeping(), "Player should be in bed");
        // Here stopSleepInBed(true, true) counts as leaving early and (false, false) as sleeping
        // through. sleepClears and goingUnderWaitsWhileAsleep both rely on this split.
        player.stopSleepInBed(true, true); // not slept through the night
        helper.assertValueEqual(Tipsy.getLevel(player), 4, "level after leaving the bed early");

        // Sleep the night through: sober.
        player.startSleeping(helper.absolutePos(head));
        player.stopSleepInBed(false, false); // slept through the night
        helper.assertFalse(player.isSleeping(), "Player should be awake");
        helper.assertValueEqual(Tipsy.getLevel(player), 0, "level after sleeping through the night");
        helper.assertFalse(player.hasEffect(MobEffects.SLOWNESS), "No Slowness after sleeping");
        // The night starts at IV, so a hangover follows, matching Hangover.afterSleep(4) > 0 in
        // hangover.
        helper.assertTrue(Hangover.has(player), "a night's sleep at IV: the morning after");
        helper.succeed();
    }

    private static void eyesMath(GameTestHelper helper) {
        // Per level: the edges soften at I, the world doubles from III and more with every level after.
        helper.assertTrue(TipsyEyes.look(TipsyLevels.at(1).eyes(), 0).edges() > 0, "soft edges at I");
        helper.assertValueEqual(TipsyEyes.look(TipsyLevels.at(2).eyes(), 0).split(), 0f, "no double vision at II");
        // before starts at 0. So III needs a split above 0, and every later level needs a larger
        // split than the level before.
        float before = 0;
        for (int level = 3; level <= Tipsy.ABSOLUTE_MAX_LEVEL; level++) {
            TipsyEyes.Look look = TipsyEyes.look(TipsyLevels.at(level).eyes(), 0);
            helper.assertTrue(look.split() > before && look.split() <= 1, "double vision grows at " + level);
            helper.assertTrue(look.ghost() > 0 && look.ghost() < 0.5f, "the second image never outshines the first at " + level);

            // Squinting pulls the two images back together (most at III, less later, never fully at V) —
            // and sharpens the blurred sign text.
            TipsyEyes.Look squinting = TipsyEyes.look(TipsyLevels.at(level).eyes(), 1);
            // Squinting must cut the split below 20% at III and below 70% from IV. At V it must
            // stay above 40%, so the images never fully merge.
            helper.assertTrue(squinting.split() < (level == 3 ? 0.2f : 0.7f) * look.split(),
                    "squinting pulls the images together at " + level);
            if (level == 5) helper.assertTrue(squinting.split() > 0.4f * look.split(), "but at V never quite into one");
            helper.assertTrue(TipsyEyes.signBlur(TipsyLevels.at(level).eyes(), 0)
                    > TipsyEyes.signBlur(TipsyLevels.at(level).eyes(), 1), "squinting sharpens the signs at " + level);
            before = look.split();
        }
        helper.assertValueEqual(TipsyEyes.signBlur(TipsyLevels.at(2).eyes(), 0), 0f, "signs sharp at II");
        helper.assertValueEqual(TipsyEyes.signBlur(TipsyLevels.at(5).eyes(), 0), 1f, "signs unreadable at V");

        // Blurred writing is the writing — lighter, not wrong.
        helper.assertTrue(TipsyEyes.sharpAlpha(1) < 0.5f && TipsyEyes.sharpAlpha(0) == 1f,
                "blurred writing is the writing, fading into the wood");
        helper.assertFalse(TipsyEyes.look(TipsyLevels.SOBER.eyes(), 0).any(), "sober, nothing");

        // The eyes settle, they don't snap: from nothing to full strength within a couple of seconds.
        TipsyEyes.Look look = TipsyEyes.Look.NONE;
        TipsyEyes.Look target = TipsyEyes.look(TipsyLevels.at(5).eyes(), 0);
        TipsyEyes.Look next = look.toward(target);
        // One toward step may reach at most 8% of the target's split. The target's split is at
        // most 1, so the limit is 0.08 plus float slack.
        helper.assertTrue(next.split() <= 1f * 0.08f + 1e-6, "a new level eases in");
        // 40 steps are two seconds at 20 ticks a second. After them, look must equal target
        // exactly, not just come close.
        for (int i = 0; i < 40; i++) look = look.toward(target);
        helper.assertValueEqual(look, target, "and gets there within two seconds");

        // Glare: only with a hangover, strongest fresh or in the sun; rain and squinting ease it.
        helper.assertValueEqual(TipsyEyes.glare(true, false, 0, 0, 0), 0f, "no glare indoors once it has worn in");
        helper.assertTrue(TipsyEyes.glare(true, false, 1, 0, 0) > 0, "but fresh, even indoors");
        helper.assertValueEqual(TipsyEyes.glare(false, true, 1, 0, 0), 0f, "no glare without a hangover");
        helper.assertTrue(TipsyEyes.glare(true, true, 1, 0, 0) > TipsyEyes.glare(true, true, 0, 0, 0)
                && TipsyEyes.glare(true, true, 1, 0, 0) <= 1.5f, "hardest the moment the eyes open");
        // fresh runs from 1 at tick 0 to 0 at tick 600 (30 s at 20 ticks) and is already below
        // half at 300.
        helper.assertTrue(TipsyEyes.fresh(0) == 1 && TipsyEyes.fresh(600) == 0 && TipsyEyes.fresh(300) < 0.5f,
                "and wears off over half a minute");
        float sun = TipsyEyes.glare(true, true, 0, 0, 0);
        helper.assertTrue(sun > 0 && TipsyEyes.glare(true, true, 0, 1, 0) < sun
                && TipsyEyes.glare(true, true, 0, 0, 1) < sun, "glare in the sun, less in the rain or squinting");
        helper.succeed();
    }

    private static void hangover(GameTestHelper helper) {
        // None after sleeping at III, longer at V than at IV — and a shorter one never cuts a longer one short.
        helper.assertValueEqual(Hangover.afterSleep(3), 0, "no hangover after sleeping at III");
        helper.assertTrue(Hangover.afterSleep(5) > Hangover.afterSleep(4) && Hangover.afterSleep(4) > 0,
                "a longer one at V than at IV");

        TestPlayer player = player(helper);
        // 4800 ticks is four minutes. A later start of 2400 must leave the 4800 in place.
        Hangover.start(player, 4800);
        helper.assertTrue(Hangover.has(player), "hungover");
        Hangover.start(player, 2400);
        helper.assertValueEqual(player.getEffect(TipsyRegistry.HANGOVER).getDuration(), 4800,
                "a shorter one never cuts it short");

        // Every start leaves you hungry — three drumsticks, no saturation — hungover already or not.
        helper.assertValueEqual(player.getFoodData().getFoodLevel(), 6, "waking up hungry: three drumsticks");
        helper.assertValueEqual(player.getFoodData().getSaturationLevel(), 0f, "and nothing to spare");
        player.getFoodData().setFoodLevel(20);
        Hangover.start(player, 4800);
        helper.assertValueEqual(player.getFoodData().getFoodLevel(), 6, "every wake-up leaves you hungry, hungover already or not");

        // Water takes a good part of it away.
        int left = player.getEffect(TipsyRegistry.HANGOVER).getDuration();
        drink(player, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        helper.assertTrue(player.getEffect(TipsyRegistry.HANGOVER).getDuration() < left * 0.6f,
                "water takes a good part of it away");
        helper.succeed();
    }

    private static void hangoverConfigOff(GameTestHelper helper) {
        // Switched off, no hangover starts — and waking from a blackout leaves you at Tipsy I, not hungover.
        TestPlayer player = player(helper);
        with(TipsyConfig.HANGOVER, false, () -> {
            Hangover.start(player, 4800);
            helper.assertFalse(Hangover.has(player), "no hangover when it is switched off");

            Tipsy.setLevel(player, 5);
            Blackout.start(player);
            // 100 is set before waking, the same value blackoutOneTooMany sets. Each random gets
            // seed 3, so the wake-up is repeatable.
            TipsyRegistry.BLACKOUT.set(player, 100);
            Blackout.wakeUp(player, BlackoutSpots.find(BlackoutEnding.RIGHT_HERE, player, RandomSource.create(3)),
                    RandomSource.create(3));
            helper.assertValueEqual(Tipsy.getLevel(player), 1, "after a blackout: Tipsy I, as before");
            helper.assertFalse(Hangover.has(player), "and not hungover");
            // Removed inside the override so the player is not left out cold.
            TipsyRegistry.BLACKOUT.remove(player);
        });
        helper.succeed();
    }

    private static void heavyLegs(GameTestHelper helper) {
        // Full speed up to III; from IV the legs drag.
        TestPlayer player = player(helper);
        // base is read while sober, before any level is set.
        double base = player.getAttributeValue(Attributes.MOVEMENT_SPEED);

        for (int level = 1; level <= 3; level++) {
            Tipsy.setLevel(player, level);
            helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.MOVEMENT_SPEED) - base) < 1e-6,
                    "full speed at " + level);
        }

        Tipsy.setLevel(player, 4);
        double four = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        Tipsy.setLevel(player, 5);
        double five = player.getAttributeValue(Attributes.MOVEMENT_SPEED);

        // A little slower at IV, more at V, never a crawl.
        helper.assertTrue(four < base && five < four && five > base * 0.75,
                "a little slower at IV, more at V, never crawling: " + four + ", " + five);

        // The tooltip says so — and switching stumbling off gives the speed back.
        helper.assertTrue(TipsyInfo.drawbacks(5).contains(Component.translatable("effect.vineandbarrel.tipsy.info.slower")),
                "the tooltip says slower");
        with(TipsyConfig.STUMBLING, false, () -> {
            // The speed follows the setting only on a tick. So onEntityTick runs once the override
            // is in place and again after it ends.
            TipsyEvents.onEntityTick(player);
            helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.MOVEMENT_SPEED) - base) < 1e-6,
                    "stumbling switched off: full speed at V");
            Tipsy.setLevel(player, 4);
            helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.MOVEMENT_SPEED) - base) < 1e-6, "and at IV");
            helper.assertFalse(TipsyInfo.drawbacks(4).contains(Component.translatable("effect.vineandbarrel.tipsy.info.slower")),
                    "the tooltip doesn't say slower");
        });
        TipsyEvents.onEntityTick(player);
        // The level is IV by now (set inside the override), so the speed must match four again.
        helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.MOVEMENT_SPEED) - four) < 1e-6, "switched back on: heavy legs again");

        Tipsy.clear(player);
        helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.MOVEMENT_SPEED) - base) < 1e-6, "full speed again when sober");
        helper.succeed();
    }

    private static void nonAlcoholicMode(GameTestHelper helper) {
        TestPlayer player = player(helper);

        // In non-alcoholic mode a drink never makes you drunk.
        with(TipsyConfig.ENABLED, false, () -> {
            for (int i = 0; i < 5; i++) {
                helper.assertFalse(Tipsy.addLevel(player), "addLevel must be a no-op in non-alcoholic mode");
            }
            helper.assertValueEqual(Tipsy.getLevel(player), 0, "level in non-alcoholic mode");
            helper.assertFalse(player.hasEffect(MobEffects.SLOWNESS), "No Slowness in non-alcoholic mode");
        });

        // Flip it back on and the mod behaves as normal again.
        helper.assertTrue(Tipsy.addLevel(player), "addLevel works again with Tipsy on");
        helper.assertValueEqual(Tipsy.getLevel(player), 1, "level with Tipsy back on");
        helper.succeed();
    }

    private static void slurDeterministic(GameTestHelper helper) {
        String message = "I love this song so much, cheers everyone";
        // Fixed seeds give fixed output.
        helper.assertValueEqual(TipsySlur.slur(message, 1L),  "I looove thiiis song shooo much, cheersh everyone", "slur, seed 1");
        helper.assertValueEqual(TipsySlur.slur(message, 42L), "I love this shong so much, cheeeers eveeeryone", "slur, seed 42");
        helper.assertValueEqual(TipsySlur.slur(message, 7L),  "I love this sooong *hic* sho much, cheers everyone", "slur, seed 7");

        // Same message + same seed = same slurring.
        helper.assertValueEqual(TipsySlur.slur(message, 42L), TipsySlur.slur(message, 42L), "same seed twice");

        // Whatever the seed, it always comes back slurred — never the same as the clean message.
        Set<String> outputs = new HashSet<>();
        for (long seed = 0; seed < 20; seed++) {
            String slurred = TipsySlur.slur(message, seed);
            helper.assertFalse(slurred.equals(message), "A slurred message always differs (seed " + seed + ")");
            // 256 is vanilla's limit for a chat message.
            helper.assertTrue(slurred.length() <= 256, "Slurred chat stays within the chat limit");
            outputs.add(slurred);
        }
        // 20 seeds must give more than 10 distinct outputs.
        helper.assertTrue(outputs.size() > 10, "Different seeds slur differently");

        // URLs and commands stay intact.
        helper.assertValueEqual(TipsySlur.slur("go to https://example.com and /home now", 3L),
                "go *hic* tooo https://example.com and /home nooow", "links and commands stay intact");

        // Blank input comes back untouched.
        helper.assertValueEqual(TipsySlur.slur("   ", 3L), "   ", "blank stays blank");

        // An already-long message is cut at the chat limit at every stage, and still goes out slurred.
        String longMessage = "so so ".repeat(42) + "so";
        for (int stage = 2; stage <= 4; stage++) {
            String slurred = TipsySlur.slur(longMessage, 3L, stage);
            helper.assertTrue(slurred.length() <= 256 && slurred.length() >= 255,
                    "a long message is cut at the limit at stage " + stage + ": " + slurred.length());
            // This fails a cut that leaves only a prefix of what was typed, with nothing slurred.
            helper.assertFalse(longMessage.startsWith(slurred), "and still goes out slurred at stage " + stage);
        }

        // A message where no letter changes still has to look its part — a trailing *hic*.
        String toast = "cheers to the cellar";
        helper.assertValueEqual(TipsySlur.slur(toast, 7L), toast + " *hic*",
                "no letter changed: a trailing *hic*");
        // And it never comes back as typed, whatever the seed.
        for (long seed = 0; seed < 2000; seed++) {
            helper.assertFalse(TipsySlur.slur(toast, seed).equals(toast),
                    "a slurred message never comes back as typed (seed " + seed + ")");
        }
        helper.succeed();
    }

    private static void slurLevelAndConfig(GameTestHelper helper) {
        // The golden file: each sentence through stages 0 to 4, so a changed threshold shows up as a
        // changed line. Names and links stay intact at every stage.
        String[][] golden = {
            { "where is my horse",
              "where is my horse", "where is my horse *hic*",
              "where ish *hic* myhoosrheeee", "whublus *hic* iiiis my gligl *hic*" },
            { "Cheers everyone, meet @Steve at https://example.com",
              "Cheers everyone, meet @Steve at https://example.com", "Cheers everyone, meet @Steve at https://example.com *hic*",
              "Cheersh eevryonnee, *hic* eeeemet @Steve *hic* aat https://example.com",
              "Whublush *hic* hmihmiffag *hic* hmow @Steve at *hic* https://example.com" }
        };
        // Each row is the input followed by its outputs for stages 0 to 4. So line[stage] works,
        // with index 0 serving as both the input and the stage-0 output. The seed is 9 throughout.
        for (String[] line : golden)
            for (int stage = 0; stage <= 4; stage++)
                helper.assertValueEqual(TipsySlur.slur(line[0], 9L, stage), line[stage], "chat stage " + stage);

        // Stage 1 only ever adds a *hic*.
        for (long seed = 0; seed < 40; seed++) {
            // 40 seeds at stage 1: the message either stays as typed or gets " *hic*" appended,
            // nothing else.
            String hic = TipsySlur.slur("hello friends", seed, 1);
            helper.assertTrue(hic.equals("hello friends") || hic.equals("hello friends *hic*"),
                    "stage 1 only ever adds a *hic*: " + hic);
        }

        // Level n chats at stage n - 1.
        helper.assertValueEqual(Tipsy.SLUR_LEVEL, 3, "slurring starts at III");

        TestPlayer player = player(helper);
        String message = "where is my horse";
        for (int level = 1; level <= Tipsy.ABSOLUTE_MAX_LEVEL; level++) {
            Tipsy.setLevel(player, level);
            helper.assertValueEqual(Tipsy.slurChat(player, message, 9L), golden[0][level - 1], "level " + level + " chat");
        }

        // With slurred chat off, even level 5 chats as typed.
        with(TipsyConfig.SLURRED_CHAT, false, () -> {
            Tipsy.setLevel(player, 5);
            helper.assertValueEqual(Tipsy.slurChat(player, message, 9L), message, "level 5 chat with slurred chat off");
        });
        helper.succeed();
    }

    private static void stumble(GameTestHelper helper) {
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);

        TestPlayer player = player(helper);
        player.setOnGround(true);
        Vec3 walkingEast = new Vec3(0.2, 0, 0);
        RandomSource random = RandomSource.create(1);
        Tipsy.setLevel(player, 3);
        // One random serves the whole test. Level III must not stumble even while walking.
        helper.assertFalse(TipsyLegs.stumble(player, walkingEast, random), "No stumbling at level 3");

        Tipsy.setLevel(player, 5);
        helper.assertFalse(TipsyLegs.stumble(player, Vec3.ZERO, random), "No stumbling while standing still");
        helper.assertValueEqual(TipsyLegs.walkingMotion(player), Vec3.ZERO, "A player who isn't moving isn't walking");

        player.setDeltaMovement(Vec3.ZERO);
        // Cleared first, so the later assertFalse catches the server setting it.
        player.syncVelocity = false;
        int before = motion(player).stumbles();
        helper.assertTrue(TipsyLegs.stumble(player, walkingEast, random), "Level 5 walking stumbles");
        helper.assertValueEqual(player.getDeltaMovement(), Vec3.ZERO, "the server pushes no player");
        helper.assertFalse(player.syncVelocity, "no speed is sent to the player's client");
        helper.assertValueEqual(motion(player).stumbles(), before + 1, "every client is told to play the stumble");

        // The server sends no speed, but the player's own client gives to the lurch — a sideways step.
        boolean left = motion(player).stumbleLeft();
        // Walking east (+x), left is north (-z). The lurch is 0.08 on z with no x or y part, and
        // its sign follows stumbleLeft.
        Vec3 nudge = TipsyLegs.ownStumble(player, walkingEast, left);
        helper.assertTrue(Math.abs(nudge.x) < 1e-6 && Math.abs(nudge.y) < 1e-6, "The lurch is purely sideways, got " + nudge);
        helper.assertTrue(Math.abs(Math.abs(nudge.z) - 0.08) < 1e-6, "The lurch is about a step, got " + nudge);
        helper.assertValueEqual(left, nudge.z < 0, "to the side it lurched");
        helper.assertValueEqual(TipsyLegs.ownStumble(player, Vec3.ZERO, left), Vec3.ZERO, "standing still: no give");
        helper.succeed();
    }

    private static void stumbleAtAnEdgeNeverPushes(GameTestHelper helper) {
        // Stone with air at z=3-4 and at x=3,z=2.
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        for (int x = 0; x < 5; x++) {
            helper.setBlock(new BlockPos(x, 0, 3), Blocks.AIR);
            helper.setBlock(new BlockPos(x, 0, 4), Blocks.AIR);
        }
        helper.setBlock(new BlockPos(3, 0, 2), Blocks.AIR);

        TestPlayer player = player(helper);
        // Standing at z 2.8, 0.2 from the open row at z 3, walking south. Left is +x, where (3, 0,
        // 2) is open too; right is -x, over stone.
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1.0, 2.8));
        player.snapTo(at.x, at.y, at.z, 0, 0);
        player.setOnGround(true);
        Tipsy.setLevel(player, 5);
        Vec3 towardEdge = new Vec3(0, 0, 0.25);
        player.setKnownMovement(towardEdge);
        player.setDeltaMovement(Vec3.ZERO);
        player.syncVelocity = false;

        RandomSource random = RandomSource.create(4);
        for (int i = 0; i < 20; i++) {
            // 20 rolls with seed 4, every one toward the drop. Whether each roll stumbles is not
            // asserted, only that none moves the player or sends velocity.
            TipsyLegs.stumble(player, towardEdge, random); // toward the edge, every time
            helper.assertValueEqual(player.getDeltaMovement(), Vec3.ZERO, "nothing carries the player on toward the edge");
            helper.assertFalse(player.syncVelocity, "and nothing is sent to their client");
        }
        helper.assertValueEqual(TipsyLegs.ownStumble(player, towardEdge, true), Vec3.ZERO, "no give toward a drop");
        // The other side is safe ground and still gives.
        Vec3 right = TipsyLegs.ownStumble(player, towardEdge, false);
        helper.assertTrue(right.x < 0 && Math.abs(right.z) < 1e-6, "the safe side still gives, purely sideways: " + right);
        helper.succeed();
    }

    private static TipsyMotion.Counts motion(TestPlayer player) {
        // getExisting gives null until something has been counted. Falling back to NONE lets tests
        // read counts before the first event.
        TipsyMotion.Counts counts = TipsyRegistry.MOTION.getExisting(player);
        return counts == null ? TipsyMotion.Counts.NONE : counts;
    }

    private static void stumbleConfigOff(GameTestHelper helper) {
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 5);
        player.setDeltaMovement(Vec3.ZERO);

        RandomSource random = RandomSource.create(2);
        with(TipsyConfig.STUMBLING, false, () -> {
            // 50 rounds at V. Neither stumble nor trip may act while the setting is off.
            for (int i = 0; i < 50; i++) {
                helper.assertFalse(TipsyLegs.stumble(player, new Vec3(0.2, 0, 0.1), random), "Stumbling is off");
                helper.assertFalse(TipsyLegs.trip(player), "Tripping is off");
            }
        });

        helper.assertValueEqual(player.getDeltaMovement(), Vec3.ZERO, "motion with stumbling off");
        helper.succeed();
    }

    private static void hiccups(GameTestHelper helper) {
        // Hiccups start at level II and rise with the level. Below II, nothing.
        RandomSource random = RandomSource.create(3);
        // 24000 rolls each at levels 0 and 1. The || rolls level 1 only when level 0 said no,
        // which the assertion requires anyway.
        for (int i = 0; i < 24_000; i++) {
            helper.assertFalse(Tipsy.rollsHiccupBout(0, random) || Tipsy.rollsHiccupBout(1, random), "No hiccups below II");
        }
        helper.assertValueEqual(Tipsy.HICCUP_LEVEL, 2, "hiccups start at II");

        // Over half an hour of game time, count the hiccups per level and how many come close together.
        int[] count = new int[6];
        int[] closeOnes = new int[6];
        for (int level = 2; level <= 3; level++) {
            TestPlayer player = player(helper);
            // A fresh player per level with its random seeded 42 makes the counts repeatable.
            player.getRandom().setSeed(42);
            Tipsy.setLevel(player, level);
            int last = -1;
            int seen = 0;
            // 36000 ticks is 30 minutes at 20 ticks a second.
            for (int tick = 0; tick < 36_000; tick++) {
                TipsyEvents.onEntityTick(player);
                int now = motion(player).hiccups();
                // A hiccup is seen as a change in the counter, so two hiccups in one tick would
                // count as one.
                if (now != seen) {
                    seen = now;
                    count[level]++;
                    if (last >= 0) {
                        int gap = tick - last;
                        helper.assertTrue(gap > 40, "hiccups are at least 2 s apart, got " + gap);
                        closeOnes[level] += gap <= 81 ? 1 : 0; // within ~4 s: part of a bout
                    }
                    last = tick;
                }
            }
        }
        // Per 30 minutes: II between 30 and 160, III between 60 and 260, and III above 1.3 times
        // II.
        helper.assertTrue(count[2] > 30 && count[2] < 160, "hiccups at II are rare: " + count[2] + " in 30 min");
        helper.assertTrue(count[3] > 60 && count[3] < 260, "hiccups at III: " + count[3] + " in 30 min");
        helper.assertTrue(count[3] > count[2] * 1.3, "clearly more at III: " + count[3] + " against " + count[2]);
        // Bouts rather than a uniform sprinkle: most hiccups come close after the one before.
        helper.assertTrue(closeOnes[3] > count[3] / 2, "hiccups come in bouts: " + closeOnes[3] + " of " + count[3] + " close together");

        // ...and they are harmless: no motion of their own, and no damage.
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 3);
        float health = player.getHealth();
        player.setOnGround(true);
        player.setDeltaMovement(Vec3.ZERO);
        int before = motion(player).hiccups();
        Tipsy.hiccup(player, 0);
        helper.assertValueEqual(player.getDeltaMovement(), Vec3.ZERO, "A hiccup moves nothing (no hop any more)");
        helper.assertValueEqual(player.getHealth(), health, "health after a hiccup (harmless)");
        helper.assertValueEqual(motion(player).hiccups(), before + 1, "every client is told to play the jolt");
        helper.succeed();
    }

    private static void couragePerLevel(GameTestHelper helper) {
        // I to III make players harder to push around and fall softer; from IV there is no courage.
        // Milk takes it all away.
        TestPlayer player = player(helper);
        // Indexed by level 0 to 5. Knockback resistance rises 0.1 per level up to III and is 0
        // from IV. The fall multiplier goes 0.85, 0.75, 0.65 (the tooltip's -15%, -25%, -35%) and
        // is back to 1.0 from IV.
        double[] knockback = {0, 0.1, 0.2, 0.3, 0.0, 0.0};
        double[] fall = {1.0, 0.85, 0.75, 0.65, 1.0, 1.0};
        for (int level = 0; level <= 5; level++) {
            Tipsy.setLevel(player, level);
            helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) - knockback[level]) < 1e-6,
                    "knockback resistance at level " + level + ": " + player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) - fall[level]) < 1e-6,
                    "fall damage multiplier at level " + level + ": " + player.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        }

        Tipsy.setLevel(player, 4);
        // One step down from IV must bring III's 0.3 back.
        Tipsy.lowerLevel(player);
        helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) - 0.3) < 1e-6, "courage back at level 3");

        drink(player, new ItemStack(Items.MILK_BUCKET));
        helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)) < 1e-6, "no courage after milk");
        helper.assertTrue(Math.abs(player.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) - 1.0) < 1e-6, "normal falls after milk");
        helper.succeed();
    }

    private static void blackoutOneTooMany(GameTestHelper helper) {
        // One drink too many at V: a little later you go under and black out. Waking up: sober,
        // hungover, hungry, and a mystery souvenir in the pockets.
        TestPlayer player = player(helper);
        // Food is filled to 20 first, so the at-most-14 check after waking shows hunger from the
        // blackout.
        player.getFoodData().setFoodLevel(20);
        Tipsy.setLevel(player, 4);
        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertFalse(Blackout.isOut(player), "Tipsy IV to V: no blackout yet");

        // One drink more, at V: not on the spot, but a little later.
        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertFalse(Blackout.isOut(player), "one drink more at V: not on the spot");
        long now = helper.getLevel().getGameTime();
        long at = GoingUnder.hitAt(player);
        // The blackout is scheduled 200 to 800 ticks ahead, 10 to 40 s.
        helper.assertTrue(at >= now + 200 && at <= now + 800, "it catches up a little later: " + (at - now));

        // Going under only shows in its last seconds, then deepens.
        helper.assertValueEqual(GoingUnder.under(101f), 0f, "no going under until its last seconds");
        helper.assertTrue(GoingUnder.under(50f) > 0 && GoingUnder.under(0f) == 1f, "then deeper and deeper");

        // Another one doesn't postpone it.
        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        // hitAt may only stay where it is or move earlier.
        helper.assertTrue(GoingUnder.hitAt(player) <= at, "another drink never puts it off");

        // On the ground and due: it hits.
        player.tickCount = 100;
        player.setOnGround(true);
        GoingUnder.comeAt(player, now);
        TipsyEvents.onEntityTick(player);
        helper.assertTrue(Blackout.isOut(player), "and then: blacked out");
        helper.assertValueEqual(GoingUnder.hitAt(player), -1L, "and it is over");

        // Run the blackout down and wake up right here.
        int itemsBefore = countItems(player);
        // Runs the blackout down to 101 ticks left, then sets 100 and wakes right here with seed
        // 1. The 100 ticks after that let everything following the wake-up finish.
        while(Blackout.ticksLeft(player) > 101) {
            Blackout.tick(player);
        }
        TipsyRegistry.BLACKOUT.set(player, 100);
        Blackout.wakeUp(player, BlackoutSpots.find(BlackoutEnding.RIGHT_HERE, player, RandomSource.create(1)), RandomSource.create(1));

        for (int i = 0; i < 100; i++)
            Blackout.tick(player);

        helper.assertFalse(Blackout.isOut(player), "awake again after the blackout");
        helper.assertValueEqual(Tipsy.getLevel(player), 0, "sober after waking");
        // 4800 ticks, the same four-minute hangover that hangover starts by hand.
        helper.assertValueEqual(player.getEffect(TipsyRegistry.HANGOVER).getDuration(), 4800, "and hungover");
        helper.assertTrue(player.getFoodData().getFoodLevel() <= 14, "woke up hungry: " + player.getFoodData().getFoodLevel());
        // No Nausea, and no weak Slowness — only the blackout's own, stronger one may remain.
        helper.assertFalse(player.hasEffect(MobEffects.NAUSEA), "no Nausea after waking");
        MobEffectInstance slowness = player.getEffect(MobEffects.SLOWNESS);
        // Slowness at amplifier 0 fails; any stronger Slowness passes.
        helper.assertTrue(slowness == null || slowness.getAmplifier() > 0, "no shaky Slowness after waking (only the blackout's own, holding the body still): " + slowness);
        helper.assertValueEqual(countItems(player), itemsBefore + 1, "a mystery souvenir in the pockets");
        helper.succeed();
    }

    private static void blackoutDamageRules(GameTestHelper helper) {
        // Out cold, mobs, players, falls and mob projectiles can't hurt you. /kill, the void and starving
        // still count, and lava, fire and drowning still hurt.
        ServerLevel level = helper.getLevel();
        TestPlayer player = player(helper);
        // Tells the listener the client has finished loading, as a joining client would, before
        // any hit is dealt.
        player.connection.handleAcceptPlayerLoad(new ServerboundPlayerLoadedPacket());
        Tipsy.setLevel(player, 5);
        Blackout.start(player);
        helper.assertTrue(Blackout.isOut(player), "out cold");

        // The zombie and the other player exist only to be named as attackers.
        Zombie zombie = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new Vec3(1.5, 1, 1.5));
        TestPlayer other = player(helper);
        DamageSources sources = level.damageSources();

        float health = player.getHealth();
        player.hurtServer(level, sources.mobAttack(zombie), 4);
        helper.assertValueEqual(player.getHealth(), health, "a zombie can't hurt you while you're out");
        player.hurtServer(level, sources.playerAttack(other), 4);
        helper.assertValueEqual(player.getHealth(), health, "nor can another player");
        player.hurtServer(level, sources.fall(), 4);
        helper.assertValueEqual(player.getHealth(), health, "nor the fall");
        zombie.discard();

        // /kill, the void and starving are never cancelled.
        helper.assertFalse(TipsyEvents.cancelsIncomingDamage(player, sources.genericKill()), "/kill still kills");
        helper.assertFalse(TipsyEvents.cancelsIncomingDamage(player, sources.fellOutOfWorld()), "the void still counts");
        helper.assertFalse(TipsyEvents.cancelsIncomingDamage(player, sources.starve()), "starving still counts");

        // A mob's arrow, or anything else that mob throws, is cancelled too — while lava still burns.
        player.hurtServer(level, sources.mobProjectile(zombie, zombie), 4);
        helper.assertValueEqual(player.getHealth(), health, "nor a mob's arrow");
        player.hurtServer(level, sources.thrown(zombie, zombie), 4);
        helper.assertValueEqual(player.getHealth(), health, "nor anything a mob throws");
        // The amounts rise 2, 3, 4. Under vanilla's hurt cooldown a hit no larger than the last is
        // dropped, so each later hit here must exceed the one before.
        player.hurtServer(level, sources.lava(), 2);
        helper.assertTrue(player.getHealth() < health, "lava still burns: " + player.getHealth());

        float afterLava = player.getHealth();
        player.hurtServer(level, sources.inFire(), 3);
        helper.assertTrue(player.getHealth() < afterLava, "fire still burns: " + player.getHealth());

        float afterFire = player.getHealth();
        player.hurtServer(level, sources.drown(), 4);
        helper.assertTrue(player.getHealth() < afterFire, "you can still drown: " + player.getHealth());

        // Awake again, a hit counts as usual.
        TipsyRegistry.BLACKOUT.remove(player);
        helper.assertFalse(TipsyEvents.cancelsIncomingDamage(player, sources.mobAttack(other)), "awake, a hit is a hit");
        helper.succeed();
    }

    private static void blackoutPausesTipsy(GameTestHelper helper) {
        // While out, nothing of Tipsy moves the body: the bout of hiccups ends, and no hiccup, stumble or
        // trip comes.
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 5);
        // A bout of hiccups is planted before the blackout so its end can be seen.
        TipsyRegistry.HICCUPS.set(player, new Tipsy.HiccupBout(3, 0, 0));

        Blackout.start(player);
        helper.assertFalse(TipsyRegistry.HICCUPS.has(player), "the bout of hiccups is over");

        TipsyMotion.Counts before = motion(player);
        // 65 ticks at V while out.
        for (int i = 0; i < 65; i++)
            TipsyEvents.onEntityTick(player);
        helper.assertValueEqual(motion(player), before, "no hiccup, stumble or trip while out");
        helper.assertTrue(Blackout.isOut(player), "still out");
        helper.succeed();
    }

    private static int countItems(TestPlayer player) {
        int count = 0;
        // Counts items rather than stacks, from the main inventory only; armor and offhand are
        // left out.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) count += stack.getCount();
        return count;
    }

    private static void blackoutNoNetherRoof(GameTestHelper helper) {
        // No wake-up spot in the open is found in the Nether, nor in the End.
        ServerLevel nether = helper.getLevel().getServer().getLevel(Level.NETHER);
        helper.assertTrue(nether != null, "the Nether exists");
        RandomSource random = RandomSource.create(5);
        // 20 tries around (0, 64, 0) share one random, and every try must find nothing.
        for (int i = 0; i < 20; i++)
            helper.assertTrue(BlackoutSpots.inTheOpen(nether, BlockPos.ZERO.above(64), random) == null, "no wake-up spot in the Nether");

        ServerLevel end = helper.getLevel().getServer().getLevel(Level.END);
        // The End may be absent from the test server; its check is then skipped.
        if (end != null) {
            helper.assertTrue(BlackoutSpots.inTheOpen(end, BlockPos.ZERO.above(64), random) == null, "no wake-up spot in the End");
        }

        helper.succeed();
    }

    private static void goingUnderSoberedUp(GameTestHelper helper) {
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 5);

        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertTrue(GoingUnder.hitAt(player) >= 0, "it is coming");

        // Sobered up in time: milk takes Tipsy with it, and the going under as well.
        drink(player, new ItemStack(Items.MILK_BUCKET));
        // As in blackoutOneTooMany: tickCount 100 and due now. So only the milk can have called it
        // off.
        player.tickCount = 100;
        player.setOnGround(true);
        GoingUnder.comeAt(player, helper.getLevel().getGameTime());
        TipsyEvents.onEntityTick(player);
        helper.assertFalse(Blackout.isOut(player), "sobered up in time: no blackout");
        helper.assertValueEqual(GoingUnder.hitAt(player), -1L, "it is off");
        helper.succeed();
    }

    private static void blackoutConfigOff(GameTestHelper helper) {
        TestPlayer player = player(helper);

        with(TipsyConfig.BLACKOUT, false, () -> {
            Tipsy.setLevel(player, 5);
            drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
            helper.assertFalse(Blackout.isOut(player), "no blackout when it is switched off");
            helper.assertValueEqual(Tipsy.getLevel(player), 5, "still Tipsy V");
        });
        helper.succeed();
    }

    private static void rowdyRates(GameTestHelper helper) {
        // No wild swings below IV; about one every 20 s at IV, more at V — counted over 60000 rolls.
        RandomSource random = RandomSource.create(11);
        int[] swings = new int[6];
        for (int i = 0; i < 60_000; i++)
            for (int level = 0; level <= 5; level++)
                if (Rowdy.rollsSwing(level, random)) swings[level]++;

        helper.assertTrue(swings[0] + swings[1] + swings[2] + swings[3] == 0, "no wild swings below IV");
        helper.assertTrue(swings[4] > 100 && swings[4] < 210, "about one every 20 s at IV: " + swings[4]);
        helper.assertTrue(swings[5] > 1.5 * swings[4], "more at V: " + swings[5]);
        helper.succeed();
    }

    private static TestPlayer facing(GameTestHelper helper, Entity target) {
        TestPlayer player = player(helper);
        // Places the player at (2.5, 1, 1), at level IV, eyes on the centre of the target's box.
        // Targets stand at z 3 or 3.5, straight ahead to the south.
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1, 1));
        player.setPos(at.x, at.y, at.z);
        player.lookAt(EntityAnchorArgument.Anchor.EYES, target.getBoundingBox().getCenter());
        Tipsy.setLevel(player, 4);
        return player;
    }

    private static void rowdyPunches(GameTestHelper helper) {
        // The swing lands on whatever is in front, with a fist's damage.
        Pig pig = helper.spawnWithNoFreeWill(EntityTypes.PIG, new Vec3(2.5, 1, 3));
        TestPlayer player = facing(helper, pig);

        float before = pig.getHealth();
        helper.assertTrue(Rowdy.swing(player) == pig, "the swing hits the pig in front");
        helper.assertTrue(pig.getHealth() < before, "the pig took the punch: " + pig.getHealth());
        // At most 1 damage, a bare fist, with float slack.
        helper.assertTrue(before - pig.getHealth() <= 1.0001, "a fist's punch, no more");
        helper.succeed();
    }

    private static void rowdyOnlyAtSomeone(GameTestHelper helper) {
        // Nobody in front, no punch — and with a pig in front the arm draws back first.
        TestPlayer alone = player(helper);
        Tipsy.setLevel(alone, 5);
        int swung = 0;
        // 6000 ticks alone at V, five minutes.
        for (int i = 0; i < 6_000; i++)
            if (RowdyAccess.tick(alone)) swung++;
        helper.assertValueEqual(swung, 0, "nobody in front: never a swing");

        Pig pig = helper.spawnWithNoFreeWill(EntityTypes.PIG, new Vec3(2.5, 1, 3));
        TestPlayer player = facing(helper, pig);
        Tipsy.setLevel(player, 5);
        // Ticks until a wind-up begins, capped at 6000 so the loop ends even if none comes. swung
        // keeps counting from 0.
        for (int i = 0; i < 6_000 && Rowdy.windupStart(player) < 0; i++)
            if (RowdyAccess.tick(player)) swung++;
        helper.assertValueEqual(swung, 0, "a pig in front: first the arm draws back, no swing yet");
        helper.assertTrue(Rowdy.windupStart(player) >= 0, "now and then the arm draws back");

        // After the wind-up, the swing.
        float before = pig.getHealth();
        // 16 ticks later the wind-up must be over, and the next tick swings. All of this must fit
        // inside the 100-tick limit.
        helper.runAfterDelay(16, () -> {
            helper.assertTrue(RowdyAccess.tick(player), "then the swing");
            helper.assertTrue(pig.getHealth() < before, "and the pig takes the punch");
            helper.assertTrue(Rowdy.windupStart(player) < 0, "the arm comes forward with it");
            helper.succeed();
        });
    }

    private static void rowdyAGlanceIsEnough(GameTestHelper helper) {
        // Looking away, the itch winds no arm up; a single glance at the target is enough.
        Pig pig = helper.spawnWithNoFreeWill(EntityTypes.PIG, new Vec3(2.5, 1, 3));
        TestPlayer player = facing(helper, pig);
        Tipsy.setLevel(player, 5);

        // Adding 180 to the yaw turns the player to face north, away from the pig.
        player.setYRot(player.getYRot() + 180); // looking away
        RowdyAccess.itch(player);
        // 40 ticks with the itch planted; looking away must not start a wind-up.
        for (int i = 0; i < 40; i++) RowdyAccess.tick(player);
        helper.assertTrue(Rowdy.windupStart(player) < 0, "looking away: no wind-up");

        // One glance back and the arm draws back.
        player.lookAt(EntityAnchorArgument.Anchor.EYES, pig.getBoundingBox().getCenter());
        RowdyAccess.tick(player);
        helper.assertTrue(Rowdy.windupStart(player) >= 0, "one glance at the pig: the arm draws back");
        helper.succeed();
    }

    private static void rowdyCalmsDownBelowFour(GameTestHelper helper) {
        // Rowdy is Tipsy IV/V's business — drop below and an itch or a wind-up still pending goes away.
        Pig pig = helper.spawnWithNoFreeWill(EntityTypes.PIG, new Vec3(2.5, 1, 3));
        TestPlayer player = facing(helper, pig);
        Tipsy.setLevel(player, 5);
        RowdyAccess.itch(player);

        // Dropped straight from V to III while the itch is pending.
        Tipsy.setLevel(player, 3);
        for (int i = 0; i < 40; i++)
            helper.assertFalse(RowdyAccess.tick(player), "no swing at III");
        helper.assertTrue(Rowdy.windupStart(player) < 0, "the itch left from V winds no arm up at III");
        helper.assertFalse(TipsyRegistry.ROWDY_ITCH.has(player), "the itch is gone");

        // And a wind-up begun at V doesn't outlast the drop either.
        Tipsy.setLevel(player, 5);
        RowdyAccess.itch(player);
        RowdyAccess.tick(player);
        helper.assertTrue(Rowdy.windupStart(player) >= 0, "at V the arm draws back");
        Tipsy.setLevel(player, 3);
        RowdyAccess.tick(player);
        helper.assertTrue(Rowdy.windupStart(player) < 0, "sobered to III: the arm comes down at once");
        helper.succeed();
    }

    private static void rowdyWallsAndEdges(GameTestHelper helper) {
        // Behind a wall there is nobody to hit, and at an edge the swing takes no step forward.
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 6; z++)
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);

        // The floor above runs to z 5, one row more than the structure, under the pig at z 3.5.
        Pig pig = helper.spawnWithNoFreeWill(EntityTypes.PIG, new Vec3(2.5, 1, 3.5));
        TestPlayer player = facing(helper, pig);
        helper.assertTrue(Rowdy.inFrontForTest(player) == pig, "in the open: the pig is in front");

        // Glass in the way: someone is there, but out of reach.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.GLASS);
        helper.setBlock(new BlockPos(2, 2, 2), Blocks.GLASS);
        helper.assertTrue(Rowdy.inFrontForTest(player) == null, "behind glass: nobody to pick a fight with");

        // A drop in front: the swing still goes, but the step forward doesn't.
        pig.discard();
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.AIR);
        helper.setBlock(new BlockPos(2, 2, 2), Blocks.AIR);
        // The floor is opened at z 2 and 3 straight ahead, so a step forward would go over a drop.
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.AIR);
        helper.setBlock(new BlockPos(2, 0, 3), Blocks.AIR);
        player.setOnGround(true);
        player.setDeltaMovement(Vec3.ZERO);
        player.setKnownMovement(new Vec3(0.2, 0, -0.2));
        // Cleared first, so the assertFalse catches any velocity sent by the swing.
        player.syncVelocity = false;
        int lunges = motion(player).lunges();

        Rowdy.swing(player);
        helper.assertValueEqual(player.getDeltaMovement(), Vec3.ZERO, "the server pushes no player");
        helper.assertFalse(player.syncVelocity, "no speed is sent to the player's client");
        helper.assertValueEqual(motion(player).lunges(), lunges + 1, "the own client is told to take the step");
        helper.assertValueEqual(Rowdy.ownLunge(player), Vec3.ZERO, "no step forward toward the edge");

        helper.setBlock(new BlockPos(2, 0, 2), Blocks.STONE);
        helper.setBlock(new BlockPos(2, 0, 3), Blocks.STONE);
        // With the floor back, the lunge must be 0.35 along the flattened facing.
        Vec3 facingFlat = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z).normalize();
        Vec3 step = Rowdy.ownLunge(player);
        helper.assertTrue(Math.abs(step.dot(facingFlat) - 0.35) < 1e-6, "on safe ground the step forward: " + step);
        helper.succeed();
    }

    private static void goingUnderWaitsForGround(GameTestHelper helper) {
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 5);

        // Airborne when it comes due: it waits.
        player.tickCount = 100;
        GoingUnder.comeAt(player, helper.getLevel().getGameTime());
        player.setOnGround(false);
        TipsyEvents.onEntityTick(player);
        helper.assertFalse(Blackout.isOut(player), "in the air: it waits");
        helper.assertTrue(GoingUnder.hitAt(player) >= 0, "still coming");

        // Landed, and it hits.
        player.setOnGround(true);
        TipsyEvents.onEntityTick(player);
        helper.assertTrue(Blackout.isOut(player), "on your feet: it hits");
        // Removed so the second case starts awake.
        TipsyRegistry.BLACKOUT.remove(player);

        // Right after joining, it doesn't hit on the spot: the going under plays first.
        Tipsy.setLevel(player, 5);
        // tickCount 5 counts as just back. The blackout was due 50 ticks ago (Math.max keeps it
        // from going below 0), and must now be put 100 ticks ahead.
        player.tickCount = 5;
        GoingUnder.comeAt(player, Math.max(0L, helper.getLevel().getGameTime() - 50L));
        TipsyEvents.onEntityTick(player);
        helper.assertFalse(Blackout.isOut(player), "just back: not on the spot");
        helper.assertValueEqual(GoingUnder.hitAt(player), helper.getLevel().getGameTime() + 100, "the going under first");
        helper.succeed();
    }

    private static void goingUnderWaitsWhileAsleep(GameTestHelper helper) {
        // In bed nothing happens: no blackout, and the going under's last seconds lie ahead again.
        BlockPos foot = new BlockPos(2, 1, 1);
        BlockPos head = foot.south();
        helper.setBlock(foot, Blocks.BED.pick(DyeColor.RED).defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                        .setValue(BlockStateProperties.BED_PART, BedPart.FOOT));
        helper.setBlock(head, Blocks.BED.pick(DyeColor.RED).defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                        .setValue(BlockStateProperties.BED_PART, BedPart.HEAD));
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 5);
        player.tickCount = 100;
        player.startSleeping(helper.absolutePos(head));
        player.setOnGround(true);
        long now = helper.getLevel().getGameTime();
        GoingUnder.comeAt(player, now);

        TipsyEvents.onEntityTick(player);
        helper.assertFalse(Blackout.isOut(player), "asleep: no blackout");
        // The due tick must be at least 100 ticks ahead again.
        helper.assertTrue(GoingUnder.hitAt(player) >= now + 100L, "and its last seconds lie ahead again: " + (GoingUnder.hitAt(player) - now));
        helper.assertValueEqual(GoingUnder.under(player, 0), 0f, "no going under in bed");

        // Up again: not on the spot, but still coming. Sleeping through the night calls it off.
        player.stopSleepInBed(true, true);
        player.setOnGround(true);
        TipsyEvents.onEntityTick(player);
        helper.assertFalse(Blackout.isOut(player), "up again: not on the spot");
        helper.assertTrue(GoingUnder.hitAt(player) > helper.getLevel().getGameTime(), "it is still coming");
        player.startSleeping(helper.absolutePos(head));
        player.stopSleepInBed(false, false); // slept through the night: sobered up
        TipsyEvents.onEntityTick(player);
        helper.assertFalse(Blackout.isOut(player), "slept it off: no blackout");
        helper.assertValueEqual(GoingUnder.hitAt(player), -1L, "it is off");
        helper.succeed();
    }

    private static void rowdySpares(GameTestHelper helper) {
        // Pets, iron golems and armor stands are never punched.
        Wolf wolf = helper.spawnWithNoFreeWill(EntityTypes.WOLF, new Vec3(2.5, 1, 3));
        TestPlayer owner = player(helper);
        // Tamed by a separate player, so the wolf is someone's pet but not the puncher's.
        wolf.tame(owner);
        TestPlayer player = facing(helper, wolf);

        float before = wolf.getHealth();
        helper.assertTrue(Rowdy.swing(player) == null, "a pet is never punched");
        helper.assertValueEqual(wolf.getHealth(), before, "the wolf's health");
        wolf.discard();

        IronGolem golem = helper.spawnWithNoFreeWill(EntityTypes.IRON_GOLEM, new Vec3(2.5, 1, 3.5));
        // Golem and armor stand are checked through mayHit only, without a swing.
        helper.assertFalse(Rowdy.mayHit(player, golem), "iron golems are never punched");
        golem.discard();

        ArmorStand stand = helper.spawn(EntityTypes.ARMOR_STAND, new BlockPos(2, 1, 3));
        helper.assertFalse(Rowdy.mayHit(player, stand), "armor stands are never punched");

        // Other players: exactly where PvP would allow it.
        TestPlayer other = player(helper);
        // Must match canHarmPlayer exactly, whatever PvP allows in this level.
        helper.assertValueEqual(Rowdy.mayHit(player, other), player.canHarmPlayer(other), "another player only where PvP allows it");
        helper.succeed();
    }

    private static void rowdyCutOff(GameTestHelper helper) {
        // From Tipsy IV nobody serves you; III still gets served.
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 3);
        helper.assertFalse(Rowdy.cutOff(player), "Tipsy III still gets served");
        Tipsy.setLevel(player, 4);
        helper.assertTrue(Rowdy.cutOff(player), "Tipsy IV is cut off");

        // The cut-off has its own switch; punches off leaves it on, all of Rowdy off turns both off.
        with(TipsyConfig.CUT_OFF, false, () -> helper.assertFalse(Rowdy.cutOff(player), "cut-off off: always served"));
        with(TipsyConfig.ROWDY_PUNCHES, false, () -> helper.assertTrue(Rowdy.cutOff(player), "punches off: still cut off"));
        with(TipsyConfig.ROWDY, false, () -> {
            helper.assertFalse(Rowdy.cutOff(player), "rowdy off: no cut-off");
            helper.assertFalse(TipsyConfig.rowdy(), "rowdy off: no punches");
        });
        helper.succeed();
    }

    private static void rowdyCutOffClick(GameTestHelper helper) {
        // A real interact packet, so the hook is checked where the game calls it.
        TestPlayer player = player(helper);
        player.connection.handleAcceptPlayerLoad(new ServerboundPlayerLoadedPacket());
        // The trader stands in block (2, 1, 2) with no AI, so it stays put. The player at z 3.8
        // with yaw 180 faces north toward it.
        WanderingTrader trader = helper.spawn(EntityTypes.WANDERING_TRADER, new BlockPos(2, 1, 2));
        trader.setNoAi(true);
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1, 3.8));
        player.snapTo(at.x, at.y, at.z, 180, 0);
        Runnable click = () -> player.connection.handleInteract(
                new ServerboundInteractPacket(trader.getId(), InteractionHand.MAIN_HAND, Vec3.ZERO, false));

        Tipsy.setLevel(player, 3);
        click.run();
        helper.assertTrue(player.containerMenu instanceof MerchantMenu,
                "Tipsy III: the trades open, the menu is " + player.containerMenu);
        helper.assertValueEqual(trader.getUnhappyCounter(), 0, "Tipsy III: no head shake");
        // Closed so the IV click starts with no merchant menu open.
        player.closeContainer();

        Tipsy.setLevel(player, 4);
        click.run();
        helper.assertFalse(player.containerMenu instanceof MerchantMenu, "Tipsy IV: no trades");
        helper.assertTrue(trader.getUnhappyCounter() > 0, "Tipsy IV: the trader shakes its head");

        // A spectator is not refused.
        trader.setUnhappyCounter(0);
        player.spectator = true;
        click.run();
        helper.assertValueEqual(trader.getUnhappyCounter(), 0, "a spectator at Tipsy IV is not refused");
        helper.succeed();
    }

    private static void effectTooltip(GameTestHelper helper) {
        // The tooltip lists the buffs and drawbacks of each level, as far as they are switched on.
        helper.assertTrue(TipsyInfo.lines(0).isEmpty(), "sober: no lines");

        // Indexed by level. Entry 0 is a placeholder, since level 0 is checked for no lines above.
        // The percentages match couragePerLevel's 0.1, 0.2, 0.3 and 0.85, 0.75, 0.65.
        String[] expected = {
                "",
                "+10% Knockback Resistance | -15% Fall Damage",
                "+20% Knockback Resistance | -25% Fall Damage",
                "+30% Knockback Resistance | -35% Fall Damage | Slurring",
                "Slurring, Rowdy, No buffs | Slower, Cut off, Stumbling | Tripping",
                "Slurring, Rowdy, No buffs | Slower, Cut off, Stumbling | Tripping"
        };
        for (int level = 1; level <= 5; level++) {
            helper.assertValueEqual(text(TipsyInfo.lines(level)), expected[level], "the tooltip at level " + level);
            // At most three items a line.
            for (Component line : TipsyInfo.lines(level)) {
                // Counts the ", "-separated items; a line of four fails.
                helper.assertTrue(line.getString().split(", ").length <= 3, "at most three words a line: " + line.getString());
            }
        }

        // Switch a quirk off and the tooltip no longer lists it.
        with(TipsyConfig.SLURRED_CHAT, false, () ->
                helper.assertFalse(text(TipsyInfo.lines(3)).contains("Slurring"), "no slurring when it is off"));
        with(TipsyConfig.ROWDY_PUNCHES, false, () ->
                helper.assertFalse(text(TipsyInfo.lines(4)).contains("Rowdy"), "no Rowdy when the punches are off"));
        with(TipsyConfig.ROWDY, false, () -> {
            String four = text(TipsyInfo.lines(4));
            helper.assertFalse(four.contains("Rowdy") || four.contains("Cut off"), "neither with all of Rowdy off: " + four);
        });
        with(TipsyConfig.CUT_OFF, false, () ->
                helper.assertFalse(text(TipsyInfo.lines(4)).contains("Cut off"), "no cut-off when it is off"));
        with(TipsyConfig.STUMBLING, false, () -> {
            String five = text(TipsyInfo.lines(5));
            helper.assertFalse(five.contains("Stumbling") || five.contains("Tripping"), "no stumbling or tripping when it is off: " + five);
        });
        helper.succeed();
    }

    private static String text(List<Component> lines) {
        // The " | " separator is what effectTooltip's expected strings are written with.
        return String.join(" | ", lines.stream().map(Component::getString).toList());
    }

    private static void tooDrunkForBuffs(GameTestHelper helper) {
        // At Tipsy IV drinks give no buffs, and the drinks' earlier buffs go too.
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 2);
        // From II the ale lands at III, still below NO_BUFF_LEVEL, so Haste is given.
        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertTrue(player.hasEffect(MobEffects.HASTE), "level 2 to 3: the ale still gives Haste");

        // The drink too many: no buffs at all — and nothing earlier stays either.
        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertValueEqual(Tipsy.getLevel(player), Tipsy.NO_BUFF_LEVEL, "level after the fourth drink");
        helper.assertFalse(player.hasEffect(MobEffects.HASTE), "level 4: too drunk, and the earlier ale's Haste is gone too");

        // A Speed that didn't come from a drink stays as it was.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1000, 0));
        drink(player, new ItemStack(DrinkItems.AGED_SWEET_BERRY_WINE.get()));
        MobEffectInstance speed = player.getEffect(MobEffects.SPEED);
        helper.assertTrue(speed != null && speed.getAmplifier() == 0 && speed.getDuration() <= 1000, "an earlier Speed stays as it was: " + speed);
        helper.succeed();
    }

    private static void tooDrunkKeepsAbsorptionHearts(GameTestHelper helper) {
        // The drink too many takes only what drinks brought: other Absorption and the hearts left stay,
        // and taking a drink's Absorption away gives no hearts back.
        TestPlayer player = player(helper);
        // Amplifier 1 with the hearts used up (amount 0).
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 1)); // an already-eaten golden apple
        player.setAbsorptionAmount(0f);
        Tipsy.setLevel(player, 3);

        drink(player, new ItemStack(DrinkItems.HARD_CIDER.get()));
        helper.assertValueEqual(Tipsy.getLevel(player), Tipsy.NO_BUFF_LEVEL, "level after the drink too many");
        MobEffectInstance apple = player.getEffect(MobEffects.ABSORPTION);
        helper.assertTrue(apple != null && apple.getAmplifier() == 1, "the golden apple's Absorption stays: " + apple);
        helper.assertValueEqual(player.getAbsorptionAmount(), 0f, "no hearts back from the drink too many");

        // Hearts left over stay as they are.
        TestPlayer half = player(helper);
        half.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 1)); // an already-eaten golden apple
        // 3 hearts still left this time.
        half.setAbsorptionAmount(3f);
        Tipsy.setLevel(half, 3);
        drink(half, new ItemStack(DrinkItems.AGED_HARD_CIDER.get()));
        helper.assertValueEqual(half.getAbsorptionAmount(), 3f, "the hearts left stay as they were");

        // Removing the cider's Absorption leaves the other one and gives no hearts back.
        TestPlayer earlier = player(helper);
        // Held before the cider at level 0, so the cider's buffs go on top and are remembered.
        earlier.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0)); // absorption already held
        drink(earlier, new ItemStack(DrinkItems.AGED_HARD_CIDER.get()));

        // Set to 1 just before removal, to show removal leaves the amount alone.
        earlier.setAbsorptionAmount(1f);
        DrinkBuffs.removeAll(earlier);
        MobEffectInstance under = earlier.getEffect(MobEffects.ABSORPTION);

        helper.assertTrue(under != null && under.getAmplifier() == 0, "the other Absorption stays: " + under);
        helper.assertValueEqual(earlier.getAbsorptionAmount(), 1f, "no hearts back from taking the cider's away");
        helper.succeed();
    }

    private static void drinkBuffsForgetTheOldOnes(GameTestHelper helper) {
        // A buff that wasn't set by a drink is never taken away.
        TestPlayer player = player(helper);
        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertValueEqual(DrinkBuffs.list(player).size(), 1, "the ale's Haste is remembered");
        player.removeEffect(MobEffects.HASTE);
        TipsyEvents.onEntityTick(player);
        helper.assertTrue(DrinkBuffs.list(player).isEmpty(), "a buff that is gone is forgotten");

        // A potion's Haste for 6000 ticks, then the ale takes the level from III to IV.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 6000, 0));
        Tipsy.setLevel(player, 3);
        drink(player, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertValueEqual(Tipsy.getLevel(player), 4, "level after the drink too many");
        MobEffectInstance potion = player.getEffect(MobEffects.HASTE);
        helper.assertTrue(potion != null && potion.getDuration() > 5000, "the potion's Haste stays: " + potion);

        // A stronger potion over the ale's Haste stays as well — and nothing of the drink comes back
        // after it.
        TestPlayer second = player(helper);
        drink(second, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        // A stronger Haste, amplifier 1, for 200 ticks over the ale's. Vanilla keeps a weaker
        // effect hidden under a stronger one.
        second.addEffect(new MobEffectInstance(MobEffects.HASTE, 200, 1));
        DrinkBuffs.removeAll(second);
        MobEffectInstance top = second.getEffect(MobEffects.HASTE);
        helper.assertTrue(top != null && top.getAmplifier() == 1, "the stronger potion stays: " + top);
        // 201 ticks runs past the 200-tick potion, when anything hidden underneath would surface.
        tick(second, 201);
        helper.assertFalse(second.hasEffect(MobEffects.HASTE), "and nothing of the drink comes back after it: " + second.getEffect(MobEffects.HASTE));

        // Sobering up forgets the remembered buffs, but leaves the buffs themselves.
        TestPlayer third = player(helper);
        drink(third, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        Tipsy.clear(third);
        helper.assertTrue(DrinkBuffs.list(third).isEmpty(), "sober: the night's buffs are forgotten");
        helper.assertTrue(third.hasEffect(MobEffects.HASTE), "but the buff itself stays");
        helper.succeed();
    }

    private static void drinkBuffsThroughCheersBeaconsAndRelogs(GameTestHelper helper) {
        // A drink's buff stays known as the drink's when a cheers lengthens it, under a beacon's, and
        // across a relog — and is taken away at IV all the same.
        TestPlayer one = player(helper);
        // Both players come from player() at the same spot. two's drink is what lengthens one's
        // Haste.
        TestPlayer two = player(helper);
        drink(one, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        int plain = one.getEffect(MobEffects.HASTE).getDuration();
        drink(two, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertTrue(one.getEffect(MobEffects.HASTE).getDuration() > plain, "the cheers made the ale's Haste last longer");
        // 20 ticks of effects and events, so all the bookkeeping after the cheers runs before the
        // check.
        for (int i = 0; i < 20; i++) {
            one.tickEffectsOnce();
            TipsyEvents.onEntityTick(one);
        }
        helper.assertValueEqual(DrinkBuffs.list(one).size(), 1, "still remembered as the ale's after the cheers");

        // At IV the cheered Haste goes too.
        Tipsy.setLevel(one, 3);
        drink(one, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        helper.assertFalse(one.hasEffect(MobEffects.HASTE), "at IV the cheered Haste goes too: " + one.getEffect(MobEffects.HASTE));

        // A weaker potion hidden under the drink's buff comes back when the drink's is taken away.
        TestPlayer three = player(helper);
        Tipsy.setLevel(three, 1);
        MobEffectInstance strong = new MobEffectInstance(MobEffects.HASTE, 400, 1);
        three.addEffect(strong); // the drink's buff...
        DrinkBuffs.remember(three, strong);
        three.addEffect(new MobEffectInstance(MobEffects.HASTE, 6000, 0)); // ...and a potion underneath
        DrinkBuffs.removeAll(three);
        MobEffectInstance back = three.getEffect(MobEffects.HASTE);
        helper.assertTrue(back != null && back.getAmplifier() == 0 && back.getDuration() > 5000, "the potion underneath is back: " + back);

        // A beacon's ambient Haste, refreshed over the ale's: the beacon's stays, the ale's is gone.
        TestPlayer four = player(helper);
        drink(four, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        for (int refresh = 0; refresh < 3; refresh++) {
            // Ambient Haste, amplifier 1 for 260 ticks, re-added three times 80 ticks apart, as a
            // beacon re-applies its effect.
            four.addEffect(new MobEffectInstance(MobEffects.HASTE, 260, 1, true, true));
            for (int i = 0; i < 80; i++) {
                four.tickEffectsOnce();
                TipsyEvents.onEntityTick(four);
            }
        }
        helper.assertValueEqual(DrinkBuffs.list(four).size(), 1, "the ale's Haste is still known under the beacon's");
        DrinkBuffs.removeAll(four);
        MobEffectInstance beacon = four.getEffect(MobEffects.HASTE);
        helper.assertTrue(beacon != null && beacon.getAmplifier() == 1 && beacon.isAmbient(), "the beacon's Haste stays: " + beacon);

        // 261 ticks runs past the beacon's last 260.
        tick(four, 261);
        helper.assertFalse(four.hasEffect(MobEffects.HASTE), "and the ale's doesn't come back after it");

        // A relog: the remembered buffs go through the codec and are still taken away afterwards.
        TestPlayer five = player(helper);
        drink(five, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        // 100 ticks first, so the remembered buff has aged before it is saved.
        for (int i = 0; i < 100; i++) {
            five.tickEffectsOnce();
            TipsyEvents.onEntityTick(five);
        }
        // Encodes the list to NBT and decodes it back into DRINK_BUFFS, as a save and reload
        // would. removeAll must then still find the ale's Haste.
        Tag saved = DrinkBuffs.CODEC.codec().encodeStart(NbtOps.INSTANCE, DrinkBuffs.list(five)).getOrThrow();
        TipsyRegistry.DRINK_BUFFS.set(five, DrinkBuffs.CODEC.codec().parse(NbtOps.INSTANCE, saved).getOrThrow());
        DrinkBuffs.removeAll(five);
        helper.assertFalse(five.hasEffect(MobEffects.HASTE), "after a relog the ale's Haste is still known and taken away");
        helper.succeed();
    }

    private static void nonAlcoholicMidGame(GameTestHelper helper) {
        // Switching Tipsy off mid-game sobers the player at once and stops the sway on other clients.
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 5);

        with(TipsyConfig.ENABLED, false, () -> {
            // Two ticks run under the override before the checks. SYNCED_LEVEL being gone is what
            // stops the sway on other clients.
            TipsyEvents.onEntityTick(player);
            TipsyEvents.onEntityTick(player);
            helper.assertValueEqual(Tipsy.getLevel(player), 0, "sober the moment it is switched on");
            helper.assertTrue(TipsyRegistry.SYNCED_LEVEL.getExisting(player) == null, "the other clients stop the sway");
        });
        helper.succeed();
    }

    // ---- the trip (from level IV, and only where it is safe) -------------------------------------------

    /** A level 5 player standing on a patch of flat open stone. */
    private static TestPlayer onFlatGround(GameTestHelper helper) {
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);

        TestPlayer player = player(helper);
        // At (2.5, 1, 0.5) by the north edge, facing south (yaw 0) over four more rows of stone.
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1, 0.5));
        player.snapTo(at.x, at.y, at.z, 0, 0);
        player.setOnGround(true);
        Tipsy.setLevel(player, 5);
        return player;
    }

    private static void trip(GameTestHelper helper) {
        TestPlayer player = onFlatGround(helper);
        helper.assertTrue(TipsyLegs.canTrip(player), "flat open ground, nobody near: a trip is safe here");

        float health = player.getHealth();
        Vec3 at = player.position();
        int trips = motion(player).trips();
        helper.assertTrue(TipsyLegs.trip(player), "level 5 trips");
        helper.assertValueEqual(motion(player).trips(), trips + 1, "every client is told to play the trip");
        helper.assertTrue(TipsyLegs.isDown(player), "down");

        // While down, no stumble.
        helper.assertFalse(TipsyLegs.stumble(player, new Vec3(0.2, 0, 0), RandomSource.create(1)),
                "no stumble while down");

        // Up again after 49 ticks.
        for (int i = 0; i < 49; i++) TipsyEvents.onEntityTick(player);
        helper.assertFalse(TipsyLegs.isDown(player), "up again after 49 ticks");

        // Nothing bad happens: no damage, no motion.
        helper.assertValueEqual(player.getHealth(), health, "a trip never hurts");
        // The position must be exactly equal.
        helper.assertValueEqual(player.position(), at, "a trip moves you nowhere");

        // And not twice in a row.
        helper.assertFalse(TipsyLegs.canTrip(player), "not again right away: the cooldown");
        helper.succeed();
    }

    private static void tripOnlyWhereSafe(GameTestHelper helper) {
        TestPlayer player = onFlatGround(helper);
        helper.assertTrue(TipsyLegs.canTrip(player), "safe to begin with");

        player.setShiftKeyDown(true);
        helper.assertFalse(TipsyLegs.canTrip(player), "never sneaking");
        player.setShiftKeyDown(false);

        player.setOnGround(false);
        helper.assertFalse(TipsyLegs.canTrip(player), "never in the air");
        player.setOnGround(true);

        // A block in the way: no room to lie down.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        helper.assertFalse(TipsyLegs.canTrip(player), "no room to lie down");
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.AIR);

        // A step down: no.
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.AIR);
        helper.assertFalse(TipsyLegs.canTrip(player), "not at a step down");
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.STONE);
        helper.assertTrue(TipsyLegs.canTrip(player), "safe again");

        // A monster nearby: no.
        Zombie zombie = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new Vec3(4.5, 1, 4.5));
        helper.assertFalse(TipsyLegs.canTrip(player), "never with a monster near");
        zombie.discard();

        // Below IV it never happens.
        Tipsy.setLevel(player, 3);
        // trip itself must refuse at III, not just canTrip.
        helper.assertFalse(TipsyLegs.trip(player), "never below IV");
        helper.succeed();
    }

    private static void tripNeverSliding(GameTestHelper helper) {
        // No trip while moving fast or on ice, and no lurch over an edge.
        TestPlayer player = onFlatGround(helper);

        helper.assertTrue(TipsyLegs.canTrip(player), "safe standing on stone");
        // 0.6 blocks a tick southward as known movement.
        player.setKnownMovement(new Vec3(0.0, 0.0, 0.6));
        helper.assertFalse(TipsyLegs.canTrip(player), "never at a running slide");
        player.setKnownMovement(Vec3.ZERO);

        // Blue ice along the whole x 2 column, under the player too.
        for (int z = 0; z < 5; z++)
            helper.setBlock(new BlockPos(2, 0, z), Blocks.BLUE_ICE);
        helper.assertFalse(TipsyLegs.canTrip(player), "never on ice");

        // A strip of ice with drops on both sides: the legs still give, but nothing pushes.
        for (int z = 0; z < 5; z++) {
            // Open on both sides at x 1 and 3, so either sideways lurch would go over an edge.
            helper.setBlock(new BlockPos(1, 0, z), Blocks.AIR);
            helper.setBlock(new BlockPos(3, 0, z), Blocks.AIR);
        }
        player.setDeltaMovement(Vec3.ZERO);
        player.setKnownMovement(Vec3.ZERO);
        // With seed 3, stumble must still report true while moving nothing.
        helper.assertTrue(TipsyLegs.stumble(player, new Vec3(0.0, 0.0, 0.2), RandomSource.create(3)),
                "the legs still give");
        helper.assertValueEqual(player.getDeltaMovement(), Vec3.ZERO, "but no lurch over the edge");
        helper.succeed();
    }

    // ---- walking ----------------------------------------------------------------------------------------

    private static void gaitMath(GameTestHelper helper) {
        // With full steering the legs take what you press at once.
        helper.assertValueEqual(TipsyGait.steer(0, 1, 1), 1f, "sober legs take what you press at once");
        for (int level = 1; level <= Tipsy.ABSOLUTE_MAX_LEVEL; level++) {
            TipsyLevels.Legs legs = TipsyLevels.at(level).legs();

            // Starting up, the legs come late, but within a second and a half.
            int ticks = 0;
            // Counts ticks to reach 95% of full input; the 200 cap ends the loop if steer never
            // gets there. 30 ticks is 1.5 s, and more than 1 tick rules out taking the input at
            // once.
            for (float move = 0; move < 0.95f && ticks < 200; move = TipsyGait.steer(move, 1, legs.steer())) ticks++;
            helper.assertTrue(ticks > 1 && ticks <= 30, "at " + level + " you get going late, but within a second and a half: " + ticks + " ticks");

            // The weave stays within its degrees and does swing both ways.
            float most = 0;
            float least = 0;
            // 400 samples over 20 blocks walked. Both extremes must pass 60% of the level's weave.
            for (float walked = 0; walked < 20; walked += 0.05f) {
                float weave = TipsyGait.weave(walked, TipsyGait.phase(7), legs.weave());
                most = Math.max(most, weave);
                least = Math.min(least, weave);
            }
            helper.assertTrue(most <= legs.weave() + 1e-4 && least >= -legs.weave() - 1e-4, "the curve stays within its degrees at " + level);
            helper.assertTrue(most > 0.6f * legs.weave() && least < -0.6f * legs.weave(), "and turns both ways at " + level);

            // The lean follows the curve, within the level's degrees.
            helper.assertValueEqual(TipsyGait.leanTarget(-100f, legs.leanDegrees()), legs.leanDegrees(), "the lean stops at the level's degrees");
            helper.assertTrue(TipsyGait.leanTarget(-1, legs.leanDegrees()) > 0, "curving left, the lean goes left");
            helper.assertTrue(TipsyGait.leanTarget(1, legs.leanDegrees()) < 0, "curving right, the lean goes right");

            // The body tips onto each foot in turn, only walking, never past its degrees.
            float quarter = 2.357845f;
            helper.assertTrue(TipsyGait.stepRoll(quarter, 1, legs.stepRoll()) < 0 && TipsyGait.stepRoll(3 * quarter, 1, legs.stepRoll()) > 0,
                    "the body tips onto each foot in turn at " + level);
            helper.assertTrue(Math.abs(TipsyGait.stepRoll(quarter, 1, legs.stepRoll())) <= legs.stepRoll() + 1e-4, "never past its degrees at " + level);
            helper.assertTrue(Math.abs(TipsyGait.stepRoll(quarter, 0, legs.stepRoll())) == 0, "standing, no steps");

            // A step speeds up and slows down, but never to a stop.
            float slowest = 1;
            // 200 samples. The slowest must stay at or above 1 - stride and above 0.5.
            for (float pos = 0; pos < 20; pos += 0.1f) slowest = Math.min(slowest, TipsyGait.stride(pos, legs.stride()));
            helper.assertTrue(slowest >= 1 - legs.stride() - 1e-4 && slowest > 0.5f, "a slow step is never a stop at " + level);
        }
        helper.assertTrue(TipsyLevels.at(5).legs().steer() < TipsyLevels.at(1).legs().steer(), "the later the level, the later the legs");

        // With zero strength, nothing.
        helper.assertValueEqual(TipsyGait.weave(3f, 1, 0), 0f, "no weave, no swerve");
        helper.assertValueEqual(TipsyGait.leanTarget(5, 0), 0f, "sober, no lean");
        helper.assertValueEqual(TipsyGait.stride(3f, 0), 1f, "sober, even steps");

        // The heading follows the motion; standing still keeps the heading.
        helper.assertTrue(Math.abs(TipsyGait.heading(0, 1, 99f)) < 1e-3, "walking south is yaw 0");
        helper.assertTrue(Math.abs(TipsyGait.heading(-1, 0, 99f) - 90f) < 1e-3, "walking west is yaw 90");
        helper.assertValueEqual(TipsyGait.heading(0, 0, 42f), 42f, "standing, the heading stays");

        // The standing sway rides its own phases, so two bodies don't sway in step.
        helper.assertFalse(TipsyGait.standingSway(4f, 10f, TipsyGait.phase(1)) == TipsyGait.standingSway(4f, 10f, TipsyGait.phase(2)),
                "two bodies don't sway in step");

        // The eased lean tracks and gets there.
        float lean = 0;
        // 40 eases are two seconds. The lean must pass 2.9 of 3 without overshooting.
        for (int i = 0; i < 40; i++) lean = TipsyGait.ease(lean, 3f);
        helper.assertTrue(lean > 2.9f && lean <= 3f, "a lean gets where it is going within two seconds: " + lean);
        helper.succeed();
    }

    private static void weaveOnlyWhereSafe(GameTestHelper helper) {
        // Flat stone; "left" is +x, "right" is -x, ahead is +z.
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        TestPlayer player = player(helper);
        // At (2.5, 1, 1.5) facing south, so left is +x and right is -x.
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1, 1.5));
        player.snapTo(at.x, at.y, at.z, 0, 0);
        player.setOnGround(true);

        Vec3 ahead = new Vec3(0, 0, 1);
        Vec3 left = new Vec3(1, 0, 0);
        Vec3 right = new Vec3(-1, 0, 0);

        // Flat stone everywhere to begin with: both ways are fine.
        helper.assertTrue(TipsyLegs.safeToWeave(player, left, ahead) && TipsyLegs.safeToWeave(player, right, ahead), "flat stone: both ways");

        // A drop to the left: never over it. The other way is still fine.
        helper.setBlock(new BlockPos(3, 0, 1), Blocks.AIR);
        helper.setBlock(new BlockPos(3, 0, 2), Blocks.AIR);
        helper.assertFalse(TipsyLegs.safeToWeave(player, left, ahead), "never over a drop");
        helper.assertTrue(TipsyLegs.safeToWeave(player, right, ahead), "the other way is fine");

        // Water there: no better.
        helper.setBlock(new BlockPos(3, 0, 1), Blocks.WATER);
        helper.setBlock(new BlockPos(3, 0, 2), Blocks.WATER);
        helper.assertFalse(TipsyLegs.safeToWeave(player, left, ahead), "never into water");

        // Lava ahead on that side is no better either.
        helper.setBlock(new BlockPos(3, 0, 1), Blocks.STONE);
        // Lava in the floor one block ahead on the left, with the block beside stone again.
        helper.setBlock(new BlockPos(3, 0, 2), Blocks.LAVA);
        helper.assertFalse(TipsyLegs.safeToWeave(player, left, ahead), "never toward lava ahead");
        helper.setBlock(new BlockPos(3, 0, 2), Blocks.STONE);

        // A wall to the right: no.
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.STONE);
        helper.assertFalse(TipsyLegs.safeToWeave(player, right, ahead), "never into a wall");

        // Fire to the right: no.
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.FIRE);
        helper.assertFalse(TipsyLegs.safeToWeave(player, right, ahead), "never into fire");
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.AIR);
        helper.assertTrue(TipsyLegs.safeToWeave(player, left, ahead), "flat again: fine");

        // Where the chunk isn't loaded, the answer is no.
        player.snapTo(at.x + 100_000, at.y, at.z, 0, 0);
        helper.assertFalse(TipsyLegs.safeToWeave(player, left, ahead), "not where the chunk isn't loaded");
        helper.succeed();
    }

    private static void lateLegsStopAtAnEdge(GameTestHelper helper) {
        // Flat stone: letting go, the late legs carry on a little. At an edge or before lava, they stop.
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);

        TestPlayer player = player(helper);
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1, 1.5));
        // At (2.5, 1, 1.5) facing south at V. The y of step's result is its forward part.
        player.snapTo(at.x, at.y, at.z, 0, 0);
        player.setOnGround(true);
        Tipsy.setLevel(player, 5);

        Vec2 forward = new Vec2(0, 1);
        Vec2 none = Vec2.ZERO;
        Vec2 back = new Vec2(0, -1);

        // Over flat ground the late legs carry on a little after letting go.
        DrunkWalk walk = new DrunkWalk();
        // 40 steps held forward build up the late legs before letting go.
        for (int i = 0; i < 40; i++) walk.step(player, forward, 0);
        helper.assertTrue(walk.step(player, none, 0).y > 0.1f, "flat ground: the late legs carry on a little after letting go");

        // At an edge, what is pressed still goes, but letting go is a sober stop.
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.AIR);
        helper.setBlock(new BlockPos(2, 0, 3), Blocks.AIR);
        walk = new DrunkWalk();
        // step never moves the player, so the edge stays just ahead for every step.
        for (int i = 0; i < 40; i++) helper.assertTrue(walk.step(player, forward, 0).y > 0, "what is pressed always goes, also toward an edge");
        Vec2 letGo = walk.step(player, none, 0);
        helper.assertTrue(Math.abs(letGo.x) < 1e-4f && Math.abs(letGo.y) < 1e-4f, "letting go at an edge: a sober stop, got " + letGo);

        // Backing off from the edge never carries on toward it.
        for (int i = 0; i < 40; i++) walk.step(player, forward, 0);
        // The same walk, built up again. Pressing back must never give a forward value.
        helper.assertTrue(walk.step(player, back, 0).y <= 0, "backing off from an edge never carries on toward it");

        // Lava ahead: letting go is a sober stop too.
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.STONE);
        // The floor at z 2 is back and lava sits at feet height there; (2, 0, 3) stays open.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.LAVA);
        walk = new DrunkWalk();
        for (int i = 0; i < 40; i++) walk.step(player, forward, 0);
        Vec2 atLava = walk.step(player, none, 0);
        helper.assertTrue(Math.abs(atLava.y) < 1e-4f, "letting go before lava: a sober stop, got " + atLava);
        helper.succeed();
    }

    private static void doubleTapSprints(GameTestHelper helper) {
        // A double tap is two forward presses close together; sneaking or backing off in between cancels it.
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        TestPlayer player = player(helper);
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1, 1.5));
        player.snapTo(at.x, at.y, at.z, 0, 0);
        player.setOnGround(true);
        // The keys below leave a gap of three ticks, inside these 7.
        int window = 7; // ticks: the double tap's window

        // At every level the late legs keep moving through the gap, and the second tap is seen.
        for (int level = 1; level <= Tipsy.ABSOLUTE_MAX_LEVEL; level++) {
            Tipsy.setLevel(player, level);
            DrunkWalk walk = new DrunkWalk();
            boolean[] keys = {true, true, false, false, false, true}; // forward, forward, gone, gone, gone, forward
            boolean stopped = false;
            boolean tapped = false;
            for (int i = 0; i < keys.length; i++) {
                tapped = walk.doubleTap(keys[i], false, window);
                Vec2 legs = walk.step(player, keys[i] ? new Vec2(0, 1) : Vec2.ZERO, 0);
                // Only the ticks between the presses (indices 1 to 4) must keep moving forward. A
                // forward value of 1e-5 or less counts as a stop.
                stopped |= i > 0 && i < keys.length - 1 && legs.y <= 1e-5f;
            }
            helper.assertFalse(stopped, "level " + level + ": the late legs hide the gap from vanilla");
            helper.assertTrue(tapped, "level " + level + ": the second tap sprints");
        }

        // The first tap, or holding forward, is no double tap.
        DrunkWalk walk = new DrunkWalk();
        helper.assertFalse(walk.doubleTap(true, false, window), "the first tap does not");
        for (int i = 0; i < 20; i++) helper.assertFalse(walk.doubleTap(true, false, window), "holding forward does not");

        // A second press long after the first is no double tap either.
        walk.doubleTap(false, false, window);
        // After 20 held ticks, one release and a press is still no double tap: the first press is
        // long past.
        helper.assertFalse(walk.doubleTap(true, false, window), "a second press long after the first does not");

        // Sneaking or backing off in between cancels it.
        walk = new DrunkWalk();
        walk.doubleTap(true, false, window);
        walk.doubleTap(false, true, window);
        helper.assertFalse(walk.doubleTap(true, false, window), "sneaking or backing off in between cancels it");

        // And too slow doesn't count.
        walk = new DrunkWalk();
        walk.doubleTap(true, false, window);
        // 7 released ticks put the second press outside the window. The quick case below has only
        // one released tick.
        for (int i = 0; i < window; i++) walk.doubleTap(false, false, window);
        helper.assertFalse(walk.doubleTap(true, false, window), "too slow: outside the window");

        // Quick enough does.
        walk = new DrunkWalk();
        walk.doubleTap(true, false, window);
        walk.doubleTap(false, false, window);
        helper.assertTrue(walk.doubleTap(true, false, window), "a quick double tap");
        helper.succeed();
    }

    private static void noddingOffWakesOnAnything(GameTestHelper helper) {
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 5);
        // stillTicks plus 2 makes sure the threshold is crossed.
        int still = TipsyLevels.at(5).nod().stillTicks();
        Runnable standStill = () -> {
            for (int i = 0; i < still + 2; i++) TipsyEvents.onEntityTick(player);
        };

        standStill.run();
        helper.assertTrue(TipsyNod.start(player) >= 0, "nodding off");

        // Any action wakes you...
        long before = Util.getMillis();
        while (Util.getMillis() == before) Thread.onSpinWait(); // the action stamp is in real milliseconds
        // The wait before this makes the new stamp differ from the one already stored, so the
        // reset reads as a new action.
        player.resetLastActionTime();
        TipsyEvents.onEntityTick(player);
        helper.assertValueEqual(TipsyNod.start(player), -1L,
                "an action (a swing, mining, attacking, placing, a key) wakes you");

        // ...and a slow turn adds up as well as a quick one.
        standStill.run();
        // 12 turns of 1 degree each, 12 degrees in all, spread over 12 ticks.
        for (int i = 0; i < 12; i++) {
            player.setYRot(player.getYRot() + 1f);
            TipsyEvents.onEntityTick(player);
        }
        helper.assertValueEqual(TipsyNod.start(player), -1L, "a slow turn adds up and wakes you");

        // And a slow creep adds up too.
        standStill.run();
        // 20 moves of 0.02, 0.4 blocks in all. noddingOff wakes with a whole block and 30 degrees
        // at once.
        for (int i = 0; i < 20; i++) {
            player.setPos(player.getX() + 0.02, player.getY(), player.getZ());
            TipsyEvents.onEntityTick(player);
        }
        helper.assertValueEqual(TipsyNod.start(player), -1L, "a slow creep adds up and wakes you");
        helper.succeed();
    }

    private static void tripCooldownPerLevel(GameTestHelper helper) {
        // Each level has its own trip cooldown, shorter at V than at IV.
        for (int level = 4; level <= 5; level++) {
            TestPlayer player = onFlatGround(helper);
            Tipsy.setLevel(player, level);
            helper.assertTrue(TipsyLegs.trip(player), "a trip at level " + level);

            int cooldown = TipsyLevels.at(level).legs().tripCooldown();
            // Down first, then the rest of the cooldown.
            for (int i = 0; i < 49; i++) TipsyEvents.onEntityTick(player);
            for (int i = 49; i < cooldown - 1; i++) TipsyEvents.onEntityTick(player);
            helper.assertFalse(TipsyLegs.canTrip(player), "still cooling down just before " + cooldown + " ticks at " + level);

            TipsyEvents.onEntityTick(player);
            TipsyEvents.onEntityTick(player);
            helper.assertTrue(TipsyLegs.canTrip(player), "after " + cooldown + " ticks at " + level + " another trip may come");
        }
        helper.assertTrue(TipsyLevels.at(4).legs().tripCooldown() > TipsyLevels.at(5).legs().tripCooldown(), "trips come more often at V");
        helper.succeed();
    }

    private static void nodMath(GameTestHelper helper) {
        int cycle = TipsyLevels.at(5).nod().cycleTicks();
        int jerk = TipsyNod.jerkTick(cycle);

        // The head sinks from awake, all the way down just before the jerk, which throws it back.
        helper.assertValueEqual(TipsyNod.nod(0, cycle), 0f, "a nod starts awake");
        helper.assertTrue(TipsyNod.nod(jerk * 0.25f, cycle) < TipsyNod.nod(jerk * 0.75f, cycle), "and sinks further and further");
        helper.assertTrue(TipsyNod.nod(jerk - 0.5f, cycle) > 0.95f, "all the way down just before the jerk");
        // 90% of the way into a span of 5% of the cycle after the jerk, the head must be thrown
        // back below -0.5.
        helper.assertTrue(TipsyNod.nod(jerk + cycle * 0.05f * 0.9f, cycle) < -0.5f, "the jerk throws the head back up");

        // Then a moment awake, and the cycle repeats.
        helper.assertValueEqual(TipsyNod.nod(cycle - 1, cycle), 0f, "then a moment awake");
        // The nod repeats with a period of one cycle.
        helper.assertValueEqual(TipsyNod.nod(cycle + jerk * 0.5f, cycle), TipsyNod.nod(jerk * 0.5f, cycle), "and it comes back");
        helper.assertValueEqual(TipsyNod.nod(-3f, cycle), 0f, "not before it started");
        helper.succeed();
    }

    private static void noddingOff(GameTestHelper helper) {
        TestPlayer player = player(helper);
        Tipsy.setLevel(player, 4);

        // Standing still long enough — and you nod off.
        int still = TipsyLevels.at(4).nod().stillTicks();
        for (int i = 0; i < still + 2; i++) TipsyEvents.onEntityTick(player);
        helper.assertTrue(TipsyNod.start(player) >= 0, "standing still at IV: nodding off");

        // A step wakes you.
        player.setPos(player.getX() + 1, player.getY(), player.getZ());
        TipsyEvents.onEntityTick(player);
        helper.assertValueEqual(TipsyNod.start(player), -1L, "a step wakes you");

        // Standing on, it comes back.
        for (int i = 0; i < still + 2; i++) TipsyEvents.onEntityTick(player);
        helper.assertTrue(TipsyNod.start(player) >= 0, "standing on, it comes back");

        // Turning the head wakes you too.
        player.setYRot(player.getYRot() + 30f);
        TipsyEvents.onEntityTick(player);
        helper.assertValueEqual(TipsyNod.start(player), -1L, "turning the head wakes you too");

        // At III it never happens.
        Tipsy.setLevel(player, 3);
        // 400 ticks at III must never start a nod.
        for (int i = 0; i < 400; i++) TipsyEvents.onEntityTick(player);
        helper.assertValueEqual(TipsyNod.start(player), -1L, "never below IV");

        // At V it does, unless switched off.
        Tipsy.setLevel(player, 5);
        with(TipsyConfig.NODDING_OFF, false, () -> {
            for (int i = 0; i < 400; i++) TipsyEvents.onEntityTick(player);
            helper.assertValueEqual(TipsyNod.start(player), -1L, "never with nodding off switched off");
        });
        // After the override ends, stillTicks + 2 ticks at V must start one.
        for (int i = 0; i < TipsyLevels.at(5).nod().stillTicks() + 2; i++) TipsyEvents.onEntityTick(player);
        helper.assertTrue(TipsyNod.start(player) >= 0, "at V too");

        Tipsy.clear(player);
        helper.assertValueEqual(TipsyNod.start(player), -1L, "sober: awake");
        helper.succeed();
    }

    private static void levelsTable(GameTestHelper helper) {
        // Every section of the table is listed, with a row per level.
        helper.assertValueEqual(TipsyLevels.sections().size(), TipsyLevels.Level.class.getRecordComponents().length - 1, "every section is listed");
        for (TipsyLevels.Section section : TipsyLevels.sections()) {
            helper.assertValueEqual(section.rows().size(), Tipsy.ABSOLUTE_MAX_LEVEL, "a row per level in " + section.name());
            for (TipsyLevels.Level level : TipsyLevels.LEVELS)
                helper.assertTrue(section.of().apply(level) == section.rows().get(level.level() - 1), section.name() + "'s row of level " + level.level());
        }

        // Everything only ever gets worse with the level.
        for (int level = 2; level <= Tipsy.ABSOLUTE_MAX_LEVEL; level++) {
            TipsyLevels.Level at = TipsyLevels.at(level);
            TipsyLevels.Level below = TipsyLevels.at(level - 1);
            // The legs must get strictly worse; eyes and ears may stay the same.
            helper.assertTrue(at.legs().swayDegrees() > below.legs().swayDegrees() && at.legs().weave() > below.legs().weave()
                            && at.legs().steer() < below.legs().steer() && at.legs().leanDegrees() > below.legs().leanDegrees(),
                    "the legs get worse at " + level);
            helper.assertTrue(at.eyes().softEdges() >= below.eyes().softEdges() && at.eyes().doubleVision() >= below.eyes().doubleVision()
                            && at.eyes().signBlur() >= below.eyes().signBlur(),
                    "the eyes get worse at " + level);
            helper.assertTrue(at.ears().muffle() >= below.ears().muffle(), "the ears get worse at " + level);
            helper.assertValueEqual(at.chat().stage(), level - 1, "the chat stage at " + level);
        }

        // The level at which each quirk starts.
        helper.assertTrue(TipsyLevels.at(3).courage().any() && !TipsyLevels.at(4).courage().any(), "courage up to III, none from IV");
        helper.assertValueEqual(Tipsy.HICCUP_LEVEL, 2, "hiccups from II");
        helper.assertValueEqual(Tipsy.SLUR_LEVEL, 3, "slurring from III");
        helper.assertValueEqual(Tipsy.NO_BUFF_LEVEL, 4, "no buffs from IV");
        helper.assertValueEqual(Rowdy.ROWDY_LEVEL, 4, "Rowdy from IV");
        helper.assertValueEqual(Rowdy.CUT_OFF_LEVEL, 4, "cut off from IV");
        helper.assertValueEqual(TipsyLevels.first(level -> level.nod().any()), 4, "nodding off from IV");
        helper.assertValueEqual(Tipsy.STUMBLE_LEVEL, 4, "unsteady legs from IV");
        helper.assertValueEqual(TipsySounds.HEARTBEAT_LEVEL, 5, "the heartbeat at V");

        // Below I is sober, and above the cap stays the cap.
        helper.assertTrue(TipsyLevels.at(0) == TipsyLevels.SOBER && TipsyLevels.at(9) == TipsyLevels.at(5), "sober below I, V above V");
        helper.succeed();
    }

    private static void noSideEffects(GameTestHelper helper) {
        // No level gives Nausea, Slowness, Mining Fatigue or Weakness, and a potion's effect is never removed.
        TestPlayer player = player(helper);
        List<Holder<MobEffect>> gone = List.of(MobEffects.NAUSEA, MobEffects.SLOWNESS, MobEffects.MINING_FATIGUE, MobEffects.WEAKNESS);
        for (int level = 1; level <= Tipsy.ABSOLUTE_MAX_LEVEL; level++) {
            Tipsy.setLevel(player, level);
            // 400 ticks at each level, with all four effects checked on every tick.
            for (int i = 0; i < 400; i++) {
                TipsyEvents.onEntityTick(player);
                for (Holder<MobEffect> effect : gone)
                    helper.assertFalse(player.hasEffect(effect), "no " + effect.getRegisteredName() + " at level " + level);
            }
        }

        // A potion's Weakness stays when Tipsy ends.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1800, 0));
        TipsyEvents.onEntityTick(player);
        Tipsy.clear(player);
        TipsyEvents.onEntityTick(player);
        MobEffectInstance weakness = player.getEffect(MobEffects.WEAKNESS);
        helper.assertTrue(weakness != null && weakness.getDuration() > 1000, "a potion's Weakness stays when Tipsy ends: " + weakness);

        // An old save's mark of Tipsy's own side effects is cleared on the first tick.
        Tipsy.setLevel(player, 1);
        // A marker of 15 as a save would hold. The first tick must drop it.
        TipsyRegistry.HEAVY_EFFECTS_OWNED.set(player, 15);
        TipsyEvents.onEntityTick(player);
        helper.assertFalse(TipsyRegistry.HEAVY_EFFECTS_OWNED.has(player), "an old save's mark of Tipsy's own side effects goes");
        helper.succeed();
    }

    private static void renamedSettings(GameTestHelper helper) {
        // A renamed setting still reads the value saved under its former name.
        BiFunction<ConfigValue<?>, Map<String, String>, String> read =
                (value, saved) -> value.savedText(saved::get);

        helper.assertValueEqual(TipsyConfig.DRUNK_SCREEN.formerName(), "wobbleIntensity", "drunkScreen was wobbleIntensity");
        helper.assertValueEqual(TipsyConfig.DOUBLE_VISION.formerName(), "visionEffects", "doubleVision was visionEffects");

        // wobbleIntensity was a fraction; drunkScreen reads it as a percentage, capped at 100. Values out
        // of range or unreadable give the default.
        for (String[] pair : new String[][]{{"1.0", "100"}, {"1", "100"}, {"0.4", "40"}, {"0.0", "0"}, {"2.0", "100"}, {"1.5", "100"}})
            helper.assertValueEqual(read.apply(TipsyConfig.DRUNK_SCREEN, Map.of("wobbleIntensity", pair[0])), pair[1],
                    "wobbleIntensity " + pair[0]);
        for (String bad : new String[]{"3.0", "-1", "lots"})
            helper.assertTrue(read.apply(TipsyConfig.DRUNK_SCREEN, Map.of("wobbleIntensity", bad)) == null,
                    "a broken old value gives the default: " + bad);

        // The new key wins once it is there.
        helper.assertValueEqual(read.apply(TipsyConfig.DRUNK_SCREEN, Map.of("drunkScreen", "70", "wobbleIntensity", "0")), "70",
                "the new key wins");
        helper.assertTrue(read.apply(TipsyConfig.DRUNK_SCREEN, Map.of()) == null, "neither key: the default");

        // doubleVision was visionEffects, a toggle.
        helper.assertValueEqual(read.apply(TipsyConfig.DOUBLE_VISION, Map.of("visionEffects", "false")), "false", "vision effects off: double vision off");
        // The old toggle reads case-insensitively: "TRUE" comes back as "true".
        helper.assertValueEqual(read.apply(TipsyConfig.DOUBLE_VISION, Map.of("visionEffects", "TRUE")), "true", "vision effects on: double vision on");
        helper.assertTrue(read.apply(TipsyConfig.DOUBLE_VISION, Map.of("visionEffects", "maybe")) == null, "a broken old value gives the default");

        // A setting that was never renamed reads only its own key.
        helper.assertTrue(read.apply(TipsyConfig.OTHER_PLAYERS_SWAY, Map.of("wobbleIntensity", "0")) == null,
                "a setting that was never renamed reads only its own key");
        helper.succeed();
    }

    private static void motionMath(GameTestHelper helper) {
        // A hiccup is one sharp jolt: in full for a tick, then gone.
        helper.assertValueEqual(TipsyMotion.hiccupJolt(0), 0f, "a hiccup starts from rest");
        helper.assertValueEqual(TipsyMotion.hiccupJolt(1), 1f, "and jolts all at once");
        helper.assertValueEqual(TipsyMotion.hiccupJolt(5), 0f, "settled in a few ticks");

        // A stumble lurches, then steadies within a second.
        helper.assertValueEqual(TipsyMotion.stumbleLurch(5), 1f, "a stumble lurches");
        helper.assertValueEqual(TipsyMotion.stumbleLurch(20), 0f, "and steadies within a second");

        // A trip starts like a stumble, still standing, then lies down after the thud for 1-1.5 s.
        helper.assertValueEqual(TipsyMotion.tripFallen(1), 0f, "a trip starts like a stumble, still standing");
        helper.assertTrue(TipsyMotion.tripStumble(1) > 0, "with the stumble's lurch");
        helper.assertValueEqual(TipsyMotion.tripFallen(16), 1f, "then face down after the thud");
        int down = 0;
        // Ticks 0 to 53. Ticks with fallen at 0.9 or more count as down, and there must be 20 to
        // 30 of them (1 to 1.5 s).
        for (int tick = 0; tick < 54; tick++) {
            float fallen = TipsyMotion.tripFallen(tick);
            helper.assertTrue(fallen >= 0 && fallen <= 1, "fallen stays in 0..1");
            down += fallen >= 0.9f ? 1 : 0;
        }
        helper.assertTrue(down >= 20 && down <= 30, "down for 1-1.5 s: " + down + " ticks");
        helper.assertValueEqual(TipsyMotion.tripFallen(49), 0f, "and up again");

        // The keys are held until standing again.
        helper.assertTrue(TipsyMotion.tripHolds(48) && !TipsyMotion.tripHolds(49), "keys held until standing");

        // The thud's shake is short.
        helper.assertTrue(TipsyMotion.tripShake(10) > 0 && TipsyMotion.tripShake(20) == 0, "a short shake at the thud");
        helper.succeed();
    }
}
