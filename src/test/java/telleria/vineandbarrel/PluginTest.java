/*
 * Checks the mod's integrations against the host object each library exposes at runtime: JEI's
 * PluginHost, Jade's WailaHost, Mod Menu's ModMenuHost and AppleSkin's FoodHelper. It also checks
 * that the thirst and nutrition data files the mod ships match what CompatData computes. Each test
 * first reaches ModRun, which brings up the shared server, before it asks a host what the mod
 * registered. The Jade tooltip test builds real blocks at a fresh area() corner and reads their
 * lines through jade(). The data test reads shipped resources through shipped().
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.compat.CompatData;
import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.compat.jade.BarrelProvider;
import telleria.vineandbarrel.compat.jade.KettleDataProvider;
import telleria.vineandbarrel.compat.jade.KettleProvider;
import telleria.vineandbarrel.compat.jade.PlacedDrinksProvider;
import telleria.vineandbarrel.compat.jei.VBJeiPlugin;
import telleria.vineandbarrel.compat.nutrition.Nutrient;
import telleria.vineandbarrel.compat.thirst.Quench;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.fabric.client.VBConfigScreen;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettleMenu;
import telleria.vineandbarrel.kettle.BrewKettlePartBlock;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.kettle.client.BrewKettleScreen;
import telleria.vineandbarrel.registry.VBCreativeTabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import com.terraformersmc.modmenu.ModMenuHost;
import mezz.jei.library.load.PluginHost;
import snownee.jade.impl.WailaHost;
import squeek.appleskin.helpers.FoodHelper;

import org.junit.jupiter.api.Test;

/** The plugins for JEI, Jade, AppleSkin and Mod Menu, and Farmer's Delight content without it. */
class PluginTest {

    @Test
    void jeiGetsCategoriesRecipesCatalystsAndHandlers() {
        // Brings up the shared run before PluginHost.current() is asked for anything.
        ModRun.server();
        PluginHost jei = PluginHost.current();
        assertTrue(jei.category(VBJeiPlugin.BREWING).isPresent() && jei.category(VBJeiPlugin.AGING).isPresent());
        // Compares counts, not contents: JEI must list one aging entry for each recipe that
        // AgingRecipes finds in the level, dropping none and doubling none.
        assertEquals(AgingRecipes.all(ModRun.level()).size(), jei.recipes(VBJeiPlugin.AGING).size(), "aging recipes");
        assertFalse(jei.recipes(VBJeiPlugin.BREWING).isEmpty(), "brewing recipes");
        // List equality makes the catalysts exact: the kettle item alone for brewing and the
        // barrel item alone for aging.
        assertEquals(List.of(KettleRegistry.kettleItem()), jei.catalysts(VBJeiPlugin.BREWING));
        assertEquals(List.of(BarrelRegistry.AGING_BARREL_ITEM.get()), jei.catalysts(VBJeiPlugin.AGING));
        assertTrue(jei.clickAreas().stream().anyMatch(a -> a.screenClass() == BrewKettleScreen.class));
        // The handler must name both the menu class and the registered menu type, so a handler
        // with the right class but another type still fails.
        assertTrue(jei.transferHandlers().stream().anyMatch(h -> h.menuClass() == BrewKettleMenu.class
                && h.menuType() == KettleRegistry.BREW_KETTLE_MENU.get()));
        // Exactly five info pages are expected, so adding or removing a page means changing this
        // number.
        assertEquals(5, jei.ingredientInfo().size(), "info pages");
    }

    @Test
    void jadeGetsTheTooltipProviders() {
        ModRun.server();
        WailaHost jade = WailaHost.current();
        assertEquals(List.of(KettleProvider.INSTANCE), jade.blockComponentProviders().get(BrewKettleBlock.class));
        // The part block maps to the same provider as the kettle, so looking at the part shows the
        // kettle's tooltip too.
        assertEquals(List.of(KettleProvider.INSTANCE), jade.blockComponentProviders().get(BrewKettlePartBlock.class));
        assertEquals(List.of(BarrelProvider.INSTANCE), jade.blockComponentProviders().get(AgingBarrelBlock.class));
        assertEquals(List.of(PlacedDrinksProvider.INSTANCE), jade.blockComponentProviders().get(PlacedDrinksBlock.class));
        // Data providers are looked up by block entity; this one is built at BlockPos.ZERO from
        // the kettle's default state and is never placed in a level.
        assertEquals(List.of(KettleDataProvider.INSTANCE), jade.dataProviders(
                new BrewKettleBlockEntity(BlockPos.ZERO, KettleRegistry.kettle().defaultBlockState())));
        // Exactly one ray-trace callback is expected; the message ties it to hiding the tooltip
        // during a blackout.
        assertEquals(1, jade.rayTraceCallbacks().size(), "hidden while blacked out");
    }

