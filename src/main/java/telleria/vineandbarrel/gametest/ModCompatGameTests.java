/*
 * Defines and registers the game tests that check how this mod's items behave with optional
 * survival and food mods, both in the data it ships and, where a mod is loaded, in that mod's own
 * logic. The static block pairs each test method with a name in the deferred register and records
 * a matching key in TESTS. register() then flushes that register and asks the platform to call
 * registerTests, which puts every key into one shared environment on the 5x5 structure. PROBES is
 * a lazily loaded loader service that every mod-specific check goes through. TestPlayer and
 * player() build server players that can really drink an item and tick its effects.
 */
package telleria.vineandbarrel.gametest;

import static telleria.vineandbarrel.compat.thirst.Quench.AGED;
import static telleria.vineandbarrel.compat.thirst.Quench.JUICE;
import static telleria.vineandbarrel.compat.thirst.Quench.YOUNG;

import com.google.common.base.Suppliers;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.compat.CompatData;
import telleria.vineandbarrel.compat.Conventions;
import telleria.vineandbarrel.compat.appleskin.DrinkFood;
import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.compat.farmersdelight.MealItem;
import telleria.vineandbarrel.compat.nutrition.Nutrient;
import telleria.vineandbarrel.compat.thirst.Quench;
import telleria.vineandbarrel.drink.DrinkItem;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for the compatibility with the optional mods: Tough As Nails, Homeostatic, Thirst Was Taken,
 * Nutritional Balance, Spice of Life, and AppleSkin.
 */
public final class ModCompatGameTests {

    /**
     * Structure every registered test runs on; registerTests passes it into each TestData, so all
     * tests share the same empty 5x5 area.
     */
    private static final Identifier SMALL = VineAndBarrel.id("gametest/empty_5x5");

    /**
     * Test functions collected during class initialisation; they only reach the TEST_FUNCTION
     * registry once register() calls FUNCTIONS.register().
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");
    /**
     * Keys of the registered functions, kept in registration order; registerTests walks this list,
     * so a function registered without a key here would never become a test.
     */
    private static final List<ResourceKey<Consumer<GameTestHelper>>> TESTS = new ArrayList<>();

    static {
        // This block must come after FUNCTIONS and TESTS, because static initialisers run top to
        // bottom and test() would otherwise see them as null. JUICES and TAN_DRINKS are declared
        // further down, but only the test bodies read them, and those run after initialisation has
        // finished.
        test("compat_run_has_the_right_mods", ModCompatGameTests::rightMods);
        // loaderTest may add nothing, so the set of tests can differ between loaders.
        loaderTest("compat_optional_dependencies");
        test("compat_every_drink_quenches", ModCompatGameTests::everyDrinkQuenches);
        test("compat_tough_as_nails_tags", ModCompatGameTests::toughAsNailsTags);
        test("compat_homeostatic_data", ModCompatGameTests::homeostaticData);
        test("compat_thirst_was_taken_data", ModCompatGameTests::thirstWasTakenData);
        test("compat_every_food_has_a_nutrient", ModCompatGameTests::nutrientTags);
        test("compat_convention_tags", ModCompatGameTests::conventionTags);
        test("compat_appleskin_shows_wheat_beer_food", ModCompatGameTests::appleSkin);
        test("compat_wheat_beer_feeds_what_appleskin_shows", ModCompatGameTests::wheatBeerFeeds);
        test("compat_tough_as_nails_quenches", ModCompatGameTests::toughAsNailsQuenches);
        test("compat_homeostatic_reads_ours", ModCompatGameTests::homeostaticReadsOurs);
        test("compat_thirst_was_taken_reads_ours", ModCompatGameTests::thirstWasTakenReadsOurs);
        test("compat_nutritional_balance_reads_ours", ModCompatGameTests::nutritionalBalanceReadsOurs);
        test("compat_spice_of_life_counts_meals", ModCompatGameTests::spiceOfLifeCountsMeals);
    }

    // Mod ids of the optional mods.
    public static final String TOUGH_AS_NAILS = "toughasnails";
    public static final String HOMEOSTATIC = "homeostatic";
    public static final String THIRST_WAS_TAKEN = "thirstwastaken2";
    public static final String NUTRITIONAL_BALANCE = "nutritionalbalance";
    public static final String SPICE_OF_LIFE = "solonion";

    public static final List<String> OPTIONAL = List.of(
            "appleskin", TOUGH_AS_NAILS, HOMEOSTATIC, THIRST_WAS_TAKEN, NUTRITIONAL_BALANCE);

    // The mods that only the compat run installs, where they have a build.
    private static final List<String> COMPAT_RUN =
            List.of(TOUGH_AS_NAILS, "glitchcore", HOMEOSTATIC, THIRST_WAS_TAKEN, NUTRITIONAL_BALANCE, SPICE_OF_LIFE,
                    "creativecore");

