package telleria.vineandbarrel.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.advancement.VBAdvancementGenerator;
import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBCreativeTabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

/**
 * The game tests. Each test is one method: a name, one line naming what it checks,
 * and the check. Each is registered as its own test function with its own structure.
 * <p>
 * The tests of the other areas register themselves through their own
 * {@code registerAll}, called from here.
 */
public final class VBGameTests {
    /**
     * SMALL is what the short test() overload uses; LARGE is for tests that pass it explicitly.
     */
    static final Identifier SMALL = VineAndBarrel.id("gametest/empty_5x5");
    static final Identifier LARGE = VineAndBarrel.id("gametest/empty_32x6x32");

    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");
    // The tests in the order they were registered, turned into test instances once the
    // platform asks for them.
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // These run when the class is first touched, which any call to register() causes. So every
        // test is queued before FUNCTIONS.register() runs.
        test("skeleton_mod_loaded", VBGameTests::modLoaded);
        test("skeleton_world_edit", VBGameTests::worldEdit);
        test("polish_lang_covers_everything", VBGameTests::langCoversEverything);
        test("polish_lang_translations_match_english", VBGameTests::langTranslationsMatchEnglish);
        test("polish_creative_tab_has_every_item_once", VBGameTests::creativeTabHasEveryItemOnce);
        VBCropTests.registerAll();
        VBTrellisTests.registerAll();
        WatchGameTests.registerAll();
        VBSupportTests.registerAll();
        KeeperGameTests.registerAll();
    }

    /**
     * One queued test: the key of its function and how the platform should run it.
     */
    private record Entry(ResourceKey<Consumer<GameTestHelper>> function, Identifier structure, int maxTicks,
                         boolean skyAccess) {}

    private VBGameTests() {}

    static void test(String name, Consumer<GameTestHelper> function) {
        // Defaults are the 5x5 structure, 200 ticks and no sky access.
        test(name, SMALL, 200, function);
    }

    static void test(String name, Identifier structure, int maxTicks, Consumer<GameTestHelper> function) {
        test(name, structure, maxTicks, false, function);
    }

    /** {@code skyAccess} for the tests that need the open sky above them. */
    static void test(String name, Identifier structure, int maxTicks, boolean skyAccess,
                     Consumer<GameTestHelper> function) {
        // The same name goes into both lists; the key built below must name the function
        // registered here, or the test instance points at no function.
        FUNCTIONS.register(name, () -> function);
        TESTS.add(new Entry(ResourceKey.create(Registries.TEST_FUNCTION,
                VineAndBarrel.id(name)), structure, maxTicks, skyAccess));
    }

    /** Registers the test functions and hooks the tests into the platform's game test
     * registration. */
    public static void register() {
        // Runs after the static block has filled FUNCTIONS, so all queued test functions are
        // registered here.
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(VBGameTests::registerTests);
    }

    private static void registerTests(GameTestRegistrar event) {
        // One shared default environment for every test.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(VineAndBarrel.id("default"));
        for (Entry test : TESTS) {
            // Each test is registered under its function's own identifier, so a test and its
            // function share one name.
            event.registerTest(test.function().identifier(), new FunctionGameTestInstance(
                    test.function(),
                    // no setup time
                    new TestData(environment, Level.OVERWORLD, test.structure(), test.maxTicks(), 0,
                            true, Rotation.NONE, false,
                            1, 1, test.skyAccess(), 0)));
        }
    }

    // === The harness ===

    /** Proves the mod is loaded. */
    private static void modLoaded(GameTestHelper helper) {
        helper.assertTrue(Services.PLATFORM.isModLoaded("vineandbarrel"),
                "Vine & Barrel is not loaded");
        helper.succeed();
    }

    /** Shows that we can put a block in the test structure at will. */
    private static void worldEdit(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, Blocks.BARREL);
        helper.assertBlockPresent(Blocks.BARREL, pos);
        helper.setBlock(pos, Blocks.AIR);
        helper.assertBlockPresent(Blocks.AIR, pos);
        helper.succeed();
    }

    // === Translations ===
    //
    // Read from the jar, not the registry: registering an item does not give it a name.

    /** Every block, item, effect, advancement and the tab has an English name. */
    private static void langCoversEverything(GameTestHelper helper) {
        JsonObject lang;
        try (InputStream in = VineAndBarrel.class.getResourceAsStream("/assets/vineandbarrel/lang/en_us.json")) {
            // assertTrue throws when false, so the parse below never sees a null stream.
            helper.assertTrue(in != null, "en_us.json is in the jar");
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // A read or close failure fails the test instead of being swallowed.
            throw new UncheckedIOException(e);
        }
        List<String> missing = new ArrayList<>();
        // Only our own namespace is checked; vanilla and other mods' names are not our concern.
        BuiltInRegistries.BLOCK.listElements().filter(h -> h.key().identifier().getNamespace().equals("vineandbarrel"))
                .forEach(h -> need(lang, h.value().getDescriptionId(), missing));
        BuiltInRegistries.ITEM.listElements().filter(h -> h.key().identifier().getNamespace().equals("vineandbarrel"))
                .forEach(h -> need(lang, h.value().getDescriptionId(), missing));
        BuiltInRegistries.MOB_EFFECT.listElements().filter(h -> h.key().identifier().getNamespace().equals("vineandbarrel"))
                .forEach(h -> need(lang, h.value().getDescriptionId(), missing));
        // The advancement screen shows the keys instead when these are not there.
        for (String name : VBAdvancementGenerator.ALL) {
            need(lang, "advancements.vineandbarrel." + name + ".title", missing);
            need(lang, "advancements.vineandbarrel." + name + ".description", missing);
        }
        // The tab's title.
        need(lang, "itemGroup.vineandbarrel", missing);
        helper.assertTrue(missing.isEmpty(), "missing English names: " + missing);
        helper.succeed();
    }

    /** Every English line is in each translation, with as many placeholders. */
    private static final List<String> TRANSLATIONS =
            List.of("de_de", "es_es", "fr_fr", "it_it", "ja_jp", "ko_kr", "pl_pl",
                    "pt_br", "ru_ru", "tr_tr", "uk_ua", "zh_cn");

    private static void langTranslationsMatchEnglish(GameTestHelper helper) {
        JsonObject english = lang(helper, "en_us");
        List<String> problems = new ArrayList<>();
        for (String code : TRANSLATIONS) {
            JsonObject lang = lang(helper, code);
            // Only English keys are walked, so extra keys in a translation are never reported.
            for (String key : english.keySet()) {
                if (!lang.has(key)) {
                    problems.add(code + ": " + key + " is missing");
                } else if (placeholders(lang.get(key).getAsString())
                        != placeholders(english.get(key).getAsString())) {
                    // A different number of placeholders than English.
                    problems.add(code + ": " + key + " has " + placeholders(lang.get(key).getAsString())
                            + " placeholders, English has " + placeholders(english.get(key).getAsString()));
                }
            }
        }
        // The count is of all problems, but at most 12 are listed, e.g. 30 problems print "30
        // lines differ" with the first 12.
        helper.assertTrue(problems.isEmpty(), problems.size() + " lines differ from English: "
                + problems.subList(0, Math.min(problems.size(), 12)));
        helper.succeed();
    }

    private static JsonObject lang(GameTestHelper helper, String code) {
        try (InputStream in = VineAndBarrel.class.getResourceAsStream("/assets/vineandbarrel/lang/" + code + ".json")) {
            helper.assertTrue(in != null, code + ".json is in the jar");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** How many {@code %s} and {@code %d} a line has - bare or positional. */
    private static int placeholders(String line) {
        int count = 0;
        // Matches bare and positional forms, e.g. "%s took %2$d" counts 2. Only the count is
        // compared, not the order or the letter.
        Matcher matcher = Pattern.compile("%(\\d+\\$)?[sd]").matcher(line);
        while (matcher.find()) count++;
        return count;
    }

    private static void need(JsonObject lang, String key, List<String> missing) {
        if (!lang.has(key)) missing.add(key);
    }

    // === Creative tab ===

    /** Every item of ours is in the tab once, or hidden from it. */
    private static void creativeTabHasEveryItemOnce(GameTestHelper helper) {
        List<Item> tab = VBCreativeTabs.tabOrder();
        // A set drops repeats, so its size equals the list's only when nothing is listed twice,
        // e.g. five entries with one repeat give a set of 4.
        helper.assertValueEqual(new HashSet<>(tab).size(), tab.size(), "items listed twice in the tab");
        List<Item> hidden = VBCreativeTabs.hidden();
        // With FD loaded nothing is hidden; without it exactly 10 items are.
        helper.assertValueEqual(hidden.size(), FDCompat.isLoaded() ? 0 : 10, "items hidden from the tab");
        // Without FD the FD meals, the feast and the beer bread are hidden.
        if (!FDCompat.isLoaded()) {
            helper.assertTrue(hidden.containsAll(FDCompat.items()),
                    "every FD meal, the feast and beer bread are hidden: " + hidden);
        }
        // Together with the check below, every item of ours is in exactly one of the tab or the
        // hidden list.
        helper.assertTrue(hidden.stream().noneMatch(tab::contains), "hidden items in the tab: " + hidden);
        List<Item> ours = BuiltInRegistries.ITEM.stream()
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("vineandbarrel")).toList();
        // An item counts as placed if it is either in the tab or hidden.
        List<Item> notInTab = ours.stream().filter(item -> !tab.contains(item) && !hidden.contains(item)).toList();
        helper.assertTrue(notInTab.isEmpty(), "items missing from the tab: " + notInTab);
        // The workstations lead the tab, like FD's.
        helper.assertValueEqual(tab.getFirst(), KettleRegistry.kettleItem(),
                "the tab starts with the workstations, like FD's");
        helper.succeed();
    }

}