    @Test
    void jadeShowsTheBrewingKettleTheBarrelsDrinkAndThePlacedDrink() {
        BlockPos at = ModRun.area();
        // A lit kettle with one batch loaded must read 50% after 100 ticks, so a change to brew
        // timing or to how the percentage is rounded fails here.
        KettleTest.loadBatch(KettleTest.kettleOn(at, KettleTest.lit()), 1);
        ModRun.tick(100);
        assertEquals(List.of("Brew Kettle", "Brewing: 50%"), jade(at));

        // Three blocks east keeps the barrel clear of the kettle and of its tooltip.
        BlockPos barrelAt = at.east(3);
        ModRun.level().setBlock(barrelAt, BarrelRegistry.AGING_BARREL.get().defaultBlockState(), 3);
        AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) ModRun.level().getBlockEntity(barrelAt);
        barrel.pour(new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()), null);
        // Setting the age directly skips the wait; at 96100 ticks the tooltip names the aged wine,
        // counts the bucket as four servings and adds the fully-aged line.
        barrel.setAge(96100L);
        assertEquals(List.of("Aging Barrel", "Aged Red Wine: 4 servings", "fully aged"), jade(barrelAt));

        BlockPos table = at.west(3);
        ModRun.level().setBlock(table, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // The player stands beside the planks and sneaks, so that in Minecraft the held wine's use
        // comes before the block's own.
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, table.north());
        player.setShiftKeyDown(true);
        KettleTest.use(player, table, new ItemStack(DrinkItems.RED_WINE.get()));
        // Queried one block up, because the placed drink occupies the space on top of the planks.
        assertEquals(List.of("Red Wine"), jade(table.above()), "the drink in place of the block's name");
    }

    /** The lines Jade shows looking down at the block. */
    private static List<String> jade(BlockPos pos) {
        // Aims at the block's centre from above; the final false marks the hit as not inside the
        // block.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Reduces each tooltip component to its plain text, so tests compare strings and ignore
        // styling.
        return WailaHost.current().tooltip(ModRun.level(), hit).stream().map(Component::getString).toList();
    }

    @Test
    void shippedThirstAndNutritionDataSayWhatCompatDataComputes() {
        ModRun.server();
        // Compares parsed JSON trees, so whitespace and key order in the shipped file do not
        // matter.
        assertEquals(CompatData.thirstWasTakenJson(), shipped(CompatData.TWT_FILE), "Thirst Was Taken");
        // The expected Tough As Nails tags, each tag key mapped to the set of items that belong
        // under it.
        Map<TagKey<Item>, Set<Item>> tan = new HashMap<>();
        for (Item item : Quench.items()) {
            // Every item that Quench.items() lists must have its Quench, or the test fails here.
            Quench quench = Quench.of(item).orElseThrow();
            // Through text, as Homeostatic reads it, so a float saturation compares as written.
            assertEquals(JsonParser.parseString(CompatData.homeostaticJson(item, quench).toString()),
                    shipped(CompatData.homeostaticFile(item)), "Homeostatic " + item);
            // Only drinks marked for Tough As Nails enter the expected tags. Each one is filed
            // under one thirst tag and one hydration tag, both chosen from its own values.
            if (quench.tanDrink()) {
                tan.computeIfAbsent(CompatData.tanThirstTag(quench.tanThirst), k -> new HashSet<>()).add(item);
                tan.computeIfAbsent(CompatData.tanHydrationTag(quench.tanHydration), k -> new HashSet<>()).add(item);
            }
        }
        // Counting the mod's files in the Homeostatic folder against the number of items catches a
        // leftover file for an item that no longer quenches.
        assertEquals(Quench.items().size(), ModRun.server().getResourceManager().listResources(
                CompatData.HOMEOSTATIC_FOLDER, id -> id.getNamespace().equals("vineandbarrel")).size(), "no other files");
        // Maps every item tag in the registry to the set of items it holds.
        Map<TagKey<Item>, Set<Item>> tagged = BuiltInRegistries.ITEM.getTags().collect(Collectors.toMap(
                tag -> tag.key(), tag -> tag.contents().stream().map(h -> h.value()).collect(Collectors.toSet())));
        for (Nutrient nutrient : Nutrient.values()) {
            // A Nutrient whose tag is missing gets null here and fails, and a tag with extra or
            // missing items fails as well.
            assertEquals(Set.copyOf(nutrient.items()), tagged.get(nutrient.tag), nutrient.name);
        }
        // Keeping only the Tough As Nails namespace makes the next check exact both ways: no
        // expected tag may be missing and no extra tag may exist in that namespace.
        tagged.keySet().removeIf(tag -> !tag.location().getNamespace().equals(CompatData.TAN));
        assertEquals(tan, tagged, "Tough As Nails");
    }

    private static JsonElement shipped(Identifier file) {
        // A missing resource throws from orElseThrow before anything is read; try-with-resources
        // closes the reader in every case.
        try (Reader reader = ModRun.server().getResourceManager().getResource(file).orElseThrow().openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            // Turns a read failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    void modMenuOpensTheConfigScreen() {
        ModRun.server();
        // Passes a null parent screen; only the class of the returned screen is checked.
        assertInstanceOf(VBConfigScreen.class, ModMenuHost.current().openConfig("vineandbarrel", null));
    }

    @Test
    void appleSkinShowsTheSaturationOfWheatBeer() {
        ModRun.server();
        FoodProperties beer = FoodHelper.getModifiedFoodValues(new ItemStack(DrinkItems.WHEAT_BEER.get()), null);
        // Saturation I for 5 ticks: one point a tick, and a saturation modifier of 1.
        assertEquals(5, beer.nutrition());
        // Minecraft computes saturation as nutrition × modifier × 2, here 5 × 1 × 2 = 10; it is
        // compared within 1e-6 because it is a float.
        assertEquals(10f, beer.saturation(), 1e-6);
        ItemStack wine = new ItemStack(DrinkItems.RED_WINE.get());
        // Red wine must come back with exactly its own FOOD component, so the change for wheat
        // beer does not spread to every drink.
        assertEquals(wine.get(net.minecraft.core.component.DataComponents.FOOD), FoodHelper.getModifiedFoodValues(wine, null),
                "other drinks keep their own values");
    }

    @Test
    void farmersDelightContentIsHiddenWithoutIt() {
        ModRun.server();
        // The rest of this test depends on Farmer's Delight being absent from this run.
        assertFalse(FDCompat.isLoaded());
        // Copied into a set so that the membership checks below ignore order and duplicates.
        Set<Object> hidden = Set.copyOf(VBCreativeTabs.hidden());
        assertTrue(hidden.contains(DrinkItems.MELON_WINE.get()) && hidden.contains(FDCompat.BEER_BREAD.get()));
        // No hidden item may appear in the tab order either.
        assertTrue(VBCreativeTabs.tabOrder().stream().noneMatch(hidden::contains), "not in the tab");
        List<Object> removed = PluginHost.current().runtime().removedIngredients();
        // JEI's removed ingredients are item stacks; mapped to their items, they must match the
        // hidden set exactly, no more and no fewer.
        assertEquals(hidden, Set.copyOf(removed.stream().map(s -> ((ItemStack) s).getItem()).toList()), "hidden in JEI");
        // Scans the path of every loaded recipe. Anything under cooking/, the melon wine aging
        // recipe or the beer bread recipe means Farmer's Delight recipes loaded anyway.
        assertTrue(ModRun.server().getRecipeManager().recipes.values().stream()
                .map(h -> h.id().identifier().getPath())
                .noneMatch(p -> p.startsWith("cooking/") || p.equals("aging/melon_wine") || p.equals("beer_bread")),
                "no Farmer's Delight recipes");
    }
}
