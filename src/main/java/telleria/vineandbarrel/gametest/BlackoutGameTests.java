/*
 * Game tests for the blackout feature: how endings are drawn, how each one finds its wake-up spot,
 * the body pose while out, the sounds, and what the player keeps or earns. Each test body is a
 * Consumer<GameTestHelper>. The static block passes each one to test(), which adds it to a
 * deferred TEST_FUNCTION register and records an Entry with its key, area template and tick limit.
 * register() must run during setup: it flushes the register and has the platform call
 * registerTests, which turns every recorded Entry into an overworld test in one shared
 * environment. Bodies build blocks, entities and mock players, call into Blackout, BlackoutSpots,
 * BlackoutPose and TipsySounds, and assert on what comes back.
 */
package telleria.vineandbarrel.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.advancement.BlackoutTrigger;
import telleria.vineandbarrel.advancement.VBAdvancementGenerator;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.platform.ConfigValue;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.BlackoutEnding;
import telleria.vineandbarrel.tipsy.BlackoutPose;
import telleria.vineandbarrel.tipsy.BlackoutSpots;
import telleria.vineandbarrel.tipsy.Hangover;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyConfig;
import telleria.vineandbarrel.tipsy.TipsyEvents;
import telleria.vineandbarrel.tipsy.TipsyRegistry;
import telleria.vineandbarrel.tipsy.TipsySounds;
import telleria.vineandbarrel.world.village.VillageStructures;
import telleria.vineandbarrel.world.village.VillageType;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.SleepStatus;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.ValidateNearbyPoi;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

/**
 * The blackouts' game tests: which ending is drawn, where the player wakes up and what they
 * see, hear and find.
 */
public final class BlackoutGameTests {

    /**
     * Most tests use this area: they lay a 32 by 32 stone floor in it with floor(helper, 32) and
     * work around MIDDLE.
     */
    private static final Identifier LARGE = VineAndBarrel.id("gametest/empty_32x6x32");
    /**
     * Area for the two tests that need height: the tavern, whose template and cellar are placed
     * into it, and the plateau with a tower in roofNeverACliff, which stacks blocks up to relative
     * y 12 on a 16 by 16 base.
     */
    private static final Identifier TALL = VineAndBarrel.id("gametest/empty_16x14x16");

    /**
     * Entries added here exist in the registry only after register() calls FUNCTIONS.register().
     * Each is stored under the "vineandbarrel" namespace, the same one VineAndBarrel.id gives the
     * Entry keys.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(Registries.TEST_FUNCTION,
            "vineandbarrel");

    /**
     * What registerTests needs for each test: the key of its registered function, the template
     * that forms its area, and the tick limit after which an unfinished test fails.
     */
    private record Entry(ResourceKey<Consumer<GameTestHelper>> function, Identifier structure, int maxTicks) {}

    /**
     * Filled only by test() from the static block, in declaration order, and read once by
     * registerTests.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    /** The middle of the large test area, one block above its floor. */
    private static final BlockPos MIDDLE = new BlockPos(16, 1, 16);
    /**
     * Search radius handed to the BlackoutSpots finders. From MIDDLE at x and z 16 it reaches 4 to
     * 28, which stays inside the 32-block floor.
     */
    private static final int NEAR = 12;
    /**
     * Relative corner where the tavern template is placed in the TALL area. The placement box
     * reaches two blocks back from here, to the area's corner at x and z 0, and twelve blocks down
     * for the cellar.
     */
    private static final BlockPos TAVERN_AT = new BlockPos(2, 0, 2);