    /**
     * Memoized so Services.load runs once, on the first get() inside a test rather than at class
     * initialisation; every later call returns that same instance.
     */
    private static final Supplier<CompatProbes> PROBES = Suppliers.memoize(() -> Services.load(CompatProbes.class));

    /**
     * Only static members are used; the class is never instantiated.
     */
    private ModCompatGameTests() {
    }

    /** Registers the test only where the loader provides one under that name. */
    private static void loaderTest(String name) {
        // A null from the platform means this loader has no such test, so neither the register nor
        // TESTS gets an entry and the name simply does not exist there.
        var function = Services.PLATFORM.loaderGameTest(name);
        if (function != null) test(name, function);
    }

    /**
     * Registers the function and records a key built from the same name, so registerTests can
     * refer to it. The supplier hands back the one function instance each time.
     */
    private static void test(String name, Consumer<GameTestHelper> function) {
        FUNCTIONS.register(name, () -> function);
        TESTS.add(ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name)));
    }

    /**
     * Both steps are needed. The first puts the functions into the TEST_FUNCTION registry under
     * the keys in TESTS, and the second has the platform call registerTests when it gathers game
     * tests.
     */
    public static void register() {
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(ModCompatGameTests::registerTests);
    }

    private static void registerTests(GameTestRegistrar event) {
        // One environment is shared by every test. Each TestData uses the 5x5 structure with a
        // 40-tick limit, no setup ticks, and the test marked as required.
        var environment = event.registerEnvironment(VineAndBarrel.id("mod_compat"));
        for (var function : TESTS) {
            event.registerTest(function.identifier(),
                    new FunctionGameTestInstance(function, new TestData(environment, SMALL, 40, 0, true)));
        }
    }

    private static boolean loaded(final String modId) {
        return Services.PLATFORM.isModLoaded(modId);
    }

    /** Every item we registered. */
    private static List<Item> ourItems() {
        // Walks the whole item registry at call time and keeps the entries whose key namespace is
        // vineandbarrel. This includes non-consumables such as buckets, the mug and raw barley,
        // which several tests check on purpose.
        return BuiltInRegistries.ITEM.stream()
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("vineandbarrel"))
                .toList();
    }

    /** Whether the item can be eaten or drunk. */
    private static boolean consumable(final Item item) {
        // The tests treat the CONSUMABLE component as the definition of "eaten or drunk"; items
        // without it are expected to have no thirst row.
        return item.components().has(DataComponents.CONSUMABLE);
    }

    private static String id(final Item item) {
        // Full "namespace:path" form. Besides appearing in messages, it has to match the "type"
        // field of the Homeostatic files and the keys of the Thirst Was Taken "values" object.
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    /**
     * assertTrue throws when the resource is missing, so resource.get() is only reached for a
     * present file. A read error becomes an IllegalStateException, which fails the test, and
     * try-with-resources closes the reader either way.
     */
    private static JsonElement readJson(final GameTestHelper helper, final Identifier file) {
        var resources = helper.getLevel().getServer().getResourceManager();
        var resource = resources.getResource(file);
        helper.assertTrue(resource.isPresent(), "data file " + file + " is loaded");
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + file, e);
        }
    }

    /**
     * Tolerance for float values read from JSON or computed by other mods. For example, 9.99995
     * against 10 passes, while 9.9998 against 10 fails; the comparison is strict, so a gap of
     * exactly 0.0001 also fails.
     */
    private static void assertClose(final GameTestHelper helper, final float actual, final float expected,
                                    final String what) {
        helper.assertTrue(Math.abs(actual - expected) < 0.0001f, what + ": expected " + expected + ", got " + actual);
    }

    // A server player that stays in survival and can consume items and tick its effects on demand.

    private static final class TestPlayer extends ServerPlayer {
        /**
         * Uses default client information, because no real client is behind this player.
         */
        TestPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
            super(server, level, profile, ClientInformation.createDefault());
        }

        /**
         * Reports survival no matter what the game mode manager holds, so code that checks the
         * player's mode while an item is consumed acts as it would in survival.
         */
        @Override
        public GameType gameMode() {
            return GameType.SURVIVAL;
        }

        /**
         * Returns false; no client is behind this player, so the server drives it.
         */
        @Override
        public boolean isClientAuthoritative() {
            return false;
        }

        /**
         * The order matters. startUsingItem reads the stack from the main hand, so the stack must
         * be placed first, and completeUsingItem then finishes that use at once. This skips the
         * use duration, so the item's food and effects apply within this one call.
         */
        void consume(final ItemStack stack) {
            this.setItemInHand(InteractionHand.MAIN_HAND, stack);
            this.startUsingItem(InteractionHand.MAIN_HAND);
            this.completeUsingItem();
        }

        /**
         * Exposes the protected tickEffects, so effects can be advanced without a full entity tick
         * that would also move the player or change hunger.
         */
        void tickEffectsOnce() {
            this.tickEffects();
        }
    }

    /**
     * Each index puts the player 8 blocks higher: index 0 at relative y 1, index 1 at y 9, index 3
     * at y 25. Tests that make several players keep them apart this way.
     */
    private static TestPlayer player(final GameTestHelper helper, final int index) {
        final ServerLevel level = helper.getLevel();
        // A random UUID keeps every test player a distinct profile.
        final CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "compat-test-player"), false);
        final TestPlayer player = new TestPlayer(level.getServer(), level, cookie.gameProfile());
        // Copies survival abilities, such as no instant building, into the player's ability set to
        // match the gameMode override.
        GameType.SURVIVAL.updatePlayerAbilities(player.getAbilities());
        final Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // The embedded channel gives the connection an in-memory channel to work with; the channel
        // object itself is not needed afterwards.
        new EmbeddedChannel(connection);
        // Lets the loader prepare the mock connection before the packet listener is made.
        PROBES.get().prepareMockConnection(connection);
        // The listener constructor attaches itself to the player as its connection, so the
        // instance does not have to be kept here.
        new ServerGamePacketListenerImpl(level.getServer(), connection, player, cookie);
        // The offset is relative to the test structure; absoluteVec turns it into world
        // coordinates.
        final Vec3 pos = helper.absoluteVec(new Vec3(2.5, 1 + 8.0 * index, 2.5));
        player.setPos(pos.x, pos.y, pos.z);
        return player;
    }

    // The run is what it should be.

    private static void rightMods(final GameTestHelper helper) {
        // Boolean.getBoolean is true only for a property equal to "true" (case ignored); if the
        // property is missing, every compat-only mod is expected to be absent.
        final boolean expected = Boolean.getBoolean("vineandbarrel.expectCompat");
        // Mods of COMPAT_RUN that have a build for this loader and game version.
        final List<String> here = PROBES.get().compatRunMods();
        for (final String mod : COMPAT_RUN) {
            // A mod must be loaded exactly when this is the compat run and the mod has a build
            // here. For example, on the compat run a mod missing from this list must not load, and
            // on a normal run none of them may.
            helper.assertValueEqual(loaded(mod), expected && here.contains(mod), mod
                    + " loaded (only the compat run installs it, where it has a build)");
        }

        // AppleSkin is on the local runtime, so every dev run has it.
        if (Services.PLATFORM.isDevelopment()) {
            helper.assertTrue(loaded("appleskin"), "AppleSkin is in every dev run (localRuntime)");
        }

        // The versions a run is supposed to have are the ones gradle.properties names.
        for (final String pair : System.getProperty("vineandbarrel.compatVersions", "").split(",")) {
            if (pair.isBlank()) continue;
            final String[] idAndVersion = pair.split("=", 2);
            // A missing mod shows up as the text "not installed", so the equality check fails with
            // a readable message.
            final String installed = Services.PLATFORM.modVersion(idAndVersion[0]).orElse("not installed");
            helper.assertValueEqual(installed, idAndVersion[1], idAndVersion[0] + " version (gradle.properties)");
        }

        helper.succeed();
    }

    // Every consumable item of ours has a quench row, and the rows are ordered and in each mod's range.

    private static void everyDrinkQuenches(final GameTestHelper helper) {
        // This checks both directions: a consumable without a row fails, and so does a row on an
        // item that is not consumable.
        for (final Item item : ourItems()) {
            helper.assertValueEqual(Quench.of(item).isPresent(), consumable(item),
                    id(item) + " has a thirst row exactly when it is eaten or drunk");
        }

        // Each drink's thirst follows from its age, each juice quenches as a juice does.
        for (final DrinkItem drink : DrinkItems.allDrinks()) {
            // The row is chosen only by age, so every aged drink shares AGED and every young drink
            // shares YOUNG.
            helper.assertValueEqual(Quench.of(drink).orElseThrow(), drink.isAged() ? Quench.AGED : Quench.YOUNG,
                    id(drink) + " row");
        }
        // JUICES is a supplier, so the registry objects are looked up only now, long after class
        // initialisation.
        for (final Item juice : JUICES.get()) {
            helper.assertValueEqual(Quench.of(juice).orElseThrow(), Quench.JUICE, id(juice) + " row");
        }

        // Unfinished bottles, buckets, the mug and raw barley quench nothing.
        for (final Item notDrunk : List.<Item>of(BaseItems.BARLEY_WORT_BOTTLE.get(), BaseItems.HONEY_MUST_BOTTLE.get(),
                BaseItems.GRAPE_JUICE_BUCKET.get(), BaseItems.APPLE_JUICE_BUCKET.get(), DrinkItems.MUG.get(),
                VBItems.BARLEY.get())) {
            helper.assertTrue(Quench.of(notDrunk).isEmpty(), id(notDrunk) + " quenches nothing");
        }

        // Dishes and fruit have rows of their own.
        helper.assertValueEqual(Quench.of(FDCompat.WINE_BRAISED_BEEF.get()).orElseThrow(), Quench.STEW,
                "braised beef is a stew");
        helper.assertValueEqual(Quench.of(FDCompat.BEER_BATTERED_FISH.get()).orElseThrow(), Quench.MEAL,
                "battered fish is a meal");
        helper.assertValueEqual(Quench.of(VBItems.RED_GRAPES.get()).orElseThrow(), Quench.FRUIT, "grapes are fruit");
        helper.assertValueEqual(Quench.of(VBItems.WHITE_GRAPES.get()).orElseThrow(), Quench.FRUIT,
                "white grapes are fruit");

        // Each measure orders juice above aged above young drinks.
        helper.assertTrue(JUICE.tanThirst > AGED.tanThirst && AGED.tanThirst > YOUNG.tanThirst
                && YOUNG.tanThirst > 0, "TAN thirst: juice > aged > young > 0");
        // Each step uses a strict greater-than, so two rows with equal values fail. The
        // Homeostatic saturation and TWT quenched orders set no lower bound, so young drinks may
        // be zero in those measures.
        helper.assertTrue(JUICE.tanHydration > AGED.tanHydration && AGED.tanHydration > YOUNG.tanHydration
                && YOUNG.tanHydration > 0, "TAN hydration order");
        helper.assertTrue(JUICE.homeostaticAmount > AGED.homeostaticAmount
                && AGED.homeostaticAmount > YOUNG.homeostaticAmount && YOUNG.homeostaticAmount > 0,
                "Homeostatic amount order");
        helper.assertTrue(JUICE.homeostaticSaturation > AGED.homeostaticSaturation
                && AGED.homeostaticSaturation > YOUNG.homeostaticSaturation, "Homeostatic saturation order");
        helper.assertTrue(JUICE.twtThirst > AGED.twtThirst && AGED.twtThirst > YOUNG.twtThirst && YOUNG.twtThirst > 0,
                "TWT thirst order");
        helper.assertTrue(JUICE.twtQuenched > AGED.twtQuenched && AGED.twtQuenched > YOUNG.twtQuenched,
                "TWT quenched order");

        // Every row fits in the range each mod accepts.
        for (final Quench quench : Quench.values()) {
            // Tough As Nails drinks need thirst of at most 20 and hydration that is a multiple of
            // 10 between 10 and 100, because only those tags exist; toughAsNailsTags checks
            // exactly that grid. Other rows must have hydration 0. For example, hydration 35 has
            // no tag and fails.
            helper.assertTrue(
                    quench.tanDrink() ? quench.tanThirst <= 20 && quench.tanHydration % 10 == 0
                            && quench.tanHydration >= 10 && quench.tanHydration <= 100 : quench.tanHydration == 0,
                    quench + ": a Tough As Nails tag exists for its values");
            helper.assertTrue(quench.homeostaticAmount <= 20 && quench.homeostaticSaturation <= 5,
                    quench + ": in Homeostatic's range");
            helper.assertTrue(quench.twtThirst <= 20 && quench.twtQuenched <= 20, quench + ": in Thirst Was Taken's range");
        }

        helper.succeed();
    }

    // Tough As Nails reads thirst and hydration from item tags: each item is in exactly the tags of its row.

    private static final TagKey<Item> TAN_DRINKS =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("toughasnails", "drinks"));

    private static void toughAsNailsTags(final GameTestHelper helper) {
        for (final Item item : ourItems()) {
            // Rows that are not Tough As Nails drinks count as absent here, so those items must be
            // in no thirst or hydration tag at all.
            final Optional<Quench> quench = Quench.of(item).filter(Quench::tanDrink);
            final ItemStack stack = new ItemStack(item);

            // Every one of the twenty thirst tags is checked. An item with tanThirst 6 must be in
            // tag 6 and in none of the other nineteen.
            for (int thirst = 1; thirst <= 20; thirst++) {
                helper.assertValueEqual(stack.is(CompatData.tanThirstTag(thirst)),
                        quench.isPresent() && quench.get().tanThirst == thirst,
                        id(item) + " in toughasnails:thirst/" + thirst + "_thirst_drinks");
            }
            // Checks the ten hydration tags 10, 20, ..., 100 the same way, with exactly one match
            // per drink.
            for (int hydration = 10; hydration <= 100; hydration += 10) {
                helper.assertValueEqual(stack.is(CompatData.tanHydrationTag(hydration)),
                        quench.isPresent() && quench.get().tanHydration == hydration,
                        id(item) + " in toughasnails:hydration/" + hydration + "_hydration_drinks");
            }

            // TAN gathers its thirst tags into #toughasnails:drinks.
            if (loaded("toughasnails")) {
                // Only runs when Tough As Nails is loaded, because the contents of
                // #toughasnails:drinks come from that mod's own data.
                helper.assertValueEqual(stack.is(TAN_DRINKS), quench.isPresent(),
                        id(item) + " in #toughasnails:drinks (TAN's tag of all its thirst tags)");
            }
        }

        helper.succeed();
    }

    // The data files we ship for the other mods match the table.

    private static void homeostaticData(final GameTestHelper helper) {
        // Covers every item that has a thirst row; each one needs its own Homeostatic file.
        for (final Item item : Quench.items()) {
            final Quench quench = Quench.of(item).orElseThrow();
            final JsonObject json = readJson(helper, CompatData.homeostaticFile(item)).getAsJsonObject();

            helper.assertValueEqual(json.get("type").getAsString(), id(item), "Homeostatic file names its item");
            helper.assertValueEqual(json.get("amount").getAsInt(), quench.homeostaticAmount,
                    id(item) + " Homeostatic amount");
            assertClose(helper, json.get("saturation").getAsFloat(), quench.homeostaticSaturation,
                    id(item) + " Homeostatic saturation");
            // Exact float equality is enough here, since zero parses exactly.
            helper.assertValueEqual(json.get("effect_chance").getAsFloat(), 0f, id(item) + " never makes you sick");

            // And exactly these fields.
            helper.assertValueEqual(json.keySet(),
                    Set.of("type", "amount", "saturation", "effect_chance", "effect_duration", "effect_potency"),
                    "Homeostatic's fields");
        }

        // Counts every vineandbarrel file under environment/drinkable, whatever its name. Together
        // with the per-item reads above, this catches extra or stray files, not only missing ones.
        final int files = helper.getLevel().getServer().getResourceManager()
                .listResources("environment/drinkable", file -> file.getNamespace().equals("vineandbarrel"))
                .size();
        helper.assertValueEqual(files, Quench.items().size(), "one Homeostatic file per item that quenches");

        helper.succeed();
    }

    private static void thirstWasTakenData(final GameTestHelper helper) {
        // A single file whose "values" object maps item ids to their thirst and quenched numbers.
        final JsonObject values = readJson(helper, CompatData.TWT_FILE).getAsJsonObject().getAsJsonObject("values");
        // Only rows marked as TWT drinks belong in the file; other rows with a thirst value are
        // left out.
        final List<Item> counted = Quench.items().stream()
                .filter(item -> Quench.of(item).orElseThrow().twtDrink()).toList();

        // Exactly the items that are drinks in TWT.
        helper.assertValueEqual(values.keySet(), counted.stream().map(ModCompatGameTests::id).collect(Collectors.toSet()),
                "the items in the file");
        // The key-set check above has already proved that every id is present, so getAsJsonObject
        // finds an entry for each item.
        for (final Item item : counted) {
            final Quench quench = Quench.of(item).orElseThrow();
            final JsonObject entry = values.getAsJsonObject(id(item));
            helper.assertValueEqual(entry.get("thirst").getAsInt(), quench.twtThirst, id(item) + " TWT thirst");
            helper.assertValueEqual(entry.get("quenched").getAsInt(), quench.twtQuenched, id(item) + " TWT quenched");
        }

        // The battered fish is a meal, not a drink, in TWT.
        helper.assertTrue(!values.has(id(FDCompat.BEER_BATTERED_FISH.get())), "the battered fish is food, not a drink, in TWT");

        helper.succeed();
    }

    // Every edible item of ours has a food group, and its nutrient tags match Nutrient.of.

    private static void nutrientTags(final GameTestHelper helper) {
        // The tag check below runs for every item, consumable or not, so an ingredient like raw
        // barley must also sit exactly in the tags of its groups.
        for (final Item item : ourItems()) {
            if (consumable(item)) {
                helper.assertTrue(!Nutrient.of(item).isEmpty(),
                        id(item) + " has a food group (add it to Nutrient.GROUPS)");
            }
            final ItemStack stack = new ItemStack(item);
            // Checks both directions for every nutrient: the item must be in the tag of each group
            // Nutrient.of gives it and in no other nutrient tag.
            for (final Nutrient nutrient : Nutrient.values()) {
                helper.assertValueEqual(stack.is(nutrient.tag), Nutrient.of(item).contains(nutrient),
                        id(item) + " in c:nutrients/" + nutrient.name);
            }
        }

        // The food groups of some items.
        helper.assertValueEqual(Nutrient.of(DrinkItems.AGED_RED_WINE.get()), EnumSet.of(Nutrient.FRUITS), "wine is fruit");
        helper.assertValueEqual(Nutrient.of(DrinkItems.WHEAT_BEER.get()), EnumSet.of(Nutrient.CARBS), "beer is carbs");
        helper.assertValueEqual(Nutrient.of(DrinkItems.AGED_WHITE_WINE.get()), EnumSet.of(Nutrient.FRUITS), "white wine is fruit");
        helper.assertValueEqual(Nutrient.of(DrinkItems.MEAD.get()), EnumSet.of(Nutrient.SUGARS), "mead is honey: sugars");
        helper.assertValueEqual(Nutrient.of(BaseItems.APPLE_JUICE.get()), EnumSet.of(Nutrient.FRUITS), "apple juice is fruit");
        helper.assertValueEqual(Nutrient.of(VBItems.BARLEY.get()), EnumSet.of(Nutrient.CARBS),
                "raw barley is carbs, for recipes");
        helper.assertValueEqual(Nutrient.of(FDCompat.WINE_BRAISED_BEEF.get()),
                EnumSet.of(Nutrient.PROTEINS, Nutrient.VEGETABLES), "braised beef");
        helper.assertValueEqual(Nutrient.of(FDCompat.BEER_BATTERED_FISH.get()),
                EnumSet.of(Nutrient.PROTEINS, Nutrient.CARBS), "battered fish");

        helper.succeed();
    }

    // Our drinks and foods are in the common convention tags.

    private static final Supplier<List<Item>> JUICES = () -> List.of(BaseItems.GRAPE_JUICE.get(),
            BaseItems.WHITE_GRAPE_JUICE.get(), BaseItems.SWEET_BERRY_JUICE.get(), BaseItems.APPLE_JUICE.get());

    private static void conventionTags(final GameTestHelper helper) {
        for (final Item juice : JUICES.get()) {
            final ItemStack stack = new ItemStack(juice);
            // A juice has to be in all three convention tags at once; missing any one of them
            // fails.
            helper.assertTrue(stack.is(Conventions.DRINKS_JUICE) && stack.is(Conventions.DRINKS)
                    && stack.is(Conventions.DRINK_CONTAINING_BOTTLE), id(juice) + " is a juice drink in a bottle");
        }
        for (final DrinkItem drink : DrinkItems.allDrinks()) {
            final ItemStack stack = new ItemStack(drink);
            // Fermented drinks must be general drinks but must stay out of the juice tag.
            helper.assertTrue(stack.is(Conventions.DRINKS) && !stack.is(Conventions.DRINKS_JUICE),
                    id(drink) + " is a drink, not a juice");
        }
        for (final Item notDrunk : List.<Item>of(BaseItems.BARLEY_WORT_BOTTLE.get(), BaseItems.HONEY_MUST_BOTTLE.get(),
                BaseItems.GRAPE_JUICE_BUCKET.get(), DrinkItems.MUG.get())) {
            // Unfinished bottles, the bucket and the empty mug must not be tagged as drinks.
            helper.assertTrue(!new ItemStack(notDrunk).is(Conventions.DRINKS), id(notDrunk) + " is no drink");
        }

        helper.assertTrue(new ItemStack(VBItems.RED_GRAPES.get()).is(Conventions.FOODS_FRUIT), "grapes are fruit");
        helper.assertTrue(new ItemStack(VBItems.WHITE_GRAPES.get()).is(Conventions.FOODS_FRUIT), "white grapes are fruit");
        helper.assertTrue(new ItemStack(FDCompat.WINE_BRAISED_BEEF.get()).is(Conventions.FOODS_SOUP), "braised beef is a stew");
        for (final Item food : List.<Item>of(VBItems.RED_GRAPES.get(), VBItems.WHITE_GRAPES.get(),
                FDCompat.WINE_BRAISED_BEEF.get(), FDCompat.BEER_BATTERED_FISH.get())) {
            helper.assertTrue(new ItemStack(food).is(Conventions.FOODS), id(food) + " is food");
        }

        helper.succeed();
    }

    // AppleSkin shows the food a drink gives through its saturation buff.

    private static void appleSkin(final GameTestHelper helper) {
        // The beers' food, read from their buffs.
        assertFood(helper, DrinkFood.of(new ItemStack(DrinkItems.WHEAT_BEER.get())).orElseThrow(), 5, 10f,
                "young wheat beer");
        // These nutrition and saturation figures are pinned here and reused by wheatBeerFeeds
        // through DrinkFood.of, so changing a beer's buff changes both tests.
        assertFood(helper, DrinkFood.of(new ItemStack(DrinkItems.AGED_WHEAT_BEER.get())).orElseThrow(), 8, 16f,
                "aged wheat beer");

        // Every buff of ours with saturation feeds, and none of ours without.
        for (final DrinkItem drink : DrinkItems.allDrinks()) {
            // A drink yields DrinkFood values exactly when its buff is the saturation effect; a
            // drink with any other buff must yield none.
            helper.assertValueEqual(DrinkFood.of(new ItemStack(drink)).isPresent(),
                    drink.buff().is(MobEffects.SATURATION), id(drink) + " feeds through a buff");
        }

        // The juice's own food is the food.
        helper.assertTrue(DrinkFood.of(new ItemStack(BaseItems.GRAPE_JUICE.get())).isEmpty(),
                "a juice feeds by its own food");

        // The probe calls into AppleSkin, so this part only runs when the mod is present; the
        // checks above need only this mod's own code.
        if (loaded("appleskin")) {
            // AppleSkin's default and preview values for the beers are their buff's food.
            final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // For each beer, the probe returns an array whose index 0 holds AppleSkin's default
            // values and index 1 its preview values; both must equal the buff's food.
            for (final Item beer : List.<DrinkItem>of(DrinkItems.WHEAT_BEER.get(), DrinkItems.AGED_WHEAT_BEER.get())) {
                final FoodProperties expected = DrinkFood.of(new ItemStack(beer)).orElseThrow();
                final FoodProperties[] shown = PROBES.get().appleSkinFoodValues(player, new ItemStack(beer));
                assertFood(helper, shown[0], expected.nutrition(), expected.saturation(),
                        "AppleSkin's default for " + id(beer));
                assertFood(helper, shown[1], expected.nutrition(), expected.saturation(),
                        "AppleSkin's preview for " + id(beer));
            }

            // Items without a saturation buff are shown with their own food.
            for (final Item untouched : List.<Item>of(DrinkItems.RED_WINE.get(), BaseItems.GRAPE_JUICE.get(),
                    FDCompat.WINE_BRAISED_BEEF.get())) {
                // These items keep their own FOOD component, and only the preview value (index 1)
                // is compared against it.
                final FoodProperties own = untouched.components().get(DataComponents.FOOD);
                final FoodProperties[] shown = PROBES.get().appleSkinFoodValues(player, new ItemStack(untouched));
                assertFood(helper, shown[1], own.nutrition(), own.saturation(),
                        "AppleSkin shows " + id(untouched) + "'s own food");
            }
        }

        helper.succeed();
    }

    /**
     * Nutrition must match exactly, while saturation goes through the float tolerance of
     * assertClose.
     */
    private static void assertFood(final GameTestHelper helper, final FoodProperties food, final int nutrition,
                                   final float saturation, final String what) {
        helper.assertValueEqual(food.nutrition(), nutrition, what + " nutrition");
        assertClose(helper, food.saturation(), saturation, what + " saturation");
    }

    // Drinking the beer feeds what AppleSkin shows, from an empty and from a half-full hunger bar.

    private static void wheatBeerFeeds(final GameTestHelper helper) {
        // Each drink-and-start pair gets a fresh player at its own height, four in total (index 0
        // to 3).
        int players = 0;
        for (final Item beer : List.<DrinkItem>of(DrinkItems.WHEAT_BEER.get(), DrinkItems.AGED_WHEAT_BEER.get())) {
            final FoodProperties food = DrinkFood.of(new ItemStack(beer)).orElseThrow();

            for (final int start : new int[] {0, 10}) {
                final TestPlayer player = player(helper, players++);
                // Starting saturation is set to zero so the final saturation comes only from the
                // beer.
                player.getFoodData().setFoodLevel(start);
                player.getFoodData().setSaturation(0f);

                player.consume(new ItemStack(beer));
                // Ticks effects in a plain loop within the same game tick until the saturation
                // effect ends. The cap of 40 stops the loop if the effect never expires.
                for (int tick = 0; tick < 40 && player.hasEffect(MobEffects.SATURATION); tick++) {
                    player.tickEffectsOnce();
                }

                // Food level is capped at 20, and saturation is capped at the food level reached.
                // With the pinned figures, young beer (5, 10) from 0 gives food 5 and saturation
                // min(10, 5) = 5, and from 10 gives 15 and 10. Aged beer (8, 16) from 0 gives 8
                // and 8, and from 10 gives 18 and 16.
                final int fed = Math.min(start + food.nutrition(), 20);
                helper.assertValueEqual(player.getFoodData().getFoodLevel(), fed, id(beer) + " food from " + start);
                assertClose(helper, player.getFoodData().getSaturationLevel(),
                        Math.min(food.saturation(), (float) fed), id(beer) + " saturation from " + start);
            }
        }

        helper.succeed();
    }

    // Drinking in Tough As Nails restores the thirst and hydration of the item's row.

    private static void toughAsNailsQuenches(final GameTestHelper helper) {
        // Without the mod the test passes at once; the return keeps the probe calls below from
        // running.
        if (!loaded("toughasnails")) {
            helper.succeed();
            return;
        }

        helper.assertTrue(PROBES.get().toughAsNailsThirstOn(), "Tough As Nails' thirst is on (its default)");

        int players = 0;
        // Each from zero thirst and hydration.
        for (final Item item : List.<Item>of(BaseItems.GRAPE_JUICE.get(), DrinkItems.AGED_RED_WINE.get(),
                DrinkItems.BARLEY_ALE.get(), FDCompat.WINE_BRAISED_BEEF.get())) {
            final Quench quench = Quench.of(item).orElseThrow();
            final TestPlayer player = player(helper, players++);
            // Thirst and hydration start at zero, so the values afterwards are exactly what the
            // item restored.
            PROBES.get().toughAsNailsSetThirst(player, 0, 0f);

            player.consume(new ItemStack(item));

            // The probe returns thirst at index 0 and hydration at index 1.
            final float[] after = PROBES.get().toughAsNailsThirst(player);
            helper.assertValueEqual((int) after[0], quench.tanThirst, id(item) + " TAN thirst");
            // Expected hydration is thirst × hydration% × 2, capped at the thirst value. For
            // example, thirst 6 with hydration 30 gives 6 × 30 / 100 × 2 = 3.6, while hydration 60
            // gives 7.2, capped to 6. The product is an int before dividing by 100f.
            assertClose(helper, after[1], Math.min(quench.tanThirst * quench.tanHydration / 100f * 2f, quench.tanThirst),
                    id(item) + " TAN hydration");
        }

        helper.succeed();
    }

    // Homeostatic reads the values we ship.

    private static void homeostaticReadsOurs(final GameTestHelper helper) {
        if (!loaded("homeostatic")) {
            helper.succeed();
            return;
        }
        for (final Item item : Quench.items()) {
            final Quench quench = Quench.of(item).orElseThrow();
            // The probe returns null when Homeostatic does not treat the stack as drinkable;
            // otherwise index 0 is the amount, 1 the saturation and 2 the sickness chance.
            final float[] values = PROBES.get().homeostaticValues(new ItemStack(item));

            // assertTrue throws on null, so the array is indexed only after it is known to exist.
            helper.assertTrue(values != null, id(item) + " is drinkable in Homeostatic");
            helper.assertValueEqual((int) values[0], quench.homeostaticAmount, id(item) + " Homeostatic amount");
            assertClose(helper, values[1], quench.homeostaticSaturation, id(item) + " Homeostatic saturation");
            assertClose(helper, values[2], 0f, id(item) + " Homeostatic sickness chance");
        }

        helper.succeed();
    }

    private static void thirstWasTakenReadsOurs(final GameTestHelper helper) {
        if (!loaded("thirstwastaken2")) {
            helper.succeed();
            return;
        }
        for (final Item item : Quench.items()) {
            final Quench quench = Quench.of(item).orElseThrow();
            // Index 0 is thirst and index 1 is quenched; rows that are not TWT drinks are checked
            // through a separate probe instead.
            final int[] values = PROBES.get().thirstWasTakenValues(new ItemStack(item));

            if (quench.twtDrink()) {
                // The length check comes first, so a short array fails with a message instead of
                // an index exception.
                helper.assertTrue(values.length >= 2, id(item) + " has TWT values");
                helper.assertValueEqual(values[0], quench.twtThirst, id(item) + " TWT thirst");
                helper.assertValueEqual(values[1], quench.twtQuenched, id(item) + " TWT quenched");
            } else {
                helper.assertTrue(!PROBES.get().thirstWasTakenRestoresThirst(new ItemStack(item)),
                        id(item) + " restores no thirst in TWT");
            }
        }

        helper.succeed();
    }

    // Nutritional Balance puts each of our items in the groups of its nutrients.

    private static void nutritionalBalanceReadsOurs(final GameTestHelper helper) {
        if (!loaded("nutritionalbalance")) {
            helper.succeed();
            return;
        }
        for (final Item item : ourItems()) {
            // Nutritional Balance reports groups by name, so the expected nutrients are turned
            // into the same name strings for the set comparison.
            final Set<String> expected = Nutrient.of(item).stream().map(nutrient -> nutrient.name)
                    .collect(Collectors.toSet());
            // Items with no group are skipped rather than required to have none in Nutritional
            // Balance.
            if (expected.isEmpty()) continue;
            helper.assertValueEqual(PROBES.get().nutritionalBalanceGroups(item, helper.getLevel()), expected,
                    id(item) + " in Nutritional Balance");
        }
        helper.succeed();
    }

    // Spice of Life counts our meals for variety, and not our drinks.

    private static void spiceOfLifeCountsMeals(final GameTestHelper helper) {
        if (!loaded("solonion")) {
            helper.succeed();
            return;
        }
        // One player serves every query; the probe only measures variety and no item is eaten.
        final Player player = player(helper, 0);

        for (final Item meal : List.<MealItem>of(FDCompat.WINE_BRAISED_BEEF.get(), FDCompat.BEER_BATTERED_FISH.get())) {
            // Any positive value counts, while the wine below must give exactly 0.0.
            helper.assertTrue(PROBES.get().spiceOfLifeDiversity(player, new ItemStack(meal)) > 0.0,
                    id(meal) + " counts for variety");
        }

        // A wine is no meal and adds no variety.
        helper.assertValueEqual(PROBES.get().spiceOfLifeDiversity(player, new ItemStack(DrinkItems.RED_WINE.get())), 0.0,
                "a wine adds no variety");

        helper.succeed();
    }
}
