/*
 * Checks what the mod registers around its content once the shared run has started: fire odds
 * through VBFlammability, compost and fuel values read back as item-stack components, and the
 * contents of the mod's creative tab. Game tests and the docs export are registered by hand.
 * register() queues the entries, and FabricGameTestRegistration.beforeFreeze then fills fresh
 * MappedRegistry instances with them. The docs export test then binds the registered function,
 * runs it with a system property naming a temporary folder, and reads the written file back.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.block.VBFlammability;
import telleria.vineandbarrel.compat.CompatData;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.fabric.FabricGameTestRegistration;
import telleria.vineandbarrel.gametest.VBDocsExport;
import telleria.vineandbarrel.gametest.VBGameTests;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBItems;

import net.fabricmc.fabric.api.registry.VillagerInteractionRegistries;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod registers beside its content: fire, compost and fuel values, the tab, game tests and the docs export. */
class RegistrationTest {

    @Test
    void flammabilityCompostAndFuelValuesAreRegistered() {
        ModRun.server();
        // Each block maps to its expected ignite and burn odds; the trellis, for instance, must
        // report 5 to catch fire and 20 to burn away. Map.of would throw if a block were listed
        // twice.
        Map.of(VBBlocks.GRAPE_BUSH.get(), List.of(60, 100), VBBlocks.HOP_VINE_ON_SUPPORT.get(), List.of(60, 100),
                VBBlocks.WILD_BARLEY.get(), List.of(60, 100), VBBlocks.TRELLIS.get(), List.of(5, 20),
                VBBlocks.BARLEY_BALE.get(), List.of(60, 20)).forEach((Block block, List<Integer> odds) -> assertEquals(odds,
                List.of(VBFlammability.igniteOdds(block.defaultBlockState()), VBFlammability.burnOdds(block.defaultBlockState())),
                block.toString()));

        // Compared against the game's named providers rather than raw chances, so each expectation
        // follows whatever tier constant it names.
        assertEquals(ContextIntProviders.COMPOSTABLE_LOW, compost(VBItems.RED_GRAPES.get()));
        assertEquals(ContextIntProviders.COMPOSTABLE_MEDIUM, compost(VBItems.WILD_HOPS.get()));
        assertEquals(ContextIntProviders.COMPOSTABLE_MEDIUM_HIGH, compost(VBItems.BARLEY_BALE.get()));
        assertNull(compost(VBItems.GRAPE_CRATE.get()), "crates are not compostable");
        // The villager composting list is a separate registration from the item component, so it
        // is checked on its own.
        assertTrue(VillagerInteractionRegistries.compostables().contains(VBItems.BARLEY_SEEDS.get()), "villagers compost seeds");

        // Both wooden items must burn as long as a wood block.
        CookingFuel wood = new CookingFuel(ContextIntProviders.COOKING_TIME_WOOD_BLOCKS);
        assertEquals(wood, new ItemStack(VBItems.TRELLIS.get()).get(DataComponents.COOKING_FUEL), "trellis");
        assertEquals(wood, new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get()).get(DataComponents.COOKING_FUEL), "barrel");
        assertNull(new ItemStack(VBItems.GRAPE_CRATE.get()).get(DataComponents.COOKING_FUEL), "crates are no fuel");
    }

    /**
     * ItemStack.get returns null when the component is absent, and the crate checks rely on that.
     */
    private static Object compost(Item item) {
        return new ItemStack(item).get(DataComponents.COMPOSTABLE);
    }

    @Test
    void creativeTabHoldsEveryItemOnceButFarmersDelightOnes() {
        ModRun.server();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(VineAndBarrel.id("vineandbarrel"));
        // The tab's display items are filled only by buildContents, so the tab is built first with
        // default display parameters.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // A set smaller than the list means some item is shown twice.
        assertEquals(new HashSet<>(shown).size(), shown.size(), "each item once");
        assertEquals(KettleRegistry.kettleItem(), shown.getFirst(), "the kettle leads");
        // Every item registered under the mod's namespace, for comparison with what the tab shows.
        List<Item> ours = BuiltInRegistries.ITEM.stream()
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(VineAndBarrel.MODID)).toList();
        List<Item> missing = ours.stream().filter(item -> !shown.contains(item)).toList();
        // Exactly ten of the mod's items stay out of the tab without Farmer's Delight, melon wine
        // among them; the list is printed on failure.
        assertTrue(missing.contains(DrinkItems.MELON_WINE.get()) && missing.size() == 10, "hidden without Farmer's Delight: " + missing);
        // The reverse direction: the tab shows nothing from another namespace.
        assertTrue(ours.containsAll(shown), "only our items");
    }

    @Test
    void gameTestsRegisterOnlyInADevelopmentRun() {
        // This run is no development run, so the mod's start queued no tests for the launcher's registries.
        MinecraftServer server = ModRun.server();
        // Both conditions are needed: the platform reports a non-development run, and the server's
        // test registry holds none of the mod's instances.
        assertFalse(Services.PLATFORM.isDevelopment());
        assertFalse(server.registryAccess().lookupOrThrow(Registries.TEST_INSTANCE).keySet().stream()
                .anyMatch(id -> id.getNamespace().equals(VineAndBarrel.MODID)), "no tests outside development");

        // What init queues in a development run reaches the test registries the way the launcher hands them over.
        VBGameTests.register();
        // Fresh, empty registries, so whatever the two beforeFreeze calls put in them comes from
        // the registrations queued just above.
        var environments = new MappedRegistry<>(Registries.TEST_ENVIRONMENT);
        var instances = new MappedRegistry<>(Registries.TEST_INSTANCE);
        FabricGameTestRegistration.beforeFreeze(environments);
        FabricGameTestRegistration.beforeFreeze(instances);
        assertTrue(environments.containsKey(VineAndBarrel.id("default")), "environment");
        assertTrue(instances.containsKey(VineAndBarrel.id("crops_grape_bush_harvest")), "a crop test");
        assertTrue(instances.containsKey(VineAndBarrel.id("skeleton_mod_loaded")), "a harness test");
    }

    @Test
    @SuppressWarnings("unchecked")
    void docsExportWritesTheCompatFiles(@TempDir Path folder) throws Exception {
        ModRun.server();
        // Queues the docs export the same way; the environment registry is handed over too, though
        // only the instance is looked up.
        VBDocsExport.register();
        var instances = new MappedRegistry<>(Registries.TEST_INSTANCE);
        FabricGameTestRegistration.beforeFreeze(new MappedRegistry<>(Registries.TEST_ENVIRONMENT));
        FabricGameTestRegistration.beforeFreeze(instances);
        // Cast to the function-backed kind so that its function key can be read and a function
        // bound to it.
        FunctionGameTestInstance test = (FunctionGameTestInstance) instances.getValue(VineAndBarrel.id("docs_export"));
        // The function the export registers, as a development run would resolve the test's key.
        Field functions = VBDocsExport.class.getDeclaredField("FUNCTIONS");
        functions.setAccessible(true);
        ResourceKey<Consumer<GameTestHelper>> key = test.function();
        // The entry registered under the test's key is applied to that key to produce the
        // consumer, and bind attaches it to the test.
        test.bind(((DeferredRegister<Consumer<GameTestHelper>>) functions.get(null)).getEntries().get(key).apply(key));

        // The export reads its output folder from this property. It is cleared in finally, so
        // later tests in the same JVM never see it, even if the run throws.
        System.setProperty("vineandbarrel.docsExport", folder.toString());
        try {
            // Runs at a fresh area() corner of the shared level.
            test.run(new GameTestHelper(ModRun.level(), ModRun.area()));
        } finally {
            System.clearProperty("vineandbarrel.docsExport");
        }
        // The file is written under the temporary folder at TWT_FILE's path.
        Path file = folder.resolve(CompatData.TWT_FILE.getPath());
        assertTrue(Files.isRegularFile(file), "wrote " + file);
        // Compared as parsed JSON, so formatting in the written file does not matter.
        assertEquals(CompatData.thirstWasTakenJson(), JsonParser.parseString(Files.readString(file)));
    }
}