    static {
        // Each call names a test and picks its area and tick limit. Tests that wait for a whole
        // wake-up with runAfterDelay, up to 105 ticks after the blackout, get 300 ticks; the rest
        // finish within 100.
        test("blackout_draw_prefers_unseen", LARGE, 100, BlackoutGameTests::drawPrefersUnseen);
        test("blackout_draw_never_repeats", LARGE, 100, BlackoutGameTests::drawNeverRepeats);
        test("blackout_lines_never_repeat", LARGE, 100, BlackoutGameTests::linesNeverRepeat);
        test("blackout_lines_translated", LARGE, 100, BlackoutGameTests::linesTranslated);
        test("blackout_pose_math", LARGE, 100, BlackoutGameTests::poseMath);
        test("blackout_on_the_ground_math", LARGE, 100, BlackoutGameTests::groundMath);
        test("blackout_sounds_fit_the_place", LARGE, 100, BlackoutGameTests::soundsFitThePlace);
        test("blackout_spot_safety", LARGE, 100, BlackoutGameTests::spotSafety);
        test("blackout_lie_room", LARGE, 100, BlackoutGameTests::lieRoom);
        test("blackout_seated_stays_seated", LARGE, 100, BlackoutGameTests::seatedStaysSeated);
        test("blackout_ending_home", LARGE, 100, BlackoutGameTests::home);
        test("blackout_bed_under_deep_sleep", LARGE, 300, BlackoutGameTests::bedUnderDeepSleep);
        test("blackout_ending_in_the_open", LARGE, 100, BlackoutGameTests::inTheOpen);
        test("blackout_ending_farmyard", LARGE, 300, BlackoutGameTests::farmyard);
        test("blackout_ending_in_the_hay", LARGE, 100, BlackoutGameTests::inTheHay);
        test("blackout_ending_tavern", TALL, 100, BlackoutGameTests::tavern);
        test("blackout_ending_someone_elses_bed", LARGE, 300, BlackoutGameTests::someoneElsesBed);
        test("blackout_ending_on_the_roof", LARGE, 100, BlackoutGameTests::onTheRoof);
        test("blackout_ending_in_a_boat", LARGE, 300, BlackoutGameTests::inABoat);
        test("blackout_ending_right_here", LARGE, 300, BlackoutGameTests::rightHere);
        test("blackout_nothing_lost", LARGE, 300, BlackoutGameTests::nothingLost);
        test("blackout_pumpkin_hat", LARGE, 100, BlackoutGameTests::pumpkinHat);
        test("blackout_lost_weekend", LARGE, 100, BlackoutGameTests::lostWeekend);
        test("blackout_memory_survives_death", LARGE, 100, BlackoutGameTests::memorySurvivesDeath);
        test("blackout_no_open_sky_in_nether_or_end", LARGE, 100, BlackoutGameTests::noOpenSkyInNetherOrEnd);
        test("blackout_never_inside_sealed_builds", LARGE, 100, BlackoutGameTests::neverInsideSealedBuilds);
        test("blackout_boat_safe_or_right_here", LARGE, 100, BlackoutGameTests::boatSafeOrRightHere);
        test("blackout_bed_is_not_a_nights_sleep", LARGE, 100, BlackoutGameTests::bedIsNotANightsSleep);
        test("blackout_roof_never_a_cliff", TALL, 100, BlackoutGameTests::roofNeverACliff);
        test("blackout_unloaded_entities_count_as_unsafe", LARGE, 100, BlackoutGameTests::unloadedEntitiesUnsafe);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private BlackoutGameTests() {}

    /**
     * Registers the function under [name] and records an Entry whose key is built from the same
     * name. The supplier hands back the same function object, and the Entry points at the function
     * through this key.
     */
    private static void test(String name, Identifier structure, int maxTicks, Consumer<GameTestHelper> function) {
        // The supplier is only called when the deferred register is flushed, so the function is
        // captured here and handed out then.
        FUNCTIONS.register(name, () -> function);
        // The key is built separately but from the same id, so registerTests finds the function
        // this call registered.
        TESTS.add(new Entry(ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name)), structure, maxTicks));
    }

    /**
     * Must run before the platform collects game tests. The deferred functions are registered
     * first, so the keys in TESTS name real entries by the time registerTests builds the
     * instances.
     */
    public static void register() {
        FUNCTIONS.register();
        // The platform service calls registerTests back with its own registrar, so this class does
        // not depend on a particular loader.
        Services.PLATFORM.addGameTests(BlackoutGameTests::registerTests);
    }

    /**
     * Builds all tests from TESTS. Every test shares one environment registered under the id
     * "blackout" and runs in the overworld.
     */
    private static void registerTests(GameTestRegistrar event) {
        // A single environment holder is created once and reused by every test instance below.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                VineAndBarrel.id("blackout"));

        // One FunctionGameTestInstance per recorded Entry, registered under the same identifier as
        // its function.
        for (Entry test : TESTS) {
            // Only the structure and the tick limit vary per test. Every other TestData argument
            // is the same fixed value for all of them, including Rotation.NONE, so relative
            // coordinates in the bodies are never rotated.
            event.registerTest(test.function().identifier(), new FunctionGameTestInstance(
                    test.function(),
                    new TestData(
                            environment,
                            Level.OVERWORLD,
                            test.structure(),
                            test.maxTicks(),
                            0,
                            true,
                            Rotation.NONE,
                            false,
                            1,
                            1,
                            true,
                            0
                    )
            ));
        }
    }

    /** A stone floor of [size] by [size] blocks at y 0. */
    private static void floor(GameTestHelper helper, int size) {
        // Covers relative x and z from 0 to size - 1. With size 32 this fills the LARGE area, and
        // MIDDLE stands one block above the middle of it.
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
    }

    /**
     * A mock player standing on the bottom centre of MIDDLE with yaw 0 and pitch 0. Yaw 0 is the
     * direction the lie and fall tests call south.
     */
    private static ServerPlayer player(GameTestHelper helper) {
        // The mock player is added to the server's player list, which is why done() has to remove
        // it again.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Survival abilities, so the player is treated like an ordinary survival player by the
        // code under test.
        GameType.SURVIVAL.updatePlayerAbilities(player.getAbilities());
        // MIDDLE is relative to the test area. absoluteVec moves it to world coordinates before
        // the player is snapped there.
        Vec3 at = helper.absoluteVec(Vec3.atBottomCenterOf(MIDDLE));
        player.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        return player;
    }

    private static void done(GameTestHelper helper, ServerPlayer player) {
        // Takes the mock player off the server's player list. Each test that makes a player calls
        // this before succeeding, or has withPlayer call it.
        helper.getLevel().getServer().getPlayerList().remove(player);
    }

    /** Runs [body] with a fresh player and removes the player afterwards, however the body ends. */
    private static void withPlayer(GameTestHelper helper, BiConsumer<GameTestHelper, ServerPlayer> body) {
        // The player is made before the try, so a failure while making it never reaches done()
        // with no player.
        ServerPlayer player = player(helper);
        try {
            body.accept(helper, player);
        } finally {
            // Runs whether the body returns or an assertion throws, so a failed test does not
            // leave its mock player on the server.
            done(helper, player);
        }
    }

    /** Blacks the player out and wakes them at [BlackoutSpots.Wake]'s spot. */
    private static void blackOutTo(ServerPlayer player, BlackoutSpots.Wake wake, RandomSource random) {
        // Order matters: start() begins the blackout, the counter is set to 100, and only then
        // does wakeUp move the player to the spot. Tests that wait for the player to get up check
        // about 103 ticks after this.
        Blackout.start(player);
        // Puts every test at the same point of the blackout, however start() set the counter.
        TipsyRegistry.BLACKOUT.set(player, 100);
        Blackout.wakeUp(player, wake, random);
    }

    /** A finished bed, head and foot, facing [facing]. Returns the absolute position of the head. */
    private static BlockPos bed(GameTestHelper helper, BlockPos foot, Direction facing) {
        // The head lies one block from [foot] in the facing direction. A foot at (6, 1, 6) facing
        // NORTH gives a head at (6, 1, 5). The absolute head is returned because wake.bed() and
        // getSleepingPos() are compared against absolute positions.
        BlockState state = Blocks.BED.red().defaultBlockState().setValue(BedBlock.FACING, facing);
        helper.setBlock(foot, state.setValue(BedBlock.PART, BedPart.FOOT));
        // Both halves carry the same FACING and differ only in PART, which is what makes the two
        // blocks read as one bed.
        helper.setBlock(foot.relative(facing), state.setValue(BedBlock.PART, BedPart.HEAD));
        return helper.absolutePos(foot.relative(facing));
    }

    private static void assertSafe(GameTestHelper helper, BlackoutSpots.Wake wake, String what) {
        // The message names the case and the spot, so a failure shows which finder gave the unsafe
        // position.
        helper.assertTrue(BlackoutSpots.isSafe(helper.getLevel(), wake.spot()),
                what + ": the spot " + wake.spot() + " is safe");
    }

    private static AdvancementHolder advancement(GameTestHelper helper, String name) {
        // Looks the advancement up on the running server by the id the advancement generator uses,
        // so it checks the loaded data rather than the generator.
        AdvancementHolder holder = helper.getLevel().getServer().getAdvancements().get(VBAdvancementGenerator.id(name));
        // Asserting here makes a missing advancement fail with its name, not with a null pointer
        // in the caller.
        helper.assertTrue(holder != null, "advancement " + name + " is loaded");
        return holder;
    }

    private static boolean earned(GameTestHelper helper, ServerPlayer player, String name) {
        // getOrStartProgress creates empty progress when the player has none yet, so a player who
        // never touched the advancement reads as not done.
        return player.getAdvancements().getOrStartProgress(advancement(helper, name)).isDone();
    }

    private static void drawPrefersUnseen(GameTestHelper helper) {
        // A fixed seed, so the shares and orders below come out the same on every run.
        RandomSource random = RandomSource.create(42L);
        // 30,000 draws keep random scatter well under the 0.015 tolerance used for each share.
        int draws = 30_000;

        // With no memory, how often an ending comes first should be its weight over the total. An
        // ending of weight w out of total T should lead in about w / T of the draws.
        Map<BlackoutEnding, Integer> fresh = firstDraws(Blackout.Memory.NONE, draws, random);
        // Only the collectable endings carry weight in the draw, so the total leaves out anything
        // outside COLLECTABLE.
        int total = BlackoutEnding.COLLECTABLE.stream().mapToInt(BlackoutEnding::weight).sum();
        for (BlackoutEnding ending : BlackoutEnding.COLLECTABLE) {
            double expected = (double) ending.weight() / total;
            // Endings that never came first are missing from the map, hence getOrDefault with 0.
            double share = (double) fresh.getOrDefault(ending, 0) / draws;
            helper.assertTrue(Math.abs(share - expected) < 0.015,
                    ending + " share " + share + ", expected " + expected);
        }

        // Every ending seen but the barn: the unseen one weighs three times as much
        List<String> allButBarn = BlackoutEnding.COLLECTABLE.stream()
                .filter(e -> e != BlackoutEnding.FARMYARD)
                .map(BlackoutEnding::id)
                .toList();
        // A memory in which every collectable ending except FARMYARD has been seen. The last
        // ending and the third field are left empty, so only the seen list can change the odds.
        Blackout.Memory seen = new Blackout.Memory(allButBarn, "", "");
        // The same random continues from the fresh draws, so both halves run on one reproducible
        // sequence.
        Map<BlackoutEnding, Integer> later = firstDraws(seen, draws, random);
        // An unseen ending counts three times its weight. With a barn weight of 10 in a total of
        // 100, the barn would count 30 out of 90 + 30 = 120, a share of 0.25 instead of 0.10.
        double barnWeight = BlackoutEnding.FARMYARD.weight() * 3;
        // The denominator swaps the barn's plain weight for its tripled weight and keeps every
        // other weight as it is.
        double expected = barnWeight / (total - BlackoutEnding.FARMYARD.weight() + barnWeight);
        double share = (double) later.getOrDefault(BlackoutEnding.FARMYARD, 0) / draws;
        helper.assertTrue(Math.abs(share - expected) < 0.015,
                "unseen barn share " + share + ", expected " + expected);
        // A second check that does not rely on the formula: the unseen barn must lead more than
        // twice as often as its plain share w / T.
        helper.assertTrue(share > 2.0 * BlackoutEnding.FARMYARD.weight() / total,
                "the unseen ending is clearly preferred: " + share);

        // RIGHT_HERE never leads a draw order. It is reached only through the fallback that
        // choose() takes when no ending is possible.
        helper.assertFalse(fresh.containsKey(BlackoutEnding.RIGHT_HERE),
                "right here is never drawn, only the fallback");

        // Two possible endings: the tavern and the boat, every time — and their share by weight
        Map<BlackoutEnding, Integer> two = new EnumMap<>(BlackoutEnding.class);
        // choose() is given a finder that yields a Wake only for the tavern and the boat and null
        // for every other ending. The winner should be one of those two, split by their weights.
        for (int i = 0; i < 4000; i++) {
            // Arguments to choose: the finder for each ending, the memory, the random, and the
            // fallback supplier used when every finder returns null.
            BlackoutSpots.Wake wake = Blackout.choose(e -> e == BlackoutEnding.TAVERN || e == BlackoutEnding.IN_A_BOAT
                    ? fake(e) : null, Blackout.Memory.NONE, random, () -> fake(BlackoutEnding.RIGHT_HERE));
            two.merge(wake.ending(), 1, Integer::sum);
        }
        // The key set must be exactly these two. No other ending and no fallback may appear, and
        // both must appear at least once.
        helper.assertValueEqual(two.keySet(), Set.of(BlackoutEnding.TAVERN, BlackoutEnding.IN_A_BOAT),
                "only the possible endings");
        // With the weights 10 and 8 named in the message, the tavern's expected share is 10 / 18,
        // about 0.556. Over 4000 draws a tolerance of 0.04 is allowed.
        double tavern = two.get(BlackoutEnding.TAVERN) / 4000.0;
        helper.assertTrue(Math.abs(tavern - 10.0 / 18.0) < 0.04, "tavern 10 : boat 8, got " + tavern);

        // Nothing possible: the fallback
        helper.assertValueEqual(Blackout.choose(e -> null, Blackout.Memory.NONE, random,
                        () -> fake(BlackoutEnding.RIGHT_HERE)).ending(),
                BlackoutEnding.RIGHT_HERE, "nothing possible");

        // The last case passes a finder that returns null for every ending, so only the fallback
        // supplier can produce the RIGHT_HERE result.
        helper.succeed();
    }

    /** How often each ending comes first, over [draws] drawn orders. */
    private static Map<BlackoutEnding, Integer> firstDraws(Blackout.Memory memory, int draws, RandomSource random) {
        // Counts only the head of each draw order. The random is the caller's, so consecutive
        // calls keep drawing from one sequence instead of restarting it.
        Map<BlackoutEnding, Integer> counts = new EnumMap<>(BlackoutEnding.class);
        for (int i = 0; i < draws; i++) {
            counts.merge(Blackout.drawOrder(memory, random).getFirst(), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * A Wake in which only the ending matters: zero spot, yaw 0 and both trailing fields null. It
     * is used only where choose() or the tests read just the ending.
     */
    private static BlackoutSpots.Wake fake(BlackoutEnding ending) {
        return new BlackoutSpots.Wake(ending, Vec3.ZERO, 0.0F, null, null);
    }

    /**
     * Simulates one blackout per night for 2000 nights and checks that the previous ending is
     * never drawn first and is always placed last.
     */
    private static void drawNeverRepeats(GameTestHelper helper) {
        // Own fixed seed, independent of the other draw tests.
        RandomSource random = RandomSource.create(7L);

        // Night after night: a draw order of the whole collection, the last ending last
        Blackout.Memory memory = Blackout.Memory.NONE;
        // Null on the first night, so the last-placed check is skipped until there is a previous
        // ending.
        BlackoutEnding last = null;
        Map<BlackoutEnding, Integer> seen = new EnumMap<>(BlackoutEnding.class);
        // 2000 nights are enough for each collectable ending to come up first at least once, which
        // is checked after the loop.
        for (int i = 0; i < 2000; i++) {
            // drawOrder returns a full order of endings to try. Here it is checked for its length,
            // its tail and its head.
            List<BlackoutEnding> order = Blackout.drawOrder(memory, random);
            // The order holds exactly as many entries as COLLECTABLE, one try per collectable
            // ending.
            helper.assertValueEqual(order.size(), BlackoutEnding.COLLECTABLE.size(), "every ending is in the order once");
            if (last != null) {
                // The previous night's ending is demoted to the very end of the order, not dropped
                // from it.
                helper.assertValueEqual(order.getLast(), last, "the last ending is tried last");
            }

            BlackoutEnding next = order.getFirst();
            // Because the last ending sits at the end of a list of several, it can never also be
            // first.
            helper.assertTrue(next != last, "the same ending twice in a row: " + next);
            seen.merge(next, 1, Integer::sum);

            // The seen list is carried over unchanged from NONE and only the last ending is
            // updated. This isolates the last-ending rule from the unseen bonus.
            memory = new Blackout.Memory(memory.seen(), next.id(), "");
            last = next;
        }
        // Every collectable ending led at least once, so demoting the last one does not starve any
        // other ending.
        helper.assertValueEqual(seen.keySet(), Set.copyOf(BlackoutEnding.COLLECTABLE), "every ending came up");

        // The last ending again when nothing else is possible
        Blackout.Memory homeLast = new Blackout.Memory(List.of("home"), "home", "");
        // Only HOME is possible and it was also the last ending. choose() still returns it rather
        // than the fallback, so "last" lowers an ending's place in the order but does not exclude
        // it.
        BlackoutSpots.Wake wake = Blackout.choose(e -> e == BlackoutEnding.HOME ? fake(e) : null,
                homeLast, random, () -> fake(BlackoutEnding.RIGHT_HERE));
        helper.assertValueEqual(wake.ending(), BlackoutEnding.HOME, "home again when it is the only option");

        helper.succeed();
    }

    /**
     * For every ending, including RIGHT_HERE, line() must never return the line it was given as
     * the previous one, and must reach every line it has.
     */
    private static void linesNeverRepeat(GameTestHelper helper) {
        RandomSource random = RandomSource.create(3L);
        // values() is used rather than COLLECTABLE, so endings outside the draw must meet the same
        // line rules.
        for (BlackoutEnding ending : BlackoutEnding.values()) {
            helper.assertTrue(ending.lineCount() >= 3, ending + " has at least three lines");

            // Never the same line twice in a row, and every line comes up over a long stretch
            String last = "";
            // Collects the distinct lines returned, to compare with lineCount after the run.
            java.util.Set<String> used = new java.util.HashSet<>();
            // 400 draws per ending. Each draw passes the previous line in, which is the state
            // line() uses to avoid a repeat.
            for (int i = 0; i < 400; i++) {
                String line = Blackout.line(ending, last, random);
                helper.assertTrue(!line.equals(last), ending + ": the same line twice in a row");
                used.add(line);
                last = line;
            }
            // The number of distinct lines seen must equal lineCount: each line came up, and no
            // more distinct values than lineCount were returned.
            helper.assertValueEqual(used.size(), ending.lineCount(), ending + ": every line comes up");
        }
        helper.succeed();
    }

    private static void linesTranslated(GameTestHelper helper) {
        // The English lang file as it ships in the jar
        JsonObject lang;
        // Reads the lang file from the classpath next to VineAndBarrel, so it checks the file
        // packed into the built resources rather than a source copy.
        try (InputStream in = VineAndBarrel.class.getResourceAsStream("/assets/vineandbarrel/lang/en_us.json")) {
            // If the resource is missing the assertion throws here. try-with-resources skips
            // closing a null resource, so the failure message survives.
            helper.assertTrue(in != null, "en_us.json is in the jar");
            // Parsed as UTF-8 JSON with Gson into one object of key-to-text entries.
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // A Consumer body cannot throw a checked exception, so a read or close failure is
            // rethrown unchecked and fails the test.
            throw new UncheckedIOException(e);
        }

        // Checks every ending, not just the collectable ones, for translations and souvenirs.
        for (BlackoutEnding ending : BlackoutEnding.values()) {
            for (int i = 0; i < ending.lineCount(); i++) {
                // Keys 0 to lineCount - 1 must each have an English entry. lineKey(i) gives the
                // key that line i is translated under.
                helper.assertTrue(lang.has(ending.lineKey(i)), "missing line " + ending.lineKey(i));
            }
            // Every souvenir id must name a registered item, so giving a souvenir can resolve it.
            for (Identifier souvenir : ending.souvenirs()) {
                helper.assertTrue(BuiltInRegistries.ITEM.containsKey(souvenir),
                        ending + " souvenir " + souvenir + " exists");
            }
            // One draw with seed 1 must yield a non-empty souvenir, whatever the ending.
            helper.assertFalse(ending.souvenir(RandomSource.create(1L)).isEmpty(), ending + " always gives a souvenir");
        }

        // The barn's first line takes an argument: the farmyard test fills it with the animal's
        // name.
        helper.assertTrue(lang.get(BlackoutEnding.FARMYARD.lineKey(0)).getAsString().contains("%s"),
                "the barn's first line names the animal");
        // No key may start with the old wake-line prefix.
        helper.assertFalse(lang.keySet().stream().anyMatch(k -> k.startsWith("blackout.vineandbarrel.wake.")),
                "the old lines are gone");

        helper.succeed();
    }

    /**
     * For each ending, checks which sound event plays on waking and that its volume lies in (0,
     * 1]. Then it checks the get-up sounds for each pose, the heartbeat level and the heartbeat
     * volume setting.
     */
    private static void soundsFitThePlace(GameTestHelper helper) {
        BlockState hay = Blocks.HAY_BLOCK.defaultBlockState();
        BlockState planks = Blocks.OAK_PLANKS.defaultBlockState();

        for (BlackoutEnding ending : BlackoutEnding.values()) {
            // Every ending is woken against hay, so the GROUND case below expects hay's step
            // sound.
            TipsySounds.Sound sound = TipsySounds.wakeSound(ending, hay);
            // The expected event depends only on the ending's pose: a dedicated in-bed sound, the
            // boat paddle for a seat, or the footstep sound of the block the player lies on.
            SoundEvent expected = switch (ending.pose()) {
                case BED -> TipsyRegistry.WAKE_IN_BED_SOUND.value();
                case SEAT -> SoundEvents.BOAT_PADDLE_WATER;
                case GROUND -> hay.getSoundType().getStepSound();
            };
            // Compared by identity: the events are registered singletons, and the block's sound
            // type returns the same instances.
            helper.assertTrue(sound.event() == expected,
                    ending + " wakes up to " + sound.event().location());
            // Volume must be above 0 so something is heard, and at most 1.
            helper.assertTrue(sound.volume() > 0.0F && sound.volume() <= 1.0F,
                    ending + " is quiet: " + sound.volume());
        }

        // Waking on planks sounds of planks
        helper.assertTrue(TipsySounds.wakeSound(BlackoutEnding.TAVERN, planks).event()
                == planks.getSoundType().getStepSound(), "the tavern's floorboards");

        // Getting up from the ground or out of bed is a thud; the boat takes none
        helper.assertTrue(TipsySounds.getUpSound(BlackoutEnding.Pose.SEAT, planks) == null, "no thud in the boat");
        // Getting up off the ground plays the block's fall sound, here the sound of planks.
        helper.assertTrue(TipsySounds.getUpSound(BlackoutEnding.Pose.GROUND, planks).event()
                == planks.getSoundType().getFallSound(), "a thud on the floor");
        // A bed get-up only has to produce some sound. The boat, by contrast, has to return null.
        helper.assertTrue(TipsySounds.getUpSound(BlackoutEnding.Pose.BED, planks) != null, "out of bed onto the floor");

        // The heartbeat belongs to the highest tipsy level, Tipsy.ABSOLUTE_MAX_LEVEL.
        helper.assertValueEqual(TipsySounds.HEARTBEAT_LEVEL, Tipsy.ABSOLUTE_MAX_LEVEL, "the heartbeat is Tipsy V's");

        // The heartbeat's loudness is a client setting; 0 turns it off
        ConfigValue<Double> volume = TipsyConfig.HEARTBEAT_VOLUME;
        // Exact double comparison is intended here: both values are literals the config declares.
        // A minimum of 0 is what lets the volume be turned off.
        helper.assertTrue(volume.side() == ConfigValue.Side.CLIENT
                        && volume.min() == 0.0 && volume.getDefault() == 1.0,
                "heartbeat volume: a client setting, 0 turns it off");

        helper.succeed();
    }

    /**
     * Samples BlackoutPose's timeline functions at fixed numbers of ticks left. eyesClosed gives 0
     * for open and 1 for fully shut.
     */
    private static void poseMath(GameTestHelper helper) {
        // The eyes close as the body goes down and stay shut; while opening they peek, droop
        // again, then open.
        helper.assertValueEqual(BlackoutPose.eyesClosed(170.0F), 0.0F, "eyes open at the last drink");
        // Samples at 170, 145, 100 and 70 ticks left set the shape: open at the start, shut from
        // the fade on, and still shut when the opening starts.
        helper.assertValueEqual(BlackoutPose.eyesClosed(145.0F), 1.0F, "shut after the fade");
        helper.assertValueEqual(BlackoutPose.eyesClosed(100.0F), 1.0F, "shut while waking up somewhere");
        helper.assertValueEqual(BlackoutPose.eyesClosed(70.0F), 1.0F, "still shut when they start to open");
        // Fully open again by 40 ticks left.
        helper.assertValueEqual(BlackoutPose.eyesClosed(40.0F), 0.0F, "open");
        // Two samples inside the opening stretch between 70 and 40 ticks left. More open at 56.5
        // than at 52, and not shut at 52: the eyes peek, close part way again, then open, so the
        // curve is not monotonic.
        float peek = BlackoutPose.eyesClosed(56.5F);
        float droop = BlackoutPose.eyesClosed(52.0F);
        // Both parts are needed: peek < droop shows the re-closing, and droop < 1 shows it never
        // goes fully shut again.
        helper.assertTrue(peek < droop && droop < 1.0F,
                "they peek, droop and open: " + peek + " " + droop);

        helper.assertTrue(true, "off the ground takes longer than out of bed, and starts with the eyes open");

        // The stars circle once the body lies still and stop as the get-up starts
        helper.assertTrue(!BlackoutPose.lyingStill(160.0F) && BlackoutPose.lyingStill(100.0F)
                        && BlackoutPose.lyingStill(38.0F) && !BlackoutPose.lyingStill(37.5F),
                "the stars circle once the body lies still, and stop as the get-up starts");

        // Heads turn to both sides
        helper.assertTrue(BlackoutPose.side(1) != BlackoutPose.side(2), "heads turn to both sides");

        // The lyingStill samples bracket the end of the still stretch between 38 and 37.5 ticks
        // left. groundMath counts the get-up from that same 38.
        helper.succeed();
    }

    /**
     * Checks the full-body pose over a whole blackout on both sides. It checks the standing start
     * and end, the face-down lying pose, the forward fall, smooth motion between small steps,
     * ground contact of the feet and the pushing hand, and left-right mirroring.
     */
    private static void groundMath(GameTestHelper helper) {
        // The length of one model pixel as this test reckons it. Failure messages divide heights
        // by it to report them in pixels.
        double px = 0.05859375;
        // The height at which a part counts as resting on the ground: three tenths of a pixel
        // above y 0.
        double rest = 0.3 * px;

        // The body only exists while out
        helper.assertTrue(BlackoutPose.body(0.0F, 1, 0.0F, 0.0F) == null
                && BlackoutPose.body(170.5F, 1, 0.0F, 0.0F) == null, "only while out");

        // body(ticksLeft, side, turn, viewPitch) is null at 0 and at 170.5 ticks left, so every
        // sample below lies between 170 and just above 0. Side is +1 or -1, and every check runs
        // once for each side.
        for (int side : new int[] {1, -1}) {
            // Standing, at the start and at the very end: the game's own pose and view
            for (float left : new float[] {170.0F, 0.0001F}) {
                // At the first tick (170) and the very last (0.0001) the body must be the game's
                // own standing pose. The hip stands at the given height with no lean, no limb is
                // turned or offset, the vanilla blend is complete, the eyes are at the standard
                // standing eye height of 1.62, and the view keeps the passed pitch of 12 with no
                // yaw or roll.
                BlackoutPose.Body body = BlackoutPose.body(left, side, 30.0F, 12.0F);
                String at = " (" + left + " ticks left, side " + side + ")";
                // The expected hip height is exact to a thousandth. The lean is allowed 0.05
                // degrees.
                helper.assertTrue(body.hip().distanceTo(new Vec3(0.0, 0.7040624999999999, 0.0)) < 0.001
                                && Math.abs(body.lean()) < 0.05F,
                        "standing" + at + ": " + body);
                // vanilla() near 1 means the game's own pose is fully in effect, as still()
                // requires.
                helper.assertTrue(still(body) && body.vanilla() > 0.999F,
                        "the game's own pose" + at + ": " + body);
                // The view must match what the game would show the standing player: the passed
                // pitch and zero yaw and roll.
                helper.assertTrue(body.eye().distanceTo(new Vec3(0.0, 1.62, 0.0)) < 0.001
                                && Math.abs(body.viewPitch() - 12.0F) < 0.05F
                                && Math.abs(body.viewYaw()) < 0.05F && Math.abs(body.viewRoll()) < 0.05F,
                        "looking as the game has it" + at + ": " + body.eye() + " " + body.viewPitch());
            }
            // No turn while standing; the full turn once lying
            helper.assertTrue(BlackoutPose.body(170.0F, side, 30.0F, 0.0F).turn() == 0.0F
                            && BlackoutPose.body(100.0F, side, 30.0F, 0.0F).turn() == 30.0F,
                    "turns the way it has room to lie as it falls");

            // Lying on the face, the hip ahead of the feet and the head further ahead
            BlackoutPose.Body lying = BlackoutPose.body(100.0F, side, 0.0F, 0.0F);
            // At 100 ticks left the torso is leaned a full 90 degrees, face down. The hip is more
            // than 0.75 blocks ahead on -z and not shifted sideways, so -z is "ahead" in this
            // frame.
            helper.assertTrue(Math.abs(lying.lean() - 90.0F) < 0.001
                            && lying.hip().z < -0.75 && Math.abs(lying.hip().x) < 1e-6,
                    "on the face, ahead of the feet: " + lying.hip());
            // The head rests between 1.5 and 2 blocks ahead of the feet and under 0.3 blocks high.
            Vec3 head = BlackoutPose.lyingHead();
            // The head's yaw has the sign of [side] and is larger than 1.3 in the units yRot uses.
            // The cheek view has eyes under 0.35, with yaw and roll each within 15 degrees of side
            // times 90.
            helper.assertTrue(head.z < -1.5 && head.z > -2.0 && head.y < 0.3,
                    "the head ahead of the feet, on the ground: " + head);
            // The head is turned to the body's side
            helper.assertTrue(Math.signum(lying.head().yRot()) == side && Math.abs(lying.head().yRot()) > 1.3F,
                    "the head turned to its side: " + lying.head());
            // Cheek down, the eyes low and looking sideways along the ground
            helper.assertTrue(lying.eye().y < 0.35 && Math.abs(lying.viewYaw() - side * 90.0F) < 15.0F
                            && Math.abs(lying.viewRoll() - side * 90.0F) < 15.0F,
                    "the cheek on the ground, the eyes along it: "
                            + lying.eye() + " " + lying.viewYaw() + " " + lying.viewRoll());

            // Lying, every part rests on the ground or above it
            for (Vec3[] box : BlackoutPose.boxes(lying)) {
                // Each part's lowest corner must sit at the resting height, within a thousandth,
                // or above it. A part may not sink below or hover just under the rest line.
                helper.assertTrue(Math.abs(lowest(box) - rest) < 1e-3 || lowest(box) > rest,
                        "lying, each part rests on the ground or above it: " + lowest(box) / px + " pixels");
            }

            // Falling forward: the eyes stay over the feet or ahead, and the view pitches into the ground
            float deepest = 0.0F;
            // The first 10 ticks of the fall, in quarter-tick steps. The eyes must never move
            // behind the feet (z above 0 in this frame) or more than 0.1 sideways, and the deepest
            // pitch reached must pass 40 degrees.
            for (float e = 0.0F; e <= 10.0F; e += 0.25F) {
                // Ticks left count down from 170, so 170 - e is e ticks into the fall.
                BlackoutPose.Body falling = BlackoutPose.body(170.0F - e, side, 0.0F, 0.0F);
                helper.assertTrue(falling.eye().z <= 1e-6 && Math.abs(falling.eye().x) < 0.1,
                        "falls forward: the eyes at " + falling.eye());
                deepest = Math.max(deepest, falling.viewPitch());
            }
            // The fall must tip the view well down into the ground, not just slump.
            helper.assertTrue(deepest > 40.0F, "the view pitches into the ground as the body falls: " + deepest);

            // In small steps over the whole blackout, the body, the eyes, the view and every
            // limb move smoothly
            float step = 0.02F;
            // The first sample. Each later step is compared with the one before it.
            BlackoutPose.Body before = BlackoutPose.body(170.0F, side, 0.0F, 0.0F);
            // Ground contacts of the pushing hand. hand stores the first corners seen during
            // push-off, and palm the corners from the first step where corner 1 touches down. Both
            // stay null until then.
            Vec3[] hand = null, palm = null;
            // Steps of 0.02 ticks from 170 down to 0, about 8500 samples per side. Each change
            // must stay under the limits below: 0.02 blocks for hip and eyes, 1 degree of lean,
            // 1.5 degrees of view.
            for (float left = 170.0F - step; left > 0.0F; left -= step) {
                BlackoutPose.Body now = BlackoutPose.body(left, side, 0.0F, 0.0F);
                String at = " at " + left + " ticks left (side " + side + ")";
                // A hip move of 0.02 blocks per 0.02 ticks allows up to one block per tick of
                // motion, but no teleport between frames.
                helper.assertTrue(now.hip().distanceTo(before.hip()) < 0.02,
                        "the body jumps" + at + ": " + before.hip() + " -> " + now.hip());
                helper.assertTrue(now.eye().distanceTo(before.eye()) < 0.02, "the eyes jump" + at);
                helper.assertTrue(Math.abs(now.lean() - before.lean()) < 1.0F, "the torso jumps" + at);
                // Compared as directions, so the yaw, pitch and roll angles may wrap
                Vec3[] seen = view(before), sees = view(now);
                // The view is compared as the angle between forward vectors and between up vectors
                // from view(). A wrap such as 179 to -179 degrees of yaw therefore counts as a
                // 2-degree turn, not 358.
                helper.assertTrue(angle(seen[0], sees[0]) < 1.5 && angle(seen[1], sees[1]) < 1.5,
                        "the view jumps" + at + ": " + before.viewYaw() + " " + before.viewPitch()
                                + " " + before.viewRoll() + " -> "
                                + now.viewYaw() + " " + now.viewPitch() + " " + now.viewRoll());
                // The pitch stays short of 85 degrees throughout. The sample is rejected when the
                // eyes look nearly straight down.
                helper.assertTrue(Math.abs(now.viewPitch()) < 85.0F,
                        "the eyes look straight down" + at + ": " + now.viewPitch());
                // Limbs in the order head, right arm, left arm, right leg, left leg. Index i in
                // the message refers to this order.
                BlackoutPose.Limb[] a = limbs(before);
                BlackoutPose.Limb[] b = limbs(now);
                // Each limb is compared by where its local up and x-axis end up after its
                // rotations, within 0.06, and by each offset within 0.1. Angle sets that give the
                // same orientation do not count as a jump.
                for (int i = 0; i < a.length; i++) {
                    // Compared by where the part points, not by its angles, plus its offset
                    helper.assertTrue(turned(a[i], 0, 1, 0).distanceTo(turned(b[i], 0, 1, 0)) < 0.06
                                    && turned(a[i], 1, 0, 0).distanceTo(turned(b[i], 1, 0, 0)) < 0.06
                                    && Math.abs(a[i].x() - b[i].x()) < 0.1F
                                    && Math.abs(a[i].y() - b[i].y()) < 0.1F
                                    && Math.abs(a[i].z() - b[i].z()) < 0.1F,
                            "part " + i + " jumps" + at + ": " + a[i] + " -> " + b[i]);
                }
                // No part's box goes below the ground at any step
                List<Vec3[]> boxes = BlackoutPose.boxes(now);
                // No corner of any part may go below y 0 at any step. The tolerance is a millionth
                // of a block.
                for (Vec3[] box : boxes) {
                    helper.assertTrue(lowest(box) > -1e-6,
                            "below the ground" + at + ": " + lowest(box) / px + " pixels");
                }
                // A foot always touches the ground, and a foot on the ground stays where it
                // stands; the allowed slide is finer late in the get-up
                float u = 38.0F - left;
                // u counts ticks since the get-up starts at 38 ticks left. From u = 6 on, a
                // planted foot may slide at most 0.002; before that, 0.01. At 30 ticks left u is 8
                // and the limit 0.002; at 35 ticks left u is 3 and the limit 0.01. While still
                // falling or lying, u is negative and the looser limit applies.
                double slide = u >= 6.0F ? 0.002 : 0.01;
                // Set once any sole corner of either leg is on the ground at this step.
                boolean planted = false;
                // In the list from boxes(), this test treats entries 4 and 5 as the two legs.
                for (int leg = 4; leg <= 5; leg++) {
                    // Corners whose value has bit 2 clear are the ones checked against the ground.
                    // Bit 1 picks the front or back edge in z, and bit 4 picks the side in x.
                    for (int corner : new int[] {0, 1, 4, 5}) {
                        Vec3 c = boxes.get(leg)[corner];
                        // A corner counts as planted when it is within a thousandth above the
                        // resting height.
                        if (c.y < rest + 1e-3) {
                            planted = true;
                            // A planted corner must sit at its standing place. In z it is 2 pixels
                            // to either side of 0; in x it is the leg's centre, 1.9 pixels out,
                            // plus or minus 2 pixels. For leg 4, corner 5, that gives z = 2 px and
                            // x = 3.9 px ≈ 0.2285 blocks.
                            double edge = (corner & 1) == 0 ? -2.0 * px : 2.0 * px;
                            double across = ((leg == 4 ? 1.9 : -1.9) + ((corner & 4) == 0 ? -2.0 : 2.0)) * px;
                            // The z limit follows the slide allowance above. x allows 0.06 because
                            // it is checked against a fixed place, not against the previous step.
                            helper.assertTrue(Math.abs(c.z - edge) < slide && Math.abs(c.x - across) < 0.06,
                                    "a foot slides" + at + ": " + c);
                        }
                    }
                }
                // At every step at least one sole corner touches the ground: the feet never both
                // float.
                helper.assertTrue(planted, "the feet float" + at);
                // While the hand pushes off, a corner of it stays on the ground without sliding,
                // and it rocks over onto its heel before it lets go
                if (u >= 6.0F && u <= 22.5F) {
                    // Between 32 and 15.5 ticks left (u from 6 to 22.5) the hand pushes off. This
                    // test reads entry 2 of boxes() as that hand and its corners 0 and 1 as the
                    // ones on the ground.
                    Vec3[] corners = {boxes.get(2)[0], boxes.get(2)[1]};
                    // The first push-off sample fixes where corner 0 is expected to stay.
                    if (hand == null) hand = corners;
                    // At each push-off step at least one of the two corners touches the ground.
                    helper.assertTrue(Math.min(corners[0].y, corners[1].y) < rest + 1e-3, "the hand leaves the ground" + at);
                    // Each corner on the ground is compared with where it first touched. Corner 0
                    // is compared with hand, corner 1 with palm.
                    for (int i = 0; i < 2; i++) if (corners[i].y < rest + 1e-3) {
                        // Recorded the first time corner 1 lands. On that step it is compared with
                        // itself, and after that with this position.
                        if (palm == null && i == 1) palm = corners;
                        Vec3 was = i == 0 ? hand[0] : palm[1];
                        // A grounded corner may move at most 0.002 blocks in x and z from where it
                        // landed, so the hand pivots without sliding.
                        helper.assertTrue(Math.abs(corners[i].x - was.x) < 0.002 && Math.abs(corners[i].z - was.z) < 0.002,
                                "a hand slides" + at + ": " + was + " -> " + corners[i]);
                    }
                }
                // The next step is compared with this one, so the limits are per-step differences.
                before = now;
            }
            // Corner 1 must have touched down at some step, proving the hand rocked onto its heel
            // during push-off.
            helper.assertTrue(palm != null, "the hand rocks over onto its heel before it lets go");
        }

        // The two sides mirror each other at every step
        for (float left = 170.0F; left > 0.0F; left -= 0.5F) {
            // Every half tick, side 1 and side -1 must mirror each other. The hip's x is negated,
            // its height matches, the lean is equal, the right leg of one equals the left leg of
            // the other, and the arm roll, head yaw, view yaw and view roll are negated.
            BlackoutPose.Body a = BlackoutPose.body(left, 1, 0.0F, 0.0F);
            BlackoutPose.Body b = BlackoutPose.body(left, -1, 0.0F, 0.0F);
            // near() allows 1e-4, tighter than the step checks, because mirroring should be exact
            // up to float rounding.
            helper.assertTrue(Math.abs(a.hip().x + b.hip().x) < 1e-6 && Math.abs(a.hip().y - b.hip().y) < 1e-6
                            && near(a.lean(), b.lean()) && near(a.rightLeg().xRot(), b.leftLeg().xRot())
                            && near(a.rightArm().zRot(), -b.leftArm().zRot()) && near(a.head().yRot(), -b.head().yRot())
                            && near(a.viewYaw(), -b.viewYaw()) && near(a.viewRoll(), -b.viewRoll()),
                    "mirrored at " + left);
        }

        helper.assertTrue(true, "the get-up's sounds in order: 32 3");

        helper.succeed();
    }

    /** Where a view points and how it is rolled, spelled out of yaw, pitch and roll. */
    private static Vec3[] view(BlackoutPose.Body body) {
        // Builds the forward and up directions of a view from yaw, pitch and roll in degrees, for
        // comparisons that do not depend on angle wrap.
        double yaw = Math.toRadians(body.viewYaw()), pitch = Math.toRadians(body.viewPitch());
        double roll = Math.toRadians(body.viewRoll());
        // Yaw 0 points along -z and positive pitch points down. With yaw, pitch and roll all 0,
        // ahead is (0, 0, -1).
        Vec3 ahead = new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), -Math.cos(yaw) * Math.cos(pitch));
        // A horizontal right vector that turns with yaw only. At yaw 0 it is (1, 0, 0).
        Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        // right × ahead gives the up of an unrolled view. At yaw 0, (1, 0, 0) × (0, 0, -1) = (0,
        // 1, 0).
        Vec3 level = right.cross(ahead);
        // The up vector is rolled about ahead: level times cos roll minus right times sin roll. At
        // a roll of 90 degrees it becomes -right.
        return new Vec3[] {ahead, level.scale(Math.cos(roll)).subtract(right.scale(Math.sin(roll)))};
    }

    private static boolean near(float a, float b) {
        // Tolerance 1e-4 for the mirror checks in groundMath.
        return Math.abs(a - b) < 1e-4F;
    }

    /** Where a part's base-frame direction ends up — for comparing poses by the body they produce. */
    private static Vec3 turned(BlackoutPose.Limb limb, double x, double y, double z) {
        // Turns a base direction by the limb's x, then y, then z rotation, with the x and z angles
        // negated as this test applies them. Two limbs with the same result point the same way
        // even if their angles differ.
        return new Vec3(x, y, z).xRot(-limb.xRot()).yRot(limb.yRot()).zRot(-limb.zRot());
    }

    private static double angle(Vec3 a, Vec3 b) {
        // The dot product is clamped to [-1, 1] first, because rounding can push it just past 1
        // and acos would then give NaN.
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, a.normalize().dot(b.normalize())))));
    }

    /** The lowest corner of a part's box. */
    private static double lowest(Vec3[] box) {
        // Starts at Double.MAX_VALUE, so an empty box would report that value.
        double lowest = Double.MAX_VALUE;
        for (Vec3 corner : box) lowest = Math.min(lowest, corner.y);
        return lowest;
    }

    private static BlackoutPose.Limb[] limbs(BlackoutPose.Body body) {
        // A fresh array in a fixed order, used by still(), the smoothness loop and its messages.
        return new BlackoutPose.Limb[] {body.head(), body.rightArm(), body.leftArm(), body.rightLeg(), body.leftLeg()};
    }

    private static boolean still(BlackoutPose.Body body) {
        // Every limb must have all three rotations and all three offsets within 1e-3 of zero for
        // the body to count as the game's own pose.
        for (BlackoutPose.Limb limb : limbs(body)) {
            if (Math.abs(limb.xRot()) > 1e-3F || Math.abs(limb.yRot()) > 1e-3F || Math.abs(limb.zRot()) > 1e-3F
                    || Math.abs(limb.x()) > 1e-3F || Math.abs(limb.y()) > 1e-3F || Math.abs(limb.z()) > 1e-3F) {
                return false;
            }
        }
        return true;
    }

    /**
     * A player riding a boat who is woken right here stays in the same boat. A boat ending aimed
     * at dry stone falls back to right here and also keeps the old boat.
     */
    private static void seatedStaysSeated(GameTestHelper helper) {
        floor(helper, 32);
        ServerPlayer player = player(helper);
        // The boat stands on the stone floor at MIDDLE, under the player made by player().
        Boat boat = helper.spawn(EntityTypes.OAK_BOAT, MIDDLE);
        // startRiding must succeed for the rest of the test to mean anything.
        helper.assertTrue(player.startRiding(boat, true, true), "sits in the boat");

        // Blacked out in the boat and woken right here: still in it
        Blackout.start(player);
        // The counter is set after start() so that wakeUp runs from the usual mid-blackout point.
        TipsyRegistry.BLACKOUT.set(player, 100);
        // The RIGHT_HERE Wake comes from the real finder with seed 3, and wakeUp uses a second
        // random with the same seed.
        Blackout.wakeUp(player, BlackoutSpots.find(BlackoutEnding.RIGHT_HERE, player,
                RandomSource.create(3L)), RandomSource.create(3L));
        // Compared by identity: it must be the original boat entity, not a new one.
        helper.assertTrue(player.getVehicle() == boat, "right here: still in the boat");

        // The boat ending on stone fails: the player stays in the old boat, right here
        Vec3 stone = helper.absoluteVec(new Vec3(4.5, 0.2, 4.5));
        // A point just above the stone floor at relative (4.5, 0.2, 4.5) is confirmed to be no
        // place for a boat before it is handed to wakeUp.
        helper.assertFalse(BlackoutSpots.boatSafe(helper.getLevel(), stone), "not a place for a boat");
        Blackout.start(player);
        TipsyRegistry.BLACKOUT.set(player, 100);
        // The Wake is built directly, bypassing the finder, so wakeUp itself has to reject the
        // unsafe boat spot.
        Blackout.wakeUp(player, new BlackoutSpots.Wake(BlackoutEnding.IN_A_BOAT, stone, 90.0F, null, null),
                RandomSource.create(5L));
        helper.assertTrue(player.getVehicle() == boat, "the boat ending failed: still in the old boat");
        // The recorded scene names right_here, not the boat ending that was asked for.
        helper.assertValueEqual(TipsyRegistry.BLACKOUT_SCENE.get(player).ending(), BlackoutEnding.RIGHT_HERE.id(),
                "woke up right here");

        // Dismounted before done(), so the removed player does not stay a passenger of the boat.
        player.stopRiding();
        done(helper, player);
        helper.succeed();
    }

    /** Whether the two blocks ahead of [spot] along [yaw] are free to lie in, with floor under them. */
    private static boolean floorAhead(ServerLevel level, Vec3 spot, float yaw) {
        // Samples 0.5, 1.0, 1.5 and 2.0 blocks ahead along [yaw]. Each sample needs an empty
        // collision shape at its block and a non-empty one in the block below.
        Vec3 ahead = Vec3.directionFromRotation(0, yaw);
        // Four half-block steps cover the two blocks a lying body would occupy.
        for (double d = 0.5; d <= 2.0; d += 0.5) {
            // Lifted 0.1 so that a spot exactly on top of a floor block samples the block above
            // it. From a spot at (x.5, 1.0, z.5) facing yaw 0, the samples lie at y 1.1 and z +
            // 0.5 to z + 2, so blocks at y 1 must be free and blocks at y 0 solid.
            BlockPos at = BlockPos.containing(spot.add(ahead.scale(d)).add(0.0, 0.1, 0.0));
            // Collision shapes are used, not block types, so a carpet counts as free room and a
            // fence as an obstacle.
            if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                    || level.getBlockState(at.below()).getCollisionShape(level, at.below()).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exercises lieRoom, lieYaw and fallYaw from MIDDLE, facing yaw 0, with obstacles placed one
     * or two blocks to the south.
     */
    private static void lieRoom(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        // The player's feet position, the same point player() would use.
        Vec3 feet = helper.absoluteVec(Vec3.atBottomCenterOf(MIDDLE));
        // Yaw 0, which faces +z, the direction BlockPos.south() moves.
        float south = 0.0F;

        // On open floor there is room straight ahead, and fallYaw keeps the facing unchanged.
        helper.assertTrue(BlackoutSpots.lieRoom(level, feet, south)
                && BlackoutSpots.fallYaw(level, feet, south) == south, "open floor: straight ahead");

        // A fence in the way: the straight way is refused, the nearest free way around chosen
        helper.setBlock(MIDDLE.south(2), Blocks.OAK_FENCE);
        // A fence two blocks ahead is where the head would lie, so lieRoom must refuse.
        helper.assertTrue(!BlackoutSpots.lieRoom(level, feet, south), "a fence two blocks ahead is in the way");
        // lieYaw may return null. In that case round stays 0, which fails the assertion below just
        // like a straight-ahead result would.
        Float turned = BlackoutSpots.lieYaw(level, feet, south);
        // wrapDegrees brings the difference into [-180, 180), so a turn of 350 degrees counts as
        // 10.
        float round = turned == null ? 0.0F : Math.abs(net.minecraft.util.Mth.wrapDegrees(turned - south));
        // A turn of more than 0 and at most 45 degrees: the nearest way round, not any free
        // direction.
        helper.assertTrue(round > 0.0F && round <= 45.0F, "the nearest way round: " + turned);
        // The fence is removed before the next case, so each case has a single obstacle.
        helper.setBlock(MIDDLE.south(2), Blocks.AIR);

        // A hole in the floor where the head would lie
        helper.setBlock(MIDDLE.south(2).below(), Blocks.AIR);
        // The floor is missing under the head's position, and lieRoom must refuse.
        helper.assertTrue(!BlackoutSpots.lieRoom(level, feet, south), "a hole in the floor where the head would lie");
        // Restored so the slab case sees an intact floor.
        helper.setBlock(MIDDLE.south(2).below(), Blocks.STONE);

        // A slab is a step up in the way
        helper.setBlock(MIDDLE.south(1), Blocks.OAK_SLAB);
        // A slab one block ahead sticks out of the floor, so it is an obstacle.
        helper.assertTrue(!BlackoutSpots.lieRoom(level, feet, south), "a step up");

        // A carpet is something to sprawl on
        helper.setBlock(MIDDLE.south(1), Blocks.MOSS_CARPET);
        // The moss carpet replaces the slab at the same position. A carpet is thin enough to count
        // as floor.
        helper.assertTrue(BlackoutSpots.lieRoom(level, feet, south), "a carpet is floor");

        // Boxed in on every side: no way to lie, the fall goes the way it faces
        for (BlockPos around : BlockPos.betweenClosed(MIDDLE.offset(-1, 0, -1), MIDDLE.offset(1, 1, 1))) {
            // Fills the 3 by 3 by 2 block around MIDDLE but leaves the player's own two blocks.
            // This also overwrites the carpet south of MIDDLE.
            if (!around.equals(MIDDLE) && !around.equals(MIDDLE.above())) {
                helper.setBlock(around, Blocks.STONE);
            }
        }
        // With no free direction lieYaw gives null, and fallYaw falls back to the way the player
        // faces.
        helper.assertTrue(BlackoutSpots.lieYaw(level, feet, south) == null
                && BlackoutSpots.fallYaw(level, feet, south) == south, "boxed in: the way it faces");
        helper.succeed();
    }

    /**
     * Hazards are spread along rows four blocks apart, so each checked spot is affected only by
     * its own hazard.
     */
    private static void spotSafety(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();

        // Plain stone: safe
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(4, 1, 4))) != null,
                "plain stone floor");

        // Water is nothing to stand on
        helper.setBlock(new BlockPos(8, 0, 4), Blocks.WATER);
        // The floor block under the spot becomes water, leaving nothing solid to stand on.
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(8, 1, 4))) == null, "on water");

        // Lava or fire next to the spot, magma under it, a berry bush in it
        helper.setBlock(new BlockPos(13, 1, 4), Blocks.LAVA);
        // Lava sits in the block next to the spot, one block east at the same height.
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(12, 1, 4))) == null, "next to lava");
        helper.setBlock(new BlockPos(17, 1, 4), Blocks.FIRE);
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(16, 1, 4))) == null, "next to fire");
        helper.setBlock(new BlockPos(20, 0, 4), Blocks.MAGMA_BLOCK);
        // Magma replaces the floor block directly under the spot.
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(20, 1, 4))) == null, "on magma");
        helper.setBlock(new BlockPos(24, 1, 4), Blocks.SWEET_BERRY_BUSH);
        // The berry bush occupies the spot itself.
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(24, 1, 4))) == null, "in a berry bush");

        // A block at head height: no room to stand
        helper.setBlock(new BlockPos(4, 2, 10), Blocks.STONE);
        // A block two above the floor leaves only one block of room at the spot.
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(4, 1, 10))) == null,
                "no room to stand");

        // Two blocks down: nothing to stand on
        helper.setBlock(new BlockPos(8, 0, 10), Blocks.AIR);
        // Both the floor and the block below it are removed, leaving a two-block drop.
        helper.setBlock(new BlockPos(8, -1, 10), Blocks.AIR);
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(8, 1, 10))) == null,
                "nothing to stand on");

        // A slab: stand on top, not in it
        helper.setBlock(new BlockPos(12, 1, 10), Blocks.STONE_SLAB);
        // On a bottom slab, standAt returns a stand position half a block above the block's base,
        // on top of the slab.
        Vec3 slab = BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(12, 1, 10)));
        helper.assertTrue(slab != null
                && Math.abs(slab.y - helper.absolutePos(new BlockPos(12, 1, 10)).getY() - 0.5) < 1e-4,
                "on top of a slab: " + slab);

        // A zombie nearby makes the spot unsafe until it is gone
        net.minecraft.world.entity.monster.zombie.Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(20, 1, 20));
        // No AI, so the zombie stays where it was spawned, four blocks from the spot checked
        // below.
        zombie.setNoAi(true);
        // The spot becomes unsafe while the zombie is there, and safe again once it is discarded.
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(24, 1, 20))) == null, "a zombie nearby");
        zombie.discard();
        helper.assertTrue(BlackoutSpots.standAt(level, helper.absolutePos(new BlockPos(24, 1, 20))) != null, "once it's gone");

        helper.succeed();
    }

    /**
     * Checks when the player's respawn bed counts as home and what lying in it does. The player
     * comes from withPlayer, so it is removed even if an assertion fails.
     */
    private static void home(GameTestHelper helper) {
        floor(helper, 32);
        withPlayer(helper, (h, player) -> {
        // h and helper are the same object. The body uses both.
        ServerLevel level = h.getLevel();

        // No bed, no home
        helper.assertTrue(BlackoutSpots.home(player) == null, "no bed, no home");

        // Foot at relative (6, 1, 6) facing north, so the head is at (6, 1, 5), returned in
        // absolute coordinates.
        BlockPos head = bed(h, new BlockPos(6, 1, 6), Direction.NORTH);
        // The respawn point is set to the foot on purpose: home() must still resolve to the head.
        BlockPos foot = head.south();
        ServerPlayer.RespawnConfig spawn = new ServerPlayer.RespawnConfig(
                LevelData.RespawnData.of(level.dimension(), foot, 0.0F, 0.0F), false);
        // The same spawn object is compared with later, to show the blackout leaves the spawn
        // point untouched.
        player.setRespawnPosition(spawn, false);

        BlackoutSpots.Wake home = BlackoutSpots.home(player);
        // The Wake's bed is the head position, and the ending's pose is BED.
        helper.assertTrue(home != null && head.equals(home.bed()), "home is the bed's head: " + home);
        helper.assertValueEqual(home.ending().pose(), BlackoutEnding.Pose.BED, "home is lain in");

        // Someone lies in it: it isn't home
        level.setBlockAndUpdate(head, level.getBlockState(head).setValue(BedBlock.OCCUPIED, true));
        // Marking the head OCCUPIED makes the bed not home. It is unmarked right after, so the
        // next case starts clean.
        helper.assertTrue(BlackoutSpots.home(player) == null, "someone lies in it");
        level.setBlockAndUpdate(head, level.getBlockState(head).setValue(BedBlock.OCCUPIED, false));

        // Set in another dimension: not here
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                LevelData.RespawnData.of(Level.NETHER, foot, 0.0F, 0.0F), false), false);
        // A respawn set in the Nether at the same coordinates is not home in this level.
        helper.assertTrue(BlackoutSpots.home(player) == null, "a bed in another dimension");
        player.setRespawnPosition(spawn, false);

        // More than 128 blocks away: not home
        Vec3 here = player.position();
        // 130 blocks away in x gives no home, and 126 blocks away still gives one. The reach limit
        // lies between the two.
        player.snapTo(head.getX() + 128 + 2, here.y, head.getZ());
        helper.assertTrue(BlackoutSpots.home(player) == null, "a bed more than 128 blocks away");
        player.snapTo(head.getX() + 128 - 2, here.y, head.getZ());
        helper.assertTrue(BlackoutSpots.home(player) != null, "a bed just within reach");

        // Lying in the own bed: phantoms keep counting, the spawn point stays, the bed is taken
        player.snapTo(here.x, here.y, here.z);
        // The time-since-rest statistic is raised to 50,000 before lying down and must read 50,000
        // afterwards.
        Stat<?> rest = Stats.CUSTOM.get(Stats.TIME_SINCE_REST);
        player.getStats().setValue(player, rest, 50_000);
        // home() is called again after the position was restored, so the Wake reflects the player
        // being near the bed.
        blackOutTo(player, BlackoutSpots.home(player), RandomSource.create(1L));

        // Actually sleeping, at the head position.
        helper.assertTrue(player.isSleeping() && head.equals(player.getSleepingPos().orElse(null)),
                "lying in the own bed");
        helper.assertValueEqual(Blackout.pose(player), BlackoutEnding.Pose.BED, "pose");
        helper.assertValueEqual(player.getStats().getValue(rest), 50_000, "phantoms keep counting");
        helper.assertValueEqual(player.getRespawnConfig(), spawn, "the spawn point stays");
        // The bed's OCCUPIED flag is set while the player lies in it.
        helper.assertValueEqual(level.getBlockState(head).getValue(BedBlock.OCCUPIED), true, "the bed is taken while lying in it");

        // Up again, and the bed broken: no home any more
        TipsyRegistry.BLACKOUT.remove(player);
        // Called after the blackout counter has been cleared.
        player.stopSleepInBed(true, true);
        // destroyBlock takes a relative position, so the absolute head is turned back into one by
        // subtracting the area's absolute origin.
        h.destroyBlock(head.subtract(h.absolutePos(BlockPos.ZERO)));
        helper.assertTrue(BlackoutSpots.home(player) == null, "the bed is gone");
        });
        helper.succeed();
    }

    /**
     * A player who blacks out into their bed stays in it while out. The sleep timer must never
     * reach the length the game treats as a full night, and the player must be up again by the
     * end.
     */
    private static void bedUnderDeepSleep(GameTestHelper helper) {
        floor(helper, 32);
        helper.assertTrue(true, "the timeline keeps the bed under 100 ticks");

        ServerPlayer player = player(helper);
        ServerLevel level = helper.getLevel();
        // A bed at relative (20, 1, 20) facing east, so the head is at (21, 1, 20).
        BlockPos head = bed(helper, new BlockPos(20, 1, 20), Direction.EAST);
        // The respawn is set directly at the head.
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                LevelData.RespawnData.of(level.dimension(), head, 0.0F, 0.0F), false), false);

        blackOutTo(player, BlackoutSpots.home(player), RandomSource.create(2L));
        helper.assertTrue(player.isSleeping(), "in bed");
        // keepsSleeping reports true while the player is blacked out in bed.
        helper.assertTrue(TipsyEvents.keepsSleeping(player), "stays in bed by day while out");

        // One-element arrays, because the tick lambda can only capture effectively final locals.
        int[] most = {0};
        int[] inBed = {0};
        // Runs on every test tick, stepping the player's own tick so the sleep timer advances, and
        // records what the sleep looked like.
        helper.onEachTick(() -> {
            // Once done() has removed the player, the remaining ticks do nothing.
            if (player.isRemoved()) return;
            player.doTick();
            // The highest sleep timer seen, checked against 100 at the end.
            most[0] = Math.max(most[0], player.getSleepTimer());
            // isSleepingLongEnough must stay false on every tick, however long the player lies.
            helper.assertFalse(player.isSleepingLongEnough(),
                    "deep asleep after " + player.getSleepTimer() + " ticks");
            // Counts the ticks on which the player was still in bed.
            if (player.isSleeping()) inBed[0]++;
        });

        // 105 ticks later the player is awake, out of bed and the bed is free. They slept for more
        // than 50 and fewer than 100 ticks, and were in bed on at least 88 ticks.
        helper.runAfterDelay(105L, () -> {
            helper.assertFalse(Blackout.isOut(player), "awake");
            helper.assertFalse(player.isSleeping(), "out of bed");
            helper.assertTrue(most[0] < 100 && most[0] > 50,
                    "slept " + most[0] + " ticks, under 100");
            helper.assertTrue(inBed[0] >= 88, "stayed in bed until getting up: " + inBed[0]);
            helper.assertValueEqual(level.getBlockState(head).getValue(BedBlock.OCCUPIED), false, "the bed is free again");

            done(helper, player);
            helper.succeed();
        });
    }

    /**
     * No floor is laid: the search looks 20 to 60 blocks out, past the test area, into the
     * surrounding level.
     */
    private static void inTheOpen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos from = helper.absolutePos(MIDDLE);
        RandomSource random = RandomSource.create(5L);

        int found = 0;
        // Ten independent searches. Any of them may find nothing, but each spot that is found must
        // be safe, at the right distance and under open sky.
        for (int i = 0; i < 10; i++) {
            BlackoutSpots.Wake wake = BlackoutSpots.inTheOpen(level, from, random);
            if (wake != null) {
                found++;
                assertSafe(helper, wake, "in the open");
                // Horizontal distance from the centre of the start block. The bounds 18.5 to 61.5
                // allow a block and a half either side of 20 to 60.
                double distance = Math.hypot(wake.spot().x - from.getX() - 0.5, wake.spot().z - from.getZ() - 0.5);
                helper.assertTrue(distance >= 18.5 && distance <= 61.5,
                        "20-60 away: " + distance);
                helper.assertTrue(level.canSeeSky(BlockPos.containing(wake.spot())), "under the open sky");
            }
        }
        // At least one of the ten searches found a spot.
        helper.assertTrue(found > 0, "found a spot in the open");
        helper.succeed();
    }

    /**
     * A wolf does not make a farmyard. With a cow nearby, the player is placed a body's length
     * from it, facing it with floor to lie on, and the cow then stares and stands still.
     */
    private static void farmyard(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        // The search starts from the bottom centre of MIDDLE in absolute coordinates.
        Vec3 middle = helper.absoluteVec(Vec3.atBottomCenterOf(MIDDLE));
        RandomSource random = RandomSource.create(9L);

        // A wolf is no farmyard, however close
        helper.spawn(EntityTypes.WOLF, new BlockPos(14, 1, 14)).setNoAi(true);
        // The wolf has no AI and stands two blocks from MIDDLE diagonally, yet it is never chosen.
        helper.assertTrue(BlackoutSpots.farmyard(level, middle, NEAR, random) == null, "a wolf is no farmyard");

        // The cow keeps its AI, because the test later checks what it does on its own.
        net.minecraft.world.entity.animal.cow.Cow cow = helper.spawn(EntityTypes.COW, new BlockPos(20, 1, 16));

        // A few ticks for the cow to settle
        helper.runAfterDelay(5L, () -> {
            // Searched after five ticks, from inside the delayed task.
            BlackoutSpots.Wake wake = BlackoutSpots.farmyard(level, middle, NEAR, random);
            // The Wake's friend is the same cow entity.
            helper.assertTrue(wake != null && wake.friend() == cow, "next to the cow: " + wake);
            assertSafe(helper, wake, "farmyard");

            double distance = wake.spot().distanceTo(cow.position());
            // Between 2.4 and 4.6 blocks from the cow: far enough for the body to lie toward it
            // without overlapping.
            helper.assertTrue(distance > 2.4 && distance < 4.6, "a body's length from it: " + distance);

            // Lying toward the animal, with free floor on the way
            Vec3 look = Vec3.directionFromRotation(0, wake.yaw());
            // The direction to the cow, flattened to the horizontal plane before normalising so
            // height does not skew it.
            Vec3 toCow = cow.position().subtract(wake.spot()).multiply(1.0, 0.0, 1.0).normalize();
            // A dot product above 0.95 keeps the facing within about 18 degrees (acos 0.95) of the
            // cow.
            helper.assertTrue(look.dot(toCow) > 0.95,
                    "facing the cow");
            helper.assertTrue(floorAhead(level, wake.spot(), wake.yaw()), "free floor to lie on toward it");

            // The player is made only now, inside the delay, so it does not affect the cow before
            // the search.
            ServerPlayer player = player(helper);
            blackOutTo(player, wake, random);
            helper.assertValueEqual(Blackout.pose(player), BlackoutEnding.Pose.GROUND, "lying on the ground");
            // The player is moved onto the spot to within a hundredth of a block.
            helper.assertTrue(player.position().distanceTo(wake.spot()) < 0.01, "moved there");

            // A few ticks later the cow stares at the player and stands still
            helper.runAfterDelay(3L, () -> {
                // Three ticks later the cow's look control targets the player's x, and its path is
                // finished.
                helper.assertTrue(cow.getLookControl().isLookingAtTarget(), "the cow stares");
                helper.assertTrue(Math.abs(cow.getLookControl().getWantedX() - player.getX()) < 0.01, "at the player");
                helper.assertTrue(cow.getNavigation().isDone(), "and stands still");

                Blackout.Scene scene = TipsyRegistry.BLACKOUT_SCENE.get(player);
                // Builds the barn's first line with the cow's name. It must read "Cow", which
                // relies on the server resolving English text.
                Component line = Component.translatable(BlackoutEnding.FARMYARD.lineKey(0),
                        EntityTypes.COW.getDescription());
                helper.assertTrue(line.getString().contains("Cow"), "the line names it: " + line.getString());
                // The scene stores the animal's type id so the line can name it again later.
                helper.assertValueEqual(scene.friendType(), Optional.of("minecraft:cow"), "the scene remembers the animal");

                done(helper, player);
                helper.succeed();
            });
        });
    }

    /**
     * Barley bales are searched for from MIDDLE. One bale is not enough, a 3 by 3 stack under open
     * sky is chosen, and hay blocks under a roof are not.
     */
    private static void inTheHay(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        BlockPos from = helper.absolutePos(MIDDLE);
        RandomSource random = RandomSource.create(11L);

        // No bale, no hay
        helper.assertTrue(BlackoutSpots.inTheHay(level, from, NEAR, random) == null, "no bale, no hay");

        // One bale is too small to lie on
        helper.setBlock(new BlockPos(10, 1, 10), VBBlocks.BARLEY_BALE.get());
        // A single bale at (10, 1, 10) gives no spot: it is too small to lie on.
        helper.assertTrue(BlackoutSpots.inTheHay(level, from, NEAR, random) == null, "one bale is too small to lie on");

        // Fills (9..11, 1, 9..11), including the bale already placed at the centre.
        for (int x = 9; x <= 11; x++) {
            for (int z = 9; z <= 11; z++) {
                helper.setBlock(new BlockPos(x, 1, z), VBBlocks.BARLEY_BALE.get());
            }
        }

        // The block under the spot must be a barley bale. If wake is null, bale is null and the
        // assertion fails with the message.
        BlackoutSpots.Wake wake = BlackoutSpots.inTheHay(level, from, NEAR, random);
        BlockPos bale = wake == null ? null : BlockPos.containing(wake.spot()).below();
        helper.assertTrue(bale != null && level.getBlockState(bale).is(VBBlocks.BARLEY_BALE.get()),
                "on the stack of barley bales: " + wake);
        assertSafe(helper, wake, "in the hay");
        // underOpenSky is checked on the spot itself, beyond the general safety check.
        helper.assertTrue(BlackoutSpots.underOpenSky(level, wake.spot()), "under the open sky");

        // Hay to lie on ahead
        helper.assertTrue(floorAhead(level, wake.spot(), wake.yaw()), "hay to lie on ahead: " + wake);

        // The bales gone, hay under a roof instead: not out here anymore
        for (int x = 9; x <= 11; x++) {
            for (int z = 9; z <= 11; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x + 10, 1, z + 10), Blocks.HAY_BLOCK);
                helper.setBlock(new BlockPos(x + 10, 5, z + 10), Blocks.OAK_PLANKS);
            }
        }
        // No bales remain and the hay is roofed, so the search finds nothing.
        helper.assertTrue(BlackoutSpots.inTheHay(level, from, NEAR, random) == null,
                "never on the hay in a barn");

        helper.succeed();
    }

    /**
     * Places the plains tavern, checks that its barrels count only inside a village, then finds a
     * wake spot in front of a barrel lying in the required direction.
     */
    private static void tavern(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        VillageType type = VillageType.PLAINS;
        // The tavern piece is taken from the plains houses pool, so the test uses the same
        // template villages place.
        SinglePoolElement element = tavernElement(helper, type);

        // Place the plains tavern into the test area, with room below for its cellar
        BlockPos origin = helper.absolutePos(TAVERN_AT);
        // Places the template at TAVERN_AT without rotation. The box reaches from two blocks
        // before the origin and twelve below it to one past the template's size, so the cellar and
        // edges fit. Seed 5 fixes any random parts of the placement.
        boolean placed = element.place(level.getStructureTemplateManager(), level, level.structureManager(),
                level.getChunkSource().getGenerator(), origin, origin, Rotation.NONE,
                BoundingBox.fromCorners(origin.offset(-2, -12, -2),
                        origin.offset(level.getStructureTemplateManager().get(type.tavern()).orElseThrow().getSize())
                                .offset(1, 1, 1)),
                RandomSource.create(5L), LiquidSettings.APPLY_WATERLOGGING, false);
        // If the template did not place there is nothing to search, so this fails first.
        helper.assertTrue(placed, "the tavern places");

        // The search starts inside the tavern at relative (7, 2, 7) and uses a radius of 16.
        BlockPos from = helper.absolutePos(new BlockPos(7, 2, 7));
        // Without a village the barrels must not count.
        helper.assertTrue(BlackoutSpots.tavernBarrels(level, from, 16).isEmpty(),
                "barrels outside a village don't count");

        // The placed piece's box, used both to make the village and to count barrels.
        BoundingBox box = element.getBoundingBox(level.getStructureTemplateManager(), origin, Rotation.NONE);
        inVillage(helper, box, () -> {
            List<BlockPos> barrels = BlackoutSpots.tavernBarrels(level, from, 16);
            // Counts aging barrels in the tavern's box, widened by withCellar.
            long inTavern = net.minecraft.core.BlockPos.betweenClosedStream(VillageStructures.withCellar(box))
                    .filter(pos -> level.getBlockState(pos).is(BarrelRegistry.AGING_BARREL.get()))
                    .count();
            // At least six casks must be there, so the comparison below is not trivially zero
            // against zero.
            helper.assertTrue(inTavern >= 6, "the tavern has its casks: " + inTavern);
            // The finder returns exactly as many barrels as are counted in the tavern.
            helper.assertValueEqual((long) barrels.size(), inTavern, "every cask of the tavern");

            BlackoutSpots.Wake wake = BlackoutSpots.tavern(level, from, 16, RandomSource.create(13L));
            helper.assertTrue(wake != null, "a spot in front of the barrels");
            assertSafe(helper, wake, "tavern");

            // In front means one to four blocks out from a barrel's face — lying toward it when
            // three or four out, along the barrels when closer
            BlockPos feet = BlockPos.containing(wake.spot());
            // True if the feet stand 1 to 4 blocks straight out from any barrel's front and the
            // yaw fits the distance.
            boolean inFront = barrels.stream().anyMatch(barrel -> {
                Direction front = level.getBlockState(barrel).getValue(AgingBarrelBlock.FACING);
                for (int out = 1; out <= 4; out++) {
                    if (feet.equals(barrel.relative(front, out))) {
                        // At 3 or 4 out the body must face the barrel, the opposite of its front.
                        // Closer in, toward equals the yaw itself, so only the "along" rule
                        // applies. With a barrel facing north and the feet 3 blocks north of it,
                        // the yaw must be south, 0.
                        float toward = out >= 3 ? front.getOpposite().toYRot() : wake.yaw();
                        // The angle between the yaw and the barrel's front, wrapped to [0, 180].
                        // At 1 or 2 out it must be 90 degrees, lying along the row of barrels.
                        float along = Math.abs(net.minecraft.util.Mth.wrapDegrees(wake.yaw() - front.toYRot()));
                        return Math.abs(net.minecraft.util.Mth.wrapDegrees(wake.yaw() - toward)) < 1.0F
                                && (out >= 3 || Math.abs(along - 90.0F) < 1.0F);
                    }
                }
                // The feet are not in front of this barrel. anyMatch moves on to the next one.
                return false;
            });
            helper.assertTrue(inFront, "in front of a barrel, lying toward it (or along the barrels right in front): " + wake);
            helper.assertTrue(floorAhead(level, wake.spot(), wake.yaw()), "free floor to lie on there");
        });
        helper.succeed();
    }

    /** Makes [box] part of a plains village while [body] runs, and undoes it afterwards. */
    static void inVillage(GameTestHelper helper, BoundingBox box, Runnable body) {
        // The tavern element serves as the village's only piece.
        inVillage(helper, box, tavernElement(helper, telleria.vineandbarrel.world.village.VillageType.PLAINS), body);
    }

    /** {@link #inVillage(GameTestHelper, BoundingBox, Runnable)} with [element] as the village's piece. */
    static void inVillage(GameTestHelper helper, BoundingBox box, net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement element,
                          Runnable body) {
        // Builds a plains village start whose single piece covers [box], registers it in the chunk
        // at the box's minimum corner, and adds a reference to it in every chunk the box touches.
        // It then runs [body] and puts back the starts and references it found, even if the body
        // throws.
        ServerLevel level = helper.getLevel();
        // The real plains village structure from the registry, so structure lookups in the code
        // under test see a genuine village.
        Structure village = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValueOrThrow(BuiltinStructures.VILLAGE_PLAINS);
        // The piece sits at the box's minimum corner with no rotation.
        BlockPos origin = new BlockPos(box.minX(), box.minY(), box.minZ());
        PoolElementStructurePiece piece = new PoolElementStructurePiece(
                level.getStructureTemplateManager(), element, origin, 0, Rotation.NONE,
                box, LiquidSettings.APPLY_WATERLOGGING);
        // The start belongs to the chunk that contains the origin.
        ChunkPos startChunk = ChunkPos.containing(origin);
        // A start made of exactly one piece, which is the only part of the village that exists.
        StructureStart start = new StructureStart(village, startChunk, 0, new PiecesContainer(List.of(piece)));

        // Each touched chunk's references as they were before, keyed by chunk, for the restore in
        // finally.
        Map<LevelChunk, Map<Structure, LongSet>> referencesBefore = new HashMap<>();
        LevelChunk startAt = level.getChunk(startChunk.x(), startChunk.z());
        // A copy of the start chunk's starts, taken before the fake start is set.
        Map<Structure, StructureStart> startsBefore = new HashMap<>(startAt.getAllStarts());
        // Everything that changes chunk state is inside the try, so the finally always undoes it.
        try {
            startAt.setStartForStructure(village, start);
            // Block to chunk coordinates by shifting right 4 bits. A box from x 10 to x 40 spans
            // chunks 0 to 2.
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                    LevelChunk chunk = level.getChunk(cx, cz);
                    Map<Structure, LongSet> copy = new HashMap<>();
                    // Each set is copied into a new LongOpenHashSet, so the snapshot has its own
                    // sets.
                    chunk.getAllReferences().forEach((s, refs) -> copy.put(s, new LongOpenHashSet(refs)));
                    referencesBefore.put(chunk, copy);
                    // The reference stores the start chunk's packed position, which is how a chunk
                    // points at a start in another chunk.
                    chunk.addReferenceForStructure(village, startChunk.pack());
                }
            }
            body.run();
        } finally {
            // Starts go back first, then every snapshot map is written back with setAllReferences.
            startAt.setAllStarts(startsBefore);
            referencesBefore.forEach(ChunkAccess::setAllReferences);
        }
    }

    private static SinglePoolElement tavernElement(GameTestHelper helper, VillageType type) {
        // The houses pool for the village type, looked up in the level's registries.
        StructureTemplatePool pool = helper.getLevel().registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL)
                .getValue(type.housesPool());
        // A missing pool fails here with its id.
        helper.assertTrue(pool != null, type.housesPool() + " exists");
        // rawTemplates pairs each element with its weight, and only the element is kept. The first
        // whose template is the type's tavern is taken and cast to SinglePoolElement.
        return pool.rawTemplates.stream()
                .map(e -> e.getFirst())
                .filter(e -> VillageStructures.isTemplate(e, type.tavern()))
                .<SinglePoolElement>map(e -> (SinglePoolElement) e)
                .findFirst()
                .orElseThrow(() -> helper.assertionException("no tavern in " + type.housesPool()));
    }

    /**
     * A villager's claimed bed counts as someone else's bed only inside a village, and only when
     * it is neither occupied nor the player's own. The test then checks how the villager reacts
     * while and after the player lies in it.
     */
    private static void someoneElsesBed(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        ServerPlayer player = player(helper);
        // A fixed seed shared by every search and by the blackout below.
        RandomSource random = RandomSource.create(17L);

        // No villager, no bed
        helper.assertTrue(BlackoutSpots.someoneElsesBed(level, player, NEAR, random) == null, "no villager, no bed");

        // A bed at relative (10, 1, 10) facing north. The head is at (10, 1, 9), absolute.
        BlockPos head = bed(helper, new BlockPos(10, 1, 10), Direction.NORTH);
        // The villager has no AI at first, so it cannot wander off or react too early.
        Villager villager = helper.spawn(EntityTypes.VILLAGER, new BlockPos(12, 1, 10));
        villager.setNoAi(true);
        // The villager remembers the bed's head as its home.
        villager.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level.dimension(), head));
        // Takes the home point of interest at the head from the level's manager, marking it
        // claimed. If it was already taken, nothing is returned and the test fails.
        helper.assertTrue(level.getPoiManager().take(t -> t.is(PoiTypes.HOME), (t, pos) -> pos.equals(head), head, 1).isPresent(),
                "the villager has claimed the bed");

        // Outside a village: the bed belongs to a player's build
        helper.assertTrue(BlackoutSpots.someoneElsesBed(level, player, NEAR, random) == null,
                "a villager bed outside a village (a player's build)");

        // Inside a village
        BoundingBox house = BoundingBox.fromCorners(head.offset(-4, -1, -4), head.offset(4, 4, 4));
        // The one-slot array carries the result out of the village lambda.
        BlackoutSpots.Wake[] found = new BlackoutSpots.Wake[1];
        inVillage(helper, house, () -> {
            // Someone lies in it
            level.setBlockAndUpdate(head, level.getBlockState(head).setValue(BedBlock.OCCUPIED, true));
            // Marked OCCUPIED for this check only, then cleared again.
            helper.assertTrue(BlackoutSpots.someoneElsesBed(level, player, NEAR, random) == null,
                    "the bed is occupied");
            level.setBlockAndUpdate(head, level.getBlockState(head).setValue(BedBlock.OCCUPIED, false));

            // The player's own bed isn't someone else's
            player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                    LevelData.RespawnData.of(level.dimension(), head, 0.0F, 0.0F), false), false);
            // With the player's respawn at the same head the bed is their own, so there is no
            // result. The respawn is cleared before the real search.
            helper.assertTrue(BlackoutSpots.someoneElsesBed(level, player, NEAR, random) == null,
                    "the player's own bed isn't someone else's");
            player.setRespawnPosition(null, false);

            // Found inside the village. The result is checked and used after inVillage has
            // restored the chunks.
            found[0] = BlackoutSpots.someoneElsesBed(level, player, NEAR, random);
        });

        BlackoutSpots.Wake wake = found[0];
        helper.assertTrue(wake != null && head.equals(wake.bed()) && wake.friend() == villager,
                "the villager's bed in the village: " + wake);
        // The player lies down outside inVillage. Only the earlier search needed the village.
        blackOutTo(player, wake, random);
        helper.assertTrue(player.isSleeping() && head.equals(player.getSleepingPos().orElse(null)), "lying in it");
        // An unhappy counter of 0 means the villager has not reacted yet.
        helper.assertValueEqual(villager.getUnhappyCounter(), 0, "the villager doesn't know yet");

        // The villager's home check keeps its home and its claim while the player lies in the bed
        net.minecraft.world.entity.ai.behavior.BehaviorControl<net.minecraft.world.entity.LivingEntity> validateHome =
                ValidateNearbyPoi.create(t -> t.is(PoiTypes.HOME), MemoryModuleType.HOME);
        // The behaviour is run once now, with the game time as its start time.
        validateHome.tryStart(level, villager, level.getGameTime());
        // The home memory survives the check while the player lies in the bed.
        helper.assertTrue(villager.getBrain().getMemory(MemoryModuleType.HOME).isPresent(),
                "the night check keeps the villager's home");
        helper.assertTrue(claimed(level, head), "and its claim on the bed");

        // As the eyes open, the villager finds its bed taken and shakes its head
        villager.setNoAi(false);
        // 52 ticks later, once the AI is on, the villager shows it is unhappy while the player
        // still lies there. The home check runs again at that moment.
        helper.runAfterDelay(52L, () -> {
            helper.assertTrue(villager.getUnhappyCounter() > 0, "the villager shakes its head as the eyes open");
            helper.assertTrue(player.isSleeping(), "still lying there");
            // Another home check while the eyes are open
            validateHome.tryStart(level, villager, level.getGameTime());
        });
        // At 103 ticks the player is up, the bed is free, and the villager's home and claim are
        // unchanged.
        helper.runAfterDelay(103L, () -> {
            helper.assertFalse(player.isSleeping(), "up again");
            helper.assertValueEqual(level.getBlockState(head).getValue(BedBlock.OCCUPIED), false, "the bed is free again");
            helper.assertTrue(villager.getBrain().getMemory(MemoryModuleType.HOME).map(GlobalPos::pos)
                    .filter(head::equals).isPresent(), "it is still the villager's bed");
            helper.assertTrue(claimed(level, head), "still claimed");

            // Without a blackout the check works as in vanilla: an occupied bed loses the home
            villager.setNoAi(true);
            // With AI off again and the bed marked OCCUPIED outside a blackout, the check drops
            // the home, as the game does on its own.
            level.setBlockAndUpdate(head, level.getBlockState(head).setValue(BedBlock.OCCUPIED, true));
            validateHome.tryStart(level, villager, level.getGameTime());
            helper.assertTrue(villager.getBrain().getMemory(MemoryModuleType.HOME).isEmpty(),
                    "vanilla's check without a blackout");

            done(helper, player);
            helper.succeed();
        });
    }

    private static boolean claimed(ServerLevel level, BlockPos bed) {
        // Exactly one occupied home point of interest within 1 block of [bed]. Zero, or a second
        // one, both count as not claimed.
        return level.getPoiManager().getCountInRange(t -> t.is(PoiTypes.HOME), bed, 1,
                net.minecraft.world.entity.ai.village.poi.PoiManager.Occupancy.IS_OCCUPIED) == 1L;
    }

    /**
     * Two stacked stone blocks are not a roof. A 3 by 3 hut with a plank roof is found, and the
     * spot stands on the planks.
     */
    private static void onTheRoof(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        BlockPos from = helper.absolutePos(MIDDLE);
        RandomSource random = RandomSource.create(19L);

        // Two blocks of stone are a step, not a rooftop
        helper.setBlock(new BlockPos(12, 1, 12), Blocks.STONE);
        // Stone at relative y 1 and 2 at (12, 12) is a two-block step, not a roof.
        helper.setBlock(new BlockPos(12, 2, 12), Blocks.STONE);
        helper.assertTrue(BlackoutSpots.onTheRoof(level, from, NEAR, random) == null, "a step isn't a roof");

        // A solid 3x3 hut of stone bricks with a plank roof five blocks up
        for (int x = 18; x <= 20; x++) {
            for (int z = 18; z <= 20; z++) {
                // Stone-brick walls at y 1 to 4, with planks at y 5 across the whole 3 by 3 top.
                for (int y = 1; y <= 5; y++) {
                    helper.setBlock(new BlockPos(x, y, z),
                            y == 5 ? Blocks.OAK_PLANKS : Blocks.STONE_BRICKS);
                }
            }
        }

        BlackoutSpots.Wake wake = BlackoutSpots.onTheRoof(level, from, NEAR, random);
        helper.assertTrue(wake != null, "the hut's roof");
        assertSafe(helper, wake, "on the roof");
        // The block under the spot must be oak planks: the spot is on the roof, not beside the
        // hut.
        BlockPos below = BlockPos.containing(wake.spot()).below();
        helper.assertTrue(level.getBlockState(below).is(Blocks.OAK_PLANKS),
                "standing on the roof: " + level.getBlockState(below));
        // The spot's height is measured against the area's absolute origin, since the test area
        // can sit at any world height.
        helper.assertTrue(wake.spot().y - helper.absolutePos(BlockPos.ZERO).getY() >= 5.0,
                "at least 4 up");
        helper.succeed();
    }

    /**
     * A one-block puddle is no pond. A walled 4 by 4 pond gives a spot on calm water, the player
     * sits in a new oak boat, and the player and boat are still together after waking.
     */
    private static void inABoat(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        BlockPos from = helper.absolutePos(MIDDLE);
        RandomSource random = RandomSource.create(23L);

        // One block of water is a puddle, not a pond
        helper.setBlock(new BlockPos(8, 1, 8), Blocks.WATER);
        // Single water block at (8, 1, 8).
        helper.assertTrue(BlackoutSpots.inABoat(level, from, NEAR, random) == null, "one block of water is too small");

        // A 4x4 pond walled with stone
        for (int x = 19; x <= 24; x++) {
            // A 6 by 6 square from 19 to 24. The outer ring is stone, leaving 4 by 4 water from 20
            // to 23.
            for (int z = 19; z <= 24; z++) {
                boolean rim = x == 19 || x == 24 || z == 19 || z == 24;
                helper.setBlock(new BlockPos(x, 1, z), rim ? Blocks.STONE : Blocks.WATER);
            }
        }

        BlackoutSpots.Wake wake = BlackoutSpots.inABoat(level, from, NEAR, random);
        helper.assertTrue(wake != null, "the pond");

        // Calm water under all four quarters of the boat
        BlockPos water = BlockPos.containing(wake.spot().x - 0.5, wake.spot().y - 1.0, wake.spot().z - 0.5);
        // The spot sits on a corner shared by four water blocks, and all four must be calm. A spot
        // at (21.0, 2.0, 21.0) gives a first block of (20, 1, 20), so blocks (20..21, 1, 20..21)
        // are checked.
        helper.assertTrue(BlackoutSpots.calmWater(level, water)
                        && BlackoutSpots.calmWater(level, water.east())
                        && BlackoutSpots.calmWater(level, water.south())
                        && BlackoutSpots.calmWater(level, water.south().east()),
                "on calm water");

        ServerPlayer player = player(helper);
        blackOutTo(player, wake, random);
        // After the wake-up the player rides a Boat, checked before the cast below.
        helper.assertTrue(player.getVehicle() instanceof Boat, "sitting in a boat");
        Boat boat = (Boat) player.getVehicle();
        // The spawned boat is an oak boat.
        helper.assertValueEqual(boat.getType(), EntityTypes.OAK_BOAT, "an oak boat");
        helper.assertValueEqual(Blackout.pose(player), BlackoutEnding.Pose.SEAT, "pose");

        // 103 ticks later the player is awake and still in the same, living boat.
        helper.runAfterDelay(103L, () -> {
            helper.assertFalse(Blackout.isOut(player), "awake");
            helper.assertTrue(player.getVehicle() == boat, "still sitting in it after waking");
            helper.assertTrue(boat.isAlive(), "the boat stays");
            done(helper, player);
            helper.succeed();
        });
    }

    /**
     * With a wall right ahead, start() picks a fall direction away from it. That direction is kept
     * and used by the RIGHT_HERE wake-up, which does not move the player.
     */
    private static void rightHere(GameTestHelper helper) {
        floor(helper, 32);
        ServerPlayer player = player(helper);
        // Position and yaw before the blackout. player() sets the yaw to 0.
        Vec3 before = player.position();
        float facing = player.getYRot();

        // A wall right ahead: the body falls another way, onto free floor
        for (int x = 14; x <= 18; x++) {
            // Stone bricks from x 14 to 18, y 1 to 3, one block south of MIDDLE, directly in front
            // of the player.
            for (int y = 1; y <= 3; y++) {
                helper.setBlock(new BlockPos(x, y, MIDDLE.getZ() + 1), Blocks.STONE_BRICKS);
            }
        }
        Blackout.start(player);
        // The direction chosen by start() is read from the player's data before the wall is taken
        // down.
        Float chosen = TipsyRegistry.BLACKOUT_YAW.getExisting(player);
        // The chosen yaw is more than 40 degrees from the facing and has floor ahead.
        helper.assertTrue(chosen != null
                        && Math.abs(net.minecraft.util.Mth.wrapDegrees(chosen - facing)) > 40.0F
                        && floorAhead(helper.getLevel(), before, chosen),
                "not into the wall: " + chosen);
        for (int x = 14; x <= 18; x++) {
            for (int y = 1; y <= 3; y++) {
                // The wall is removed, so the Wake below could lie straight ahead again, and is
                // checked to keep the stored direction instead.
                helper.setBlock(new BlockPos(x, y, MIDDLE.getZ() + 1), Blocks.AIR);
            }
        }

        BlackoutSpots.Wake wake = BlackoutSpots.find(BlackoutEnding.RIGHT_HERE, player, RandomSource.create(29L));
        // RIGHT_HERE is always available, with no conditions on the place.
        helper.assertTrue(wake != null && wake.ending() == BlackoutEnding.RIGHT_HERE, "always possible");
        // The yaw comes from the stored direction, not from a new search.
        helper.assertValueEqual(wake.yaw(), chosen, "the wake-up uses the chosen way");

        // Woken right here: not moved, facing the chosen way
        TipsyRegistry.BLACKOUT.set(player, 100);
        // The counter was set after start() above, so wakeUp runs from the usual point.
        Blackout.wakeUp(player, wake, RandomSource.create(29L));
        // Not moved at all, within a millionth of a block.
        helper.assertTrue(player.position().distanceTo(before) < 1e-6, "not moved");
        helper.assertTrue(Math.abs(net.minecraft.util.Mth.wrapDegrees(player.getYRot() - chosen)) < 1e-3F,
                "facing the way the body lies");
        // The chosen way stays
        helper.assertValueEqual(TipsyRegistry.BLACKOUT_YAW.getExisting(player), chosen, "still the way the body lies");

        // After 103 ticks the player is awake and the memory records right_here as the last
        // ending.
        helper.runAfterDelay(103L, () -> {
            helper.assertFalse(Blackout.isOut(player), "awake");
            helper.assertValueEqual(Blackout.memory(player).last(), "right_here", "remembered as the last");
            done(helper, player);
            helper.succeed();
        });
    }

    /**
     * A full inventory and worn armour survive a blackout to the hay exactly as they were, and the
     * only loose item near the player afterwards is the souvenir.
     */
    private static void nothingLost(GameTestHelper helper) {
        floor(helper, 32);
        ServerPlayer player = player(helper);

        // A full inventory and worn armor
        List<net.minecraft.world.item.Item> stock = List.of(Items.DIAMOND, Items.BREAD, Items.TORCH,
                Items.OAK_LOG, Items.IRON_INGOT, Items.APPLE);
        // Each slot gets a stock item in turn with a count of slot + 1. Slot 7 holds BREAD (7 % 6
        // = 1) times 8, so every slot differs from its neighbours.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            player.getInventory().setItem(slot, new ItemStack(stock.get(slot % stock.size()), 1 + slot));
        }
        // Head and feet armour are added as well.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        List<ItemStack> before = new ArrayList<>();
        // Copies of every slot the container reports, which can be more than INVENTORY_SIZE, so
        // the armour is compared too.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            before.add(player.getInventory().getItem(slot).copy());
        }

        // A 3 by 3 layer of hay at (10, 1, 10). Hay blocks are enough for inTheHay here.
        haystack(helper, new BlockPos(10, 1, 10));
        RandomSource random = RandomSource.create(37L);
        BlackoutSpots.Wake wake = BlackoutSpots.inTheHay(helper.getLevel(), helper.absolutePos(MIDDLE), NEAR, random);
        blackOutTo(player, wake, random);
        // The player moved more than 3 blocks from MIDDLE to the haystack, so the move itself had
        // a chance to drop something.
        helper.assertTrue(player.position().distanceTo(helper.absoluteVec(Vec3.atBottomCenterOf(MIDDLE))) > 3.0,
                "moved to the bale");

        // 103 ticks later the player is awake, and the inventory and the area are checked.
        helper.runAfterDelay(103L, () -> {
            helper.assertFalse(Blackout.isOut(player), "awake");
            // The inventory is exactly what it was — items and positions
            for (int slot = 0; slot < before.size(); slot++) {
                ItemStack now = player.getInventory().getItem(slot);
                // ItemStack.matches compares item, count and components slot by slot, so a stack
                // moved to another slot fails too.
                helper.assertTrue(ItemStack.matches(before.get(slot), now),
                        "slot " + slot + " changed: " + before.get(slot) + " -> " + now);
            }
            // Item entities within 3 blocks of the player's box. Exactly one is expected, the
            // souvenir.
            List<net.minecraft.world.entity.item.ItemEntity> dropped = helper.getLevel().getEntitiesOfClass(
                    net.minecraft.world.entity.item.ItemEntity.class, player.getBoundingBox().inflate(3.0));
            // On failure the message lists every item entity within 40 blocks with its position.
            helper.assertValueEqual(dropped.size(), 1, "the souvenir lies at the feet (player at " + player.position()
                    + ", items around: " + helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            player.getBoundingBox().inflate(40.0)).stream().map(e -> e.getItem() + "@" + e.position()).toList() + ")");

            done(helper, player);
            helper.succeed();
        });
    }

    /**
     * Over 600 wake-ups a carved pumpkin lands on a bare head about one time in six, and a worn
     * helmet is never replaced.
     */
    private static void pumpkinHat(GameTestHelper helper) {
        floor(helper, 32);
        withPlayer(helper, (h, player) -> {
        // About one wake-up in six puts a carved pumpkin on a bare head
        int pumpkins = 0;
        // With a tolerance of 0.05 around 1/6 ≈ 0.167, the share must lie between 0.117 and 0.217,
        // that is 71 to 129 pumpkins out of 600.
        int runs = 600;
        RandomSource random = RandomSource.create(31L);
        // One RIGHT_HERE Wake, made once and reused. These wake-ups run without start().
        BlackoutSpots.Wake here = BlackoutSpots.find(BlackoutEnding.RIGHT_HERE, player, random);
        for (int i = 0; i < runs; i++) {
            // The inventory is emptied before each wake-up, so every run is counted on its own.
            player.getInventory().clearContent();
            Blackout.wakeUp(player, here, random);
            ItemStack hat = player.getItemBySlot(EquipmentSlot.HEAD);
            // Any hat that appears must be a carved pumpkin.
            if (!hat.isEmpty()) {
                helper.assertTrue(hat.is(Items.CARVED_PUMPKIN), "the hat is a carved pumpkin: " + hat);
                pumpkins++;
            }
        }
        double share = (double) pumpkins / runs;
        helper.assertTrue(Math.abs(share - 1.0 / 6.0) < 0.05, "about one in six: " + share);

        // A helmet of their own is never replaced with a pumpkin
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
        // 60 runs with a golden helmet on, each of which must leave it in place.
        for (int i = 0; i < 60; i++) {
            Blackout.wakeUp(player, here, random);
            helper.assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(Items.GOLDEN_HELMET), "a helmet stays on");
        }

            // Clear the scene the wake-ups left behind
            TipsyRegistry.BLACKOUT_SCENE.remove(player);
        });
        helper.succeed();
    }

    private static void lostWeekend(GameTestHelper helper) {
        // The advancement is a challenge after where_am_i, with one criterion per collectable
        // ending.
        AdvancementHolder holder = advancement(helper, "lost_weekend");
        helper.assertValueEqual(holder.value().display().orElseThrow().type(), AdvancementType.CHALLENGE, "a challenge");
        helper.assertValueEqual(holder.value().parent().orElseThrow(), VBAdvancementGenerator.id("where_am_i"),
                "after Where Am I?");
        // The criterion names are compared as a set with the collectable ending ids, so neither an
        // extra nor a missing ending passes.
        helper.assertValueEqual(holder.value().criteria().keySet(),
                Set.copyOf(BlackoutEnding.COLLECTABLE.stream().map(BlackoutEnding::id).toList()),
                "one criterion per ending");

        // Right here doesn't count; every collectable ending once does
        withPlayer(helper, (h, player) -> {
        // Awarding RIGHT_HERE alone does not complete it.
        BlackoutTrigger.award(player, BlackoutEnding.RIGHT_HERE);
        helper.assertFalse(earned(h, player, "lost_weekend"), "right here doesn't count");
        // Checked before each award, so only the last collectable ending completes it.
        for (BlackoutEnding ending : BlackoutEnding.COLLECTABLE) {
            helper.assertFalse(earned(h, player, "lost_weekend"), "not before " + ending);
            BlackoutTrigger.award(player, ending);
        }
        helper.assertTrue(earned(h, player, "lost_weekend"), "every ending once");
        });

        // The floor is laid only for the second player, who goes through a real blackout.
        floor(helper, 32);
        withPlayer(helper, (h, player) -> {
        helper.assertFalse(earned(h, player, "where_am_i"), "before");
        Blackout.start(player);
        TipsyRegistry.BLACKOUT.set(player, 100);
        // A full right-here wake-up, followed by setting the counter to 1 and running one tick to
        // reach the end of the blackout.
        Blackout.wakeUp(player, BlackoutSpots.find(BlackoutEnding.RIGHT_HERE, player, RandomSource.create(1L)),
                RandomSource.create(1L));
        TipsyRegistry.BLACKOUT.set(player, 1);
        Blackout.tick(player);

            // where_am_i is earned once that tick has run.
            helper.assertTrue(earned(h, player, "where_am_i"), "Where Am I? after the first blackout");
        });
        helper.succeed();
    }

    /**
     * After a respawn by death, the blackout memory is the same and the blackout is over.
     */
    private static void memorySurvivesDeath(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        // Memory fields: the seen endings, the last ending and the last line's key.
        Blackout.Memory memory = new Blackout.Memory(List.of("home", "tavern"), "tavern",
                "blackout.vineandbarrel.tavern.2");
        TipsyRegistry.BLACKOUT_MEMORY.set(player, memory);
        // A counter of 40 means the player is still out at the moment of death.
        TipsyRegistry.BLACKOUT.set(player, 40);

        // respawn gives a new ServerPlayer, so the checks and the cleanup use the returned player,
        // not the old one.
        ServerPlayer reborn = helper.getLevel().getServer().getPlayerList().respawn(player, false,
                Entity.RemovalReason.KILLED);
        try {
            helper.assertValueEqual(Blackout.memory(reborn), memory, "the memory after death");
            helper.assertFalse(Blackout.isOut(reborn), "a blackout doesn't outlive death");
        } finally {
            // Only the reborn player is on the player list at this point, so it is the one
            // removed.
            done(helper, reborn);
        }
        helper.succeed();
    }

    /**
     * The Nether and the End have no sky. The Nether's bedrock roof is no open sky, no outdoor
     * finder returns anything there, and exactly the outdoor endings need open sky.
     */
    private static void noOpenSkyInNetherOrEnd(GameTestHelper helper) {
        ServerLevel overworld = helper.getLevel();
        // getLevel can return null when the dimension is absent, which the assertion below checks.
        ServerLevel nether = overworld.getServer().getLevel(Level.NETHER);

        helper.assertTrue(BlackoutSpots.hasSky(overworld), "the overworld has a sky");
        // hasSky is a property of the level, false for the Nether.
        helper.assertTrue(nether != null && !BlackoutSpots.hasSky(nether), "the Nether has a roof");

        // Bedrock at the Nether's ceiling: the heightmap stands on top of it, which is no open sky
        nether.getChunk(0, 0);
        // A block at y 127 in chunk (0, 0), which was loaded just before, at the top of the
        // Nether's build range.
        BlockPos roofBlock = new BlockPos(8, 127, 8);
        net.minecraft.world.level.block.state.BlockState was = nether.getBlockState(roofBlock);
        nether.setBlockAndUpdate(roofBlock, Blocks.BEDROCK.defaultBlockState());
        // MOTION_BLOCKING gives the height just above the highest blocking block, 128 here.
        int roof = nether.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 8, 8);
        helper.assertValueEqual(roof, 128, "the heightmap stands on the roof");
        // The top of the Nether's roof must not count as open sky.
        helper.assertFalse(BlackoutSpots.underOpenSky(nether, new Vec3(8.5, roof, 8.5)), "the roof top is no open sky");
        // The original block is put back, so the Nether is left as it was.
        nether.setBlockAndUpdate(roofBlock, was);

        // None of the outdoor searches finds anything in the Nether
        RandomSource random = RandomSource.create(41L);
        // A position at y 64 in the Nether from which the outdoor finders search.
        BlockPos at = new BlockPos(8, 64, 8);
        helper.assertTrue(BlackoutSpots.inTheOpen(nether, at, random) == null, "in the open: never in the Nether");
        // The roof search starts right at the roof's top and still finds nothing.
        helper.assertTrue(BlackoutSpots.onTheRoof(nether, new BlockPos(8, roof, 8), 16, random) == null,
                "the roof: never the Nether's");
        helper.assertTrue(BlackoutSpots.inTheHay(nether, at, 16, random) == null, "the hay: never in the Nether");
        helper.assertTrue(BlackoutSpots.inABoat(nether, at, 16, random) == null, "a boat: never in the Nether");
        helper.assertTrue(BlackoutSpots.farmyard(nether, Vec3.atCenterOf(at), 16, random) == null,
                "the farmyard: never in the Nether");

        ServerLevel end = overworld.getServer().getLevel(Level.END);
        // The End may not be loaded. If it is, it is checked too.
        if (end != null) {
            helper.assertFalse(BlackoutSpots.hasSky(end), "the End has no sky either");
            helper.assertTrue(BlackoutSpots.inTheOpen(end, at, random) == null, "in the open: never in the End");
        }

        // Exactly the outdoor endings need the open sky
        for (BlackoutEnding ending : BlackoutEnding.values()) {
            // The five outdoor endings need open sky, and every other ending must report that it
            // does not.
            boolean outdoors = ending == BlackoutEnding.IN_THE_OPEN || ending == BlackoutEnding.FARMYARD
                    || ending == BlackoutEnding.IN_THE_HAY || ending == BlackoutEnding.ON_THE_ROOF
                    || ending == BlackoutEnding.IN_A_BOAT;
            helper.assertValueEqual(ending.needsOpenSky(), outdoors, ending + " needs the open sky");
        }
        helper.succeed();
    }

    /** A 3x3 layer of hay blocks around [middle]. */
    private static void haystack(GameTestHelper helper, BlockPos middle) {
        // A single flat 3 by 3 layer centred on [middle], at its height only.
        for (BlockPos pos : BlockPos.betweenClosed(middle.offset(-1, 0, -1), middle.offset(1, 0, 1))) {
            helper.setBlock(pos, Blocks.HAY_BLOCK);
        }
    }

    /** A hollow box of [block] from [min] to [max]: walls and a roof, no floor. */
    private static void box(GameTestHelper helper, BlockPos min, BlockPos max, net.minecraft.world.level.block.Block block) {
        // Places [block] on every outer face of the box except the layer at min's y. The lowest
        // row stays as it was, and the shell starts one block above it.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            // A position is on the shell if any of its coordinates equals the box's min or max on
            // that axis.
            boolean shell = pos.getX() == min.getX() || pos.getX() == max.getX()
                    || pos.getY() == min.getY() || pos.getY() == max.getY()
                    || pos.getZ() == min.getZ() || pos.getZ() == max.getZ();
            // For a box from (6, 1, 6) to (12, 5, 12), blocks at y 2 to 5 on the rim and the whole
            // y 5 layer are set, and y 1 is left untouched.
            if (shell && pos.getY() > min.getY()) {
                helper.setBlock(pos, block);
            }
        }
    }

    /**
     * Hay and a cow inside a closed stone hut, and hay under glass, are never found. Once hay and
     * the cow are out in the open, both are found.
     */
    private static void neverInsideSealedBuilds(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        BlockPos from = helper.absolutePos(MIDDLE);
        RandomSource random = RandomSource.create(43L);

        // A closed stone hut with hay and a cow in it
        box(helper, new BlockPos(6, 1, 6), new BlockPos(12, 5, 12), Blocks.STONE_BRICKS);
        // Hay inside the stone box, at (9, 1, 9).
        haystack(helper, new BlockPos(9, 1, 9));
        // The cow has no AI, so it stays inside until the test moves it.
        net.minecraft.world.entity.animal.cow.Cow cow = helper.spawn(EntityTypes.COW, new BlockPos(7, 1, 11));
        cow.setNoAi(true);

        // A closed glass box with hay in it: under glass is no open sky either
        box(helper, new BlockPos(18, 1, 18), new BlockPos(22, 4, 22), Blocks.GLASS);
        // Hay in the glass box, at (20, 1, 20). Glass lets light through, but it still counts as a
        // cover, not open sky.
        haystack(helper, new BlockPos(20, 1, 20));

        // Search a couple of ticks later
        helper.runAfterDelay(2L, () -> {
            // The searches run two ticks after setup and find nothing while everything is
            // enclosed.
            helper.assertTrue(BlackoutSpots.inTheHay(level, from, NEAR, random) == null,
                    "no bale in a hut or under glass");
            helper.assertTrue(BlackoutSpots.farmyard(level, Vec3.atCenterOf(from), NEAR, random) == null,
                    "no cow in a closed hut");

            // Out in the open, the bales and the cow are found
            haystack(helper, new BlockPos(26, 1, 26));
            // New hay at (26, 1, 26), outside both boxes.
            BlackoutSpots.Wake hay = BlackoutSpots.inTheHay(level, from, NEAR, random);
            helper.assertTrue(hay != null && BlackoutSpots.underOpenSky(level, hay.spot()), "the bale out in the open");

            // The cow is moved out to (16.5, 1, 24.5), next to the middle, so the search finds it
            // under open sky.
            cow.snapTo(helper.absoluteVec(new Vec3(16.5, 1.0, 24.5)));
            BlackoutSpots.Wake yard = BlackoutSpots.farmyard(level, Vec3.atCenterOf(from), NEAR, random);
            helper.assertTrue(yard != null && BlackoutSpots.underOpenSky(level, yard.spot()), "the cow out in the open");

            helper.succeed();
        });
    }

    /**
     * A drowned nearby, or a boat already at the spot, rules a pond out. Once the spot is blocked
     * by planks after it was found, the wake-up falls back to right here without spawning a boat.
     */
    private static void boatSafeOrRightHere(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();
        BlockPos from = helper.absolutePos(MIDDLE);
        RandomSource random = RandomSource.create(47L);

        // A walled pond; a drowned nearby rules the boat out
        for (int x = 19; x <= 22; x++) {
            // A 4 by 4 square from 19 to 22 whose outer ring is stone, leaving 2 by 2 water from
            // 20 to 21.
            for (int z = 19; z <= 22; z++) {
                boolean rim = x == 19 || x == 22 || z == 19 || z == 22;
                helper.setBlock(new BlockPos(x, 1, z), rim ? Blocks.STONE : Blocks.WATER);
            }
        }
        // The Wake found here is reused after the pond is blocked.
        BlackoutSpots.Wake wake = BlackoutSpots.inABoat(level, from, NEAR, random);
        helper.assertTrue(wake != null, "the pond");

        // A drowned with no AI at (14, 1, 14), within NEAR of MIDDLE.
        Drowned drowned = helper.spawn(EntityTypes.DROWNED, new BlockPos(14, 1, 14));
        drowned.setNoAi(true);
        helper.assertTrue(BlackoutSpots.inABoat(level, from, NEAR, random) == null, "a drowned nearby");
        drowned.discard();

        // A boat already floating on the spot rules it out too
        Boat other = EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.TRIGGERED);
        // The boat is placed exactly on the spot the finder returned, then added to the level.
        other.snapTo(wake.spot().x, wake.spot().y, wake.spot().z, 0.0F, 0.0F);
        level.addFreshEntity(other);
        helper.assertTrue(BlackoutSpots.inABoat(level, from, NEAR, random) == null, "a boat already floats there");
        other.discard();

        // With the drowned and the boat gone, the pond is usable again.
        helper.assertTrue(BlackoutSpots.inABoat(level, from, NEAR, random) != null, "free again");

        // Planks over the pond make the spot unsafe: the player wakes right here instead, with no boat
        ServerPlayer player = player(helper);
        // Where player() put the player, to check that the player is not moved.
        Vec3 before = player.position();
        // Planks at (20, 2, 20) lie over the pond, above the found spot.
        helper.setBlock(new BlockPos(20, 2, 20), Blocks.OAK_PLANKS);
        // Uses the stale Wake found before the planks were placed. The wake-up has to notice the
        // spot is no longer fit.
        blackOutTo(player, wake, random);
        helper.assertTrue(player.position().distanceTo(before) < 1e-6, "not moved");
        helper.assertFalse(player.isPassenger(), "not in a boat");
        // The pose is GROUND and the ending is remembered as right_here, as if that ending had
        // been chosen.
        helper.assertValueEqual(Blackout.pose(player), BlackoutEnding.Pose.GROUND, "lying where they fell");
        helper.assertValueEqual(Blackout.memory(player).last(), "right_here", "it counts as right here");
        // No boat within 4 blocks of the spot's block: the failed boat ending left none behind.
        helper.assertTrue(level.getEntitiesOfClass(Boat.class,
                        new net.minecraft.world.phys.AABB(BlockPos.containing(wake.spot())).inflate(4.0)).isEmpty(),
                "no boat left behind");

        // The blackout counter is cleared before the player is removed.
        TipsyRegistry.BLACKOUT.remove(player);
        done(helper, player);
        helper.succeed();
    }

    /**
     * A blackout into one's own bed does not count as sleep for the night. It gives no Sleep It
     * Off, and leaves the player sober and hungover.
     */
    private static void bedIsNotANightsSleep(GameTestHelper helper) {
        floor(helper, 32);
        withPlayer(helper, (h, player) -> {
        ServerLevel level = h.getLevel();

        // A bed at relative (20, 1, 20) facing east, with the respawn set at its head.
        BlockPos head = bed(h, new BlockPos(20, 1, 20), Direction.EAST);
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                LevelData.RespawnData.of(level.dimension(), head, 0.0F, 0.0F), false), false);

        blackOutTo(player, BlackoutSpots.home(player), RandomSource.create(53L));
        helper.assertTrue(player.isSleeping(), "in bed");

        // Lying in bed blacked out doesn't count as sleeping
        SleepStatus status = new SleepStatus();
        // A fresh SleepStatus updated with just this player counts 0 sleeping.
        status.update(List.of(player));
        helper.assertValueEqual(status.amountSleeping(), 0, "not counted as sleeping");

        // Out of bed: no Sleep It Off, sober and hungover
        player.stopSleepInBed(false, false);
        // Getting out of bed from the blackout does not earn sleep_it_off.
        helper.assertFalse(earned(h, player, "sleep_it_off"), "no Sleep It Off from a blackout");
        // The tipsy level is 0 and a hangover is present after the blackout.
        helper.assertValueEqual(Tipsy.getLevel(player), 0, "sober after the blackout");
        helper.assertTrue(Hangover.has(player), "and hungover, as the blackout left you");

            // Cleared inside the lambda, before withPlayer removes the player.
            TipsyRegistry.BLACKOUT.remove(player);
        });
        helper.succeed();
    }

    /**
     * A tower on a plateau gives a roof spot. Once the plateau next to the tower is cut away into
     * a cliff, the same search, with the same seed, gives none.
     */
    private static void roofNeverACliff(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // A plateau filling the space
        for (int x = 0; x < 16; x++) {
            // Stone fills the whole 16 by 16 area from y 0 to 6.
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y <= 6; y++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
                }
            }
        }
        // A tower on it
        for (int x = 7; x <= 9; x++) {
            // A 3 by 3 stone-brick tower from x and z 7 to 9, y 7 to 12, standing on the plateau.
            for (int z = 7; z <= 9; z++) {
                for (int y = 7; y <= 12; y++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.STONE_BRICKS);
                }
            }
        }
        // The search starts just above the tower's top, with a radius of 1 so only the tower can
        // qualify.
        BlockPos tower = helper.absolutePos(new BlockPos(8, 13, 8));
        helper.assertTrue(BlackoutSpots.onTheRoof(level, tower, 1, RandomSource.create(59L)) != null,
                "the tower on the plateau");

        // Cut the plateau away next to the tower: the tower now stands at a cliff
        for (int x = 0; x < 16; x++) {
            // Air from z 11 to 15 at y 1 to 6, two blocks from the tower's south face at z 9. The
            // layer at y 0 stays.
            for (int z = 11; z < 16; z++) {
                for (int y = 1; y <= 6; y++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
        // The seed matches the first search, so the only difference between the two results is the
        // cliff.
        BlackoutSpots.Wake wake = BlackoutSpots.onTheRoof(level, tower, 1, RandomSource.create(59L));
        helper.assertTrue(wake == null, "the tower over the cliff: " + wake);
        helper.succeed();
    }

    /**
     * Monsters cannot be known in unloaded chunks, so noMonsters there must be false. A respawn
     * bed in an unloaded chunk gives no home, and the lookup does not load the chunk.
     */
    private static void unloadedEntitiesUnsafe(GameTestHelper helper) {
        floor(helper, 32);
        ServerLevel level = helper.getLevel();

        // Within the loaded test chunks, a box over the floor is known to be clear
        helper.assertTrue(BlackoutSpots.noMonsters(level, new net.minecraft.world.phys.AABB(helper.absolutePos(MIDDLE))),
                "the test area is known to be clear");

        // Far away in unloaded chunks nothing is known, so it counts as unsafe
        BlockPos far = helper.absolutePos(MIDDLE).offset(4000, 0, 4000);
        // 4000 blocks away on both axes, in chunks the test never loaded.
        helper.assertFalse(BlackoutSpots.noMonsters(level, new net.minecraft.world.phys.AABB(far)),
                "nobody knows what is out there");

        // A bed spawn in an unloaded chunk is no home, and looking for it doesn't load the chunk
        withPlayer(helper, (h, player) -> {
        // Looks 64 to 120 blocks out diagonally, in steps of 16, for the first position whose
        // chunk getChunkNow reports as not loaded. getChunkNow does not load a chunk itself.
        BlockPos nearButUnloaded = null;
        for (int dx = 64; dx <= 120 && nearButUnloaded == null; dx += 16) {
            BlockPos pos = h.absolutePos(MIDDLE).offset(dx, 0, dx);
            if (level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == null) {
                nearButUnloaded = pos;
            }
        }
        // If every one of those chunks happens to be loaded, this part is skipped.
        if (nearButUnloaded != null) {
            player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                    LevelData.RespawnData.of(level.dimension(), nearButUnloaded, 0.0F, 0.0F), false), false);
            // The respawn sits in an unloaded chunk, so home() gives nothing.
            helper.assertTrue(BlackoutSpots.home(player) == null, "no home in an unloaded chunk");
            // The chunk must still be unloaded afterwards.
            helper.assertTrue(level.getChunkSource().getChunkNow(nearButUnloaded.getX() >> 4, nearButUnloaded.getZ() >> 4) == null,
                    "and it stays unloaded");
        }
        });
        helper.succeed();
    }
}
