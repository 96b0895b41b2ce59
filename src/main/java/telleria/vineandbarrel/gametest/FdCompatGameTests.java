/*
 * Registers and runs game tests that check the mod's Farmer's Delight integration, in runs with
 * and without that mod loaded. The static initializer queues each test's name, timeout and
 * function. register() then registers the functions and passes registerTests to the platform,
 * which creates one shared environment and one test instance per queued key, all in the same
 * structure. Each test places blocks relative to the helper and exercises items, recipes, tags,
 * loot or block clicks. It then succeeds at once or polls with succeedWhen until its timeout.
 * Tests that need FD content first assert that the content exists exactly when FD loads, and
 * return early with success when it does not.
 */
package telleria.vineandbarrel.gametest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.block.TrellisBlock;
import telleria.vineandbarrel.block.VineClimbing;
import telleria.vineandbarrel.compat.Conventions;
import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.compat.farmersdelight.FeastBlock;
import telleria.vineandbarrel.compat.farmersdelight.MealItem;
import telleria.vineandbarrel.drink.DrinkItem;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.kettle.KettleTags;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.SlotAccess;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tag.VBTags;
import telleria.vineandbarrel.tipsy.Tipsy;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for the Farmer's Delight compatibility. They must pass both with
 * and without FD; they branch on {@link FDCompat#isLoaded()} where FD's
 * presence changes what should hold.
 */
public final class FdCompatGameTests {

	/**
	 * Structure template shared by every test; every BlockPos in the tests is relative to it and
	 * is turned into a world position through the helper's absolutePos or absoluteVec.
	 */
	private static final Identifier SMALL = VineAndBarrel.id("gametest/empty_5x5");

	/**
	 * Holds the test functions in the test-function registry; test() adds entries during static
	 * initialization, and register() must flush it before the platform builds test instances that
	 * refer to these keys.
	 */
	private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");
	/**
	 * Keys in the order test() was called, so the registered tests follow the static block's
	 * order; filled only from the static initializer, before register() can run.
	 */
	private static final List<ResourceKey<Consumer<GameTestHelper>>> TESTS = new ArrayList<>();
	/**
	 * Timeout in ticks per key, read back in registerTests; test() always writes a key here and
	 * into TESTS together, so every key in TESTS has a timeout.
	 */
	private static final Map<ResourceKey<Consumer<GameTestHelper>>, Integer> TIMEOUTS = new HashMap<>();

	/**
	 * Not instantiable; everything here is static test code reached through register().
	 */
	private FdCompatGameTests() {}

	// shared aging times
	private static final int FERMENT = 24000;
	/**
	 * Barrel ages in ticks: 24000 is one in-game day, and AGE adds three more days, so a barrel
	 * set to FERMENT + AGE = 96000 ticks counts as fully aged in fdDrinkInBarrel.
	 */
	private static final int AGE = 72000;

	static {
		// The second argument is the timeout in ticks: tests that wait on world ticks (kettle
		// brewing, cooking pot, pistons, comparators) get 100 to 700 ticks, while tests that
		// assert everything at once get 20 or 40.
		test("fd_run_has_the_right_mods", 20, FdCompatGameTests::rightMods);
		// Registered only when the platform supplies a function for this name, so the loader
		// decides whether this test exists at all.
		loaderTest("fd_optional_dependency", 20);
		// 400 ticks gives the kettle time to finish its brew before succeedWhen stops polling.
		test("fd_stove_heats_kettle", 400, FdCompatGameTests::stoveHeatsKettle);
		test("fd_vines_climb_real_rope", 100, FdCompatGameTests::vinesClimbRealRope);
		test("fd_piston_keeps_the_vines_rope", 100, FdCompatGameTests::pistonKeepsRope);
		test("fd_ropes_and_trellises_together", 100, FdCompatGameTests::ropesAndTrellises);
		test("fd_rich_soil_speeds_crops", 100, FdCompatGameTests::richSoilSpeedsCrops);
		// Apple cider case: FD's base item path, the young and aged drinks it should become, the
		// vessel that taps it and a second vessel the barrel must refuse.
		test("fd_apple_cider_becomes_hard_cider", 20, helper -> fdDrinkInBarrel(helper, "apple_cider",
			DrinkItems.HARD_CIDER.get(), DrinkItems.AGED_HARD_CIDER.get(),
			DrinkItems.MUG.get(), DrinkItems.WINE_GLASS.get()));
		// Melon juice uses the same two vessels as the cider case with their roles swapped, so
		// each drink is checked against the other's vessel.
		test("fd_melon_juice_becomes_melon_wine", 20, helper -> fdDrinkInBarrel(helper, "melon_juice",
			DrinkItems.MELON_WINE.get(), DrinkItems.AGED_MELON_WINE.get(),
			DrinkItems.WINE_GLASS.get(), DrinkItems.MUG.get()));
		test("fd_drinks_tag", 20, FdCompatGameTests::drinksTag);
		test("fd_cider_two_ways_one_drink", 20, FdCompatGameTests::ciderTwoWaysOneDrink);
		test("fd_wild_crops_tags", 20, FdCompatGameTests::wildCropsTags);
		test("fd_bale_signal_smoke", 20, FdCompatGameTests::baleSignalSmoke);
		test("fd_aged_drinks_give_no_comfort", 20, FdCompatGameTests::noComfort);
		test("fd_meals_eat_like_fd_meals", 20, FdCompatGameTests::mealsEatLikeFdMeals);
		// Each cookingPot call gives the ingredients in slot order, the meal expected out of the
		// bottom, the container inserted from the side (null for none) and the vessels expected to
		// drop next to the pot, one list entry per vessel.
		test("fd_cooking_pot_beer_battered_fish", 400, helper -> cookingPot(helper, "beer_battered_fish",
			List.of(new ItemStack(Items.COD), new ItemStack(DrinkItems.BARLEY_ALE.get()), new ItemStack(Items.WHEAT)),
			FDCompat.BEER_BATTERED_FISH.get(), Items.BOWL, List.of(DrinkItems.MUG.get())));
		test("fd_cooking_pot_wine_braised_beef", 400, helper -> cookingPot(helper, "wine_braised_beef",
			List.of(new ItemStack(Items.BEEF), new ItemStack(DrinkItems.AGED_RED_WINE.get()), fdStack("onion"),
				new ItemStack(Items.CARROT)),
			FDCompat.WINE_BRAISED_BEEF.get(), Items.BOWL, List.of(DrinkItems.WINE_GLASS.get())));
		test("fd_cooking_pot_cider_braised_pork", 400, helper -> cookingPot(helper, "cider_braised_pork",
			List.of(new ItemStack(Items.PORKCHOP), new ItemStack(DrinkItems.HARD_CIDER.get()),
				new ItemStack(Items.APPLE), fdStack("onion")),
			FDCompat.CIDER_BRAISED_PORK.get(), Items.BOWL, List.of(DrinkItems.MUG.get())));
		test("fd_cooking_pot_barley_mutton_broth", 400, helper -> cookingPot(helper, "barley_mutton_broth",
			List.of(new ItemStack(Items.MUTTON), new ItemStack(VBItems.BARLEY.get()), new ItemStack(Items.CARROT),
				fdStack("onion")),
			FDCompat.BARLEY_MUTTON_BROTH.get(), Items.BOWL, List.of()));
		// Two different vessels are expected back here; cookingPot counts each distinct vessel
		// once against how often it appears in this list.
		test("fd_cooking_pot_white_wine_risotto", 400, helper -> cookingPot(helper, "white_wine_risotto",
			List.of(fdStack("rice"), new ItemStack(DrinkItems.AGED_WHITE_WINE.get()), fdStack("onion"),
				fdStack("bone_broth")),
			FDCompat.WHITE_WINE_RISOTTO.get(), Items.BOWL, List.of(DrinkItems.WINE_GLASS.get(), Items.BOWL)));
		// Six ingredients fill slots 0 to 5, and the null container means nothing is inserted from
		// the side; the longer timeout gives this recipe more ticks to finish.
		test("fd_cooking_pot_coq_au_vin_block", 700, helper -> cookingPot(helper, "coq_au_vin_block",
			List.of(new ItemStack(Items.CHICKEN), new ItemStack(Items.CHICKEN),
				new ItemStack(DrinkItems.RED_WINE.get()), new ItemStack(Items.BROWN_MUSHROOM), fdStack("onion"),
				fdStack("bacon")),
			FDCompat.COQ_AU_VIN_BLOCK_ITEM.get(), null, List.of(DrinkItems.WINE_GLASS.get())));
		// The four feast tests share the feast(), hit() and click() helpers further down.
		test("fd_feast_serves_four_bowls", 40, FdCompatGameTests::feastServesFourBowls);
		test("fd_feast_drops", 40, FdCompatGameTests::feastDrops);
		test("fd_feast_real_clicks", 40, FdCompatGameTests::feastRealClicks);
		test("fd_feast_comparator", 40, FdCompatGameTests::feastComparator);
		test("fd_beer_bread", 20, FdCompatGameTests::beerBread);
		test("fd_knife_cuts_straw_from_barley", 20, FdCompatGameTests::knifeCutsStraw);
		test("fd_cutting_board_wild_barley", 100, FdCompatGameTests::cuttingBoardWildBarley);
		test("fd_cutting_board_wild_grapes_and_hops", 200, FdCompatGameTests::cuttingBoardWildGrapesAndHops);
		test("fd_drinks_sober_by_one", 20, FdCompatGameTests::fdDrinksSoberByOne);
		test("fd_recipes_have_unlocks", 20, FdCompatGameTests::recipesHaveUnlocks);
	}

	/**
	 * The platform returns null when it has no loader-specific test for this name; in that case no
	 * key, timeout or function is recorded.
	 */
	private static void loaderTest(String name, int timeoutTicks) {
		Consumer<GameTestHelper> function = Services.PLATFORM.loaderGameTest(name);
		if (function != null) test(name, timeoutTicks, function);
	}

	/**
	 * Registers a supplier returning the given function, then records a key built from the same
	 * name so registerTests can point each instance at the function the deferred register holds.
	 */
	private static void test(String name, int timeoutTicks, Consumer<GameTestHelper> function) {
		FUNCTIONS.register(name, () -> function);
		ResourceKey<Consumer<GameTestHelper>> key =
			ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id(name));
		TESTS.add(key);
		TIMEOUTS.put(key, timeoutTicks);
	}

	/** Registers the test functions and hands the tests to the platform. */
	public static void register() {
		// Must run before the platform fires its test event, so that the function keys used by
		// registerTests resolve to registered functions.
		FUNCTIONS.register();
		Services.PLATFORM.addGameTests(FdCompatGameTests::registerTests);
	}

	/**
	 * Called by the platform with its registrar: one environment is registered under the id
	 * "farmersdelight" and shared by every test, then one instance per key in TESTS is created
	 * with SMALL as its structure and its own timeout.
	 */
	private static void registerTests(GameTestRegistrar event) {
		Holder<TestEnvironmentDefinition<?>> environment =
			event.registerEnvironment(VineAndBarrel.id("farmersdelight"));

		for (ResourceKey<Consumer<GameTestHelper>> function : TESTS) {
			// The instance reuses the function's identifier as the test's id, so each test is
			// named after the string given to test().
			event.registerTest(function.identifier(), new FunctionGameTestInstance(function,
				new TestData(environment, SMALL, TIMEOUTS.get(function), 0, true)));
		}
	}

	// ----- helpers -----

	private static boolean fd() { return FDCompat.isLoaded(); }

	/**
	 * Empty when no block with that id is registered in FD's namespace; the tests expect that
	 * exactly when FD is not loaded.
	 */
	private static java.util.Optional<Block> fdBlock(String path) {
		return BuiltInRegistries.BLOCK.getOptional(FDCompat.id(path));
	}

	/**
	 * Same lookup as fdBlock for items; an absent item gives an empty Optional rather than an
	 * error.
	 */
	private static java.util.Optional<Item> fdItem(String path) {
		return BuiltInRegistries.ITEM.getOptional(FDCompat.id(path));
	}

	/**
	 * Returns ItemStack.EMPTY when the item is missing, so FD-only ingredients become empty
	 * stacks; cookingPot rejects empty ingredients with its own assertion.
	 */
	private static ItemStack fdStack(String path) {
		return fdItem(path).map(ItemStack::new).orElse(ItemStack.EMPTY);
	}

	/** Asserts the object exists exactly when FD is installed. */
	private static void assertFdThing(GameTestHelper helper, java.util.Optional<?> thing, String what) {
		// Compares presence with fd(), so it fails both when FD is loaded and the thing is
		// missing, and when FD is absent and the thing exists anyway.
		helper.assertValueEqual(thing.isPresent(), fd(), what + " exists exactly when FD is installed");
	}

	/** One of the mod's recipes by id. */
	private static java.util.Optional<RecipeHolder<?>> recipe(GameTestHelper helper, String path) {
		// Looks the recipe up by its key in the mod's namespace; callers pass paths such as
		// "cooking/beer_battered_fish" or "beer_bread" and get an empty Optional when it isn't
		// loaded.
		return helper.getLevel().getServer().getRecipeManager()
			.byKey(ResourceKey.create(Registries.RECIPE, VineAndBarrel.id(path)));
	}

	/**
	 * orElseThrow means this only works with FD loaded; every caller reaches it after a fd() check
	 * or a present rope.
	 */
	private static BlockState litStove() {
		return fdBlock("stove").orElseThrow().defaultBlockState()
			.setValue(BlockStateProperties.LIT, true);
	}

	/** A mock survival player. */
	private static net.minecraft.world.entity.player.Player player(GameTestHelper helper) {
		// A mock player in survival mode, used where a test needs a player for planting, eating or
		// loot context but no real connection.
		return helper.makeMockPlayer(GameType.SURVIVAL);
	}

	/** Items of this type lying within three blocks of {@code pos}. */
	private static int countAround(GameTestHelper helper, BlockPos pos, Item item) {
		// Sums stack counts rather than entities: one entity holding 3 bones adds 3. The search
		// box is the block's unit box grown by 3 on every side, a 7 by 7 by 7 volume around pos.
		int count = 0;

		for (ItemEntity entity : helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(helper.absolutePos(pos)).inflate(3))) {
			if (entity.getItem().is(item)) count += entity.getItem().getCount();
		}

		return count;
	}

	/** The lines the item adds to its tooltip. */
	private static List<Component> tooltip(GameTestHelper helper, ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		// Collects only the lines the item itself appends for hover text, with the default display
		// and a normal (non-advanced) flag; the item's name line is not included.
		stack.getItem().appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()),
			TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
		return lines;
	}

	/** A line's text followed by every translation key inside it. */
	private static String text(Component line) {
		// Joins the rendered text with every translation key, so a search for a word matches it in
		// the visible text or in a key, even when a key has no translation and renders as itself.
		StringBuilder out = new StringBuilder(line.getString());
		collectKeys(line, out);
		return out.toString();
	}

	private static void collectKeys(Component component, StringBuilder out) {
		// Walks translatable contents and their Component arguments recursively; contents of other
		// kinds add nothing themselves, but their siblings are still visited below.
		if (component.getContents() instanceof TranslatableContents translatable) {
			out.append(' ').append(translatable.getKey());

			for (Object arg : translatable.getArgs()) {
				if (arg instanceof Component argument) collectKeys(argument, out);
			}
		}

		// Siblings are visited for every component, so text appended after the root is searched
		// too.
		component.getSiblings().forEach(sibling -> collectKeys(sibling, out));
	}

	// ----- the tests -----

	private static void rightMods(GameTestHelper helper) {
		// FD is loaded exactly when the run expects it

		helper.assertValueEqual(Services.PLATFORM.isModLoaded("farmersdelight"),
			Boolean.getBoolean("vineandbarrel.expectFd"),
			"FD loaded (runGameTestServerFd sets vineandbarrel.expectFd)");

		// FD's blocks and items are present exactly when FD is

		for (String id : List.of("stove", "rope", "rich_soil", "rich_soil_farmland",
			"cooking_pot", "straw_bale")) {
			// assertFdThing fails in both directions, so these lists also catch FD blocks or items
			// registered in a run that should not have FD.
			assertFdThing(helper, fdBlock(id), "farmersdelight:" + id);
		}

		// Only item ids are checked here: apple cider and melon juice are the barrel bases used
		// later and onion is a cooking pot ingredient.
		for (String id : List.of("apple_cider", "melon_juice", "onion")) {
			assertFdThing(helper, fdItem(id), "farmersdelight:" + id);
		}

		// Reached only when every presence check matched the expected loader setup.
		helper.succeed();
	}

	private static void stoveHeatsKettle(GameTestHelper helper) {
		// The kettle always sits directly above the heat source, and isHeated is read right after
		// the blocks are placed.
		BlockPos heat = new BlockPos(1, 1, 2);
		BlockPos kettlePos = heat.above();

		// Without FD the test only confirms that the heat tag and a vanilla heat source still
		// work, then returns.
		if (!fd()) {
			// without FD the heat tag still loads its vanilla entries, and
			// plain vanilla heat sources still work
			helper.assertTrue(Blocks.MAGMA_BLOCK.defaultBlockState().is(KettleTags.HEAT_SOURCES),
				"the heat tag still loads its vanilla entries");
			// The magma block goes in before the kettle, so the heat source is already there when
			// the kettle's block entity is created.
			helper.setBlock(heat, Blocks.MAGMA_BLOCK);
			helper.setBlock(kettlePos, KettleRegistry.kettle());
			helper.assertTrue(helper.<BrewKettleBlockEntity>getBlockEntity(
				kettlePos, BrewKettleBlockEntity.class).isHeated(), "magma heats the kettle without FD");
			helper.succeed();
			return;
		}

		// Only reachable with FD loaded, since litStove throws otherwise.
		BlockState stove = litStove();
		helper.assertTrue(stove.is(KettleTags.HEAT_SOURCES), "FD's stove is in #vineandbarrel:heat_sources");

		// an unlit stove heats nothing
		BlockPos coldHeat = new BlockPos(3, 1, 2);
		// The unlit stove stands in a separate column at x = 3, two blocks from the lit one, so
		// the cold kettle is not over the lit stove.
		helper.setBlock(coldHeat, stove.setValue(BlockStateProperties.LIT, false));
		helper.setBlock(coldHeat.above(), KettleRegistry.kettle());

		// Placing the cold pair first also shows that an unlit stove does not count as heat even
		// though the block is in the tag.
		helper.assertFalse(helper.<BrewKettleBlockEntity>getBlockEntity(
			coldHeat.above(), BrewKettleBlockEntity.class).isHeated(), "an unlit stove heats nothing");

		// The stove must be in place before the kettle state is built, because trayState reads the
		// world at the kettle's position.
		helper.setBlock(heat, stove);
		// The kettle's SUPPORT value comes from BrewKettleBlock.trayState at the kettle's world
		// position instead of the default state, so it matches what is below it.
		helper.setBlock(kettlePos, KettleRegistry.kettle().defaultBlockState()
			.setValue(BrewKettleBlock.SUPPORT, BrewKettleBlock.trayState(helper.getLevel(), helper.absolutePos(kettlePos))));
		BrewKettleBlockEntity kettle = helper.getBlockEntity(kettlePos, BrewKettleBlockEntity.class);
		helper.assertTrue(kettle.isHeated(), "a kettle on a lit FD stove is heated");

		// Slots 0 to 3 get sweet berries and slot 4 sugar; brewing takes ticks, so the result is
		// checked inside succeedWhen.
		for (int i = 0; i < 4; i++) kettle.setStack(i, new ItemStack(Items.SWEET_BERRIES));
		kettle.setStack(4, new ItemStack(Items.SUGAR));

		// succeedWhen repeats these asserts each tick until both pass or the 400-tick timeout runs
		// out.
		helper.succeedWhen(() -> {
			helper.assertTrue(kettle.getBrew().is(BaseItems.SWEET_BERRY_JUICE.get()), "brewed on the stove: " + kettle.getBrew());
			// A finished brew from this fill is expected to give exactly 4 servings.
			helper.assertValueEqual(kettle.getServings(), 4, "servings");
		});
	}

	private static void vinesClimbRealRope(GameTestHelper helper) {
		// The bush is placed at AGE 3 on grass, the age the other tests treat as ripe, so it can
		// climb straight away.
		BlockPos bush = new BlockPos(2, 1, 2);
		helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
		helper.setBlock(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState()
			.setValue(ClimbingCropBlock.AGE, 3));

		// Looked up once and reused for every branch below; assertFdThing first checks that it
		// exists exactly with FD.
		java.util.Optional<Block> fdRope = fdBlock("rope");
		assertFdThing(helper, fdRope, "FD's rope");

		// Without FD there is no rope, so the test only checks that random ticks leave a glass
		// pane above the bush untouched.
		if (fdRope.isEmpty()) {
			// without FD there is no rope: the vine leaves a glass pane alone
			helper.setBlock(bush.above(), Blocks.GLASS_PANE);

			// 300 random ticks on the bush, which is also the tick count richSoilSpeedsCrops uses
			// for growth.
			for (int i = 0; i < 300; i++) helper.randomTick(bush);
			helper.assertBlockPresent(Blocks.GLASS_PANE, bush.above());

			helper.succeed();
			return;
		}

		// From here on FD is loaded and the rope exists.
		Block rope = fdRope.get();
		helper.assertTrue(rope.defaultBlockState().is(VBTags.FD_ROPES), "FD's rope is in #farmersdelight:ropes");
		// ropeState reports what is left behind when a vine leaves this spot; it must be FD's rope
		// rather than some other rope.
		helper.assertTrue(VineClimbing.ropeState(helper.getLevel(), helper.absolutePos(bush.above())).is(rope),
			"the rope a vine leaves behind is FD's");

		// Two ropes are stacked so the test can see whether the vine climbs only the first one.
		helper.setBlock(bush.above(), rope);
		helper.setBlock(bush.above(2), rope);

		// Up to 2000 random ticks, stopping as soon as the lower rope has become a vine, so the
		// upper rope is checked right after the first climb and not after further growth.
		for (int i = 0; i < 2000 && !helper.getBlockState(bush.above()).is(VBBlocks.GRAPE_VINE_ON_ROPE.get()); i++) {
			helper.randomTick(bush);
		}

		helper.assertBlockPresent(VBBlocks.GRAPE_VINE_ON_ROPE.get(), bush.above());
		// Checked before the next step so a climb past the first rope would fail here.
		helper.assertBlockPresent(rope, bush.above(2)); // the rope above is left alone

		// Breaking the vine-on-rope without drops must turn it back into the rope it was climbing.
		helper.getLevel().destroyBlock(helper.absolutePos(bush.above()), false);
		// The rope comes back immediately after destroyBlock, with no ticks passing in between.
		helper.assertBlockPresent(rope, bush.above());

		helper.succeed();
	}

	/**
	 * Checks that FD's rope and the mod's Trellis both count as vine supports, then grows one vine
	 * through both.
	 */
	private static void ropesAndTrellises(GameTestHelper helper) {
		java.util.Optional<Block> fdRope = fdBlock("rope");
		assertFdThing(helper, fdRope, "FD's rope");

		// FD's rope and our own Trellis both support vines
		BlockState trellis = VBBlocks.TRELLIS.get().defaultBlockState()
			.setValue(TrellisBlock.AXIS, net.minecraft.core.Direction.Axis.Z);
		// The Trellis is checked with its Z axis, the same state placed later, so this assertion
		// holds without FD as well.
		helper.assertTrue(trellis.is(VBTags.VINE_SUPPORTS), "the Trellis is a vine support");

		// Without FD only the Trellis check is meaningful.
		if (fdRope.isEmpty()) {
			// without FD there is no rope to combine
			helper.succeed();
			return;
		}

		Block rope = fdRope.get();
		// With FD the rope must be in the same support tag as the Trellis.
		helper.assertTrue(rope.defaultBlockState().is(VBTags.VINE_SUPPORTS), "FD's rope is a vine support");

		BlockPos bush = new BlockPos(2, 1, 2);
		helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
		helper.setBlock(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState()
			.setValue(ClimbingCropBlock.AGE, 3));
		// Rope directly above the bush and the Trellis above that, so a vine climbing both must
		// pass from one to the other.
		helper.setBlock(bush.above(), rope);
		helper.setBlock(bush.above(2), trellis);

		// bone-meal to maturity climbs the rope and mounts the Trellis above
		for (int i = 0; i < 10; i++) {
			// Each call uses a fresh one-item bone meal stack and works on the bush's absolute
			// position; ten applications are expected to be enough for the vine to reach both
			// supports.
			net.minecraft.world.item.BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL),
				helper.getLevel(), helper.absolutePos(bush));
		}

		// Both support blocks must have turned into their vine variants after the bone meal.
		helper.assertBlockPresent(VBBlocks.GRAPE_VINE_ON_ROPE.get(), bush.above());
		helper.assertBlockPresent(VBBlocks.GRAPE_VINE_ON_TRELLIS.get(), bush.above(2));

		// Removing the bush without drops is what the vines above must respond to.
		helper.getLevel().destroyBlock(helper.absolutePos(bush), false);

		// with the bush gone the vines give way, leaving the rope and the
		// trellis behind
		helper.succeedWhen(() -> {
			helper.assertBlockPresent(rope, bush.above());
			// assertBlockState compares the whole state, so the Trellis must come back with its Z
			// axis and no other property changed.
			helper.assertBlockState(bush.above(2), trellis);
		});
	}

	/**
	 * Checks the vine-on-rope blocks' piston reaction, then pushes one with a real piston.
	 */
	private static void pistonKeepsRope(GameTestHelper helper) {
		java.util.Optional<Block> fdRope = fdBlock("rope");
		assertFdThing(helper, fdRope, "FD's rope");

		// our vines on a rope can be pushed and pulled
		helper.assertValueEqual(VBBlocks.GRAPE_VINE_ON_ROPE.get().defaultBlockState().getPistonPushReaction(),
			PushReaction.PUSH_PULL, "grape vine push reaction");
		// Both vine-on-rope blocks, grape and hop, must report PUSH_PULL so pistons move them
		// instead of breaking or refusing them.
		helper.assertValueEqual(VBBlocks.HOP_VINE_ON_ROPE.get().defaultBlockState().getPistonPushReaction(),
			PushReaction.PUSH_PULL, "hop vine push reaction");

		// Without FD only the push reactions above are checked.
		if (fdRope.isEmpty()) {
			// without FD there is no rope to push
			helper.succeed();
			return;
		}

		// The vine sits above a ripe bush, and the piston pushes it east.
		BlockPos bush = new BlockPos(2, 1, 2);
		BlockPos vine = bush.above();

		helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
		helper.setBlock(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState()
			.setValue(ClimbingCropBlock.AGE, 3));
		// The vine-on-rope block is placed directly instead of being grown, so the test depends
		// only on how it is pushed.
		helper.setBlock(vine, VBBlocks.GRAPE_VINE_ON_ROPE.get().defaultBlockState());
		// The piston west of the vine faces east, so extending pushes the vine one block east.
		helper.setBlock(vine.west(), Blocks.PISTON.defaultBlockState()
			.setValue(net.minecraft.world.level.block.piston.PistonBaseBlock.FACING, net.minecraft.core.Direction.EAST));
		// A redstone block west of the piston powers it as soon as it is placed; the check then
		// polls until FD's rope is found one block east of the vine's old spot.
		helper.setBlock(vine.west(2), Blocks.REDSTONE_BLOCK);

		// pushed one block east, FD's rope is still there
		helper.succeedWhen(() -> helper.assertBlockPresent(fdRope.get(), vine.east()));
	}

	/**
	 * Asserts that the crops are not excluded by FD's tag, then grows each one only by
	 * random-ticking the soil under it.
	 */
	private static void richSoilSpeedsCrops(GameTestHelper helper) {
		// our crops are not in FD's tag of crops rich soil leaves alone
		net.minecraft.tags.TagKey<Block> unaffected = net.minecraft.tags.TagKey.create(
			net.minecraft.core.registries.Registries.BLOCK,
			FDCompat.id("unaffected_by_rich_soil"));

		// This check runs with and without FD; without FD the tag is empty, so it passes
		// trivially.
		for (net.minecraft.world.level.block.Block crop : List.of(
			VBBlocks.GRAPE_BUSH.get(), VBBlocks.HOP_BUSH.get(), VBBlocks.BARLEY.get())) {

			helper.assertFalse(crop.defaultBlockState().is(unaffected),
				crop + " is boostable by rich soil");
		}

		// Both soil blocks must exist exactly when FD is loaded before the growth part runs.
		java.util.Optional<Block> richSoil = fdBlock("rich_soil");
		java.util.Optional<Block> richFarmland = fdBlock("rich_soil_farmland");
		assertFdThing(helper, richSoil, "rich soil");
		assertFdThing(helper, richFarmland, "rich soil farmland");

		// The growth part needs FD's soils, so without FD the test ends here.
		if (!fd()) {
			helper.succeed();
			return;
		}

		// Grape and hop bushes go on rich soil, barley on rich soil farmland, each at its own
		// column.
		BlockPos grapeSoil = new BlockPos(0, 1, 0);
		BlockPos hopSoil = new BlockPos(0, 1, 2);
		BlockPos barleySoil = new BlockPos(2, 1, 2);
		helper.setBlock(grapeSoil, richSoil.get());
		helper.setBlock(hopSoil, richSoil.get());
		// The farmland starts at full MOISTURE so the barley isn't growing on dry farmland.
		helper.setBlock(barleySoil, richFarmland.get().defaultBlockState()
			.setValue(FarmlandBlock.MOISTURE, FarmlandBlock.MAX_MOISTURE));
		// Water two blocks east of the barley farmland.
		helper.setBlock(new BlockPos(4, 1, 2), Blocks.WATER);

		// plant through the real item flow
		Player farmer = player(helper);

		// Each entry plants its item on its soil block through a player click on the top face.
		for (Map.Entry<BlockPos, BlockItem> planting : List.of(
			Map.entry(grapeSoil, VBItems.RED_GRAPES.get()),
			Map.entry(hopSoil, VBItems.HOPS.get()),
			Map.entry(barleySoil, VBItems.BARLEY_SEEDS.get()))) {

			// The stack is the one in the player's hand and the one passed to placeAt, so the
			// planting consumes it; a count of 1 becomes empty.
			ItemStack stack = new ItemStack(planting.getValue());
			farmer.setItemInHand(InteractionHand.MAIN_HAND, stack);
			helper.placeAt(farmer, stack, planting.getKey(), net.minecraft.core.Direction.UP);

			// An empty stack shows the item was used; the message names the block at the soil
			// position to help find what went wrong.
			helper.assertTrue(stack.isEmpty(), planting.getValue() + " is planted on "
				+ helper.getBlockState(planting.getKey()).getBlock());
		}

		// The crops sit on top of the soil, so each is looked for one block up.
		helper.assertBlockPresent(VBBlocks.GRAPE_BUSH.get(), grapeSoil.above());
		helper.assertBlockPresent(VBBlocks.HOP_BUSH.get(), hopSoil.above());
		helper.assertBlockPresent(VBBlocks.BARLEY.get(), barleySoil.above());

		// random ticks on the rich soil grow the crop above it
		for (int i = 0; i < 300; i++) {
			// The random ticks hit the soil, not the crop, so any growth above can only come from
			// the soil's own tick passing growth on.
			helper.randomTick(grapeSoil);
			helper.randomTick(hopSoil);
			helper.randomTick(barleySoil);
		}

		// AGE 3 is ripe for the climbing bushes, the same age the other tests place them at.
		helper.assertValueEqual(helper.getBlockState(grapeSoil.above()).getValue(ClimbingCropBlock.AGE),
			3, "rich soil grew the grape bush to ripe");
		helper.assertValueEqual(helper.getBlockState(hopSoil.above()).getValue(ClimbingCropBlock.AGE),
			3, "rich soil grew the hop bush to ripe");
		// Barley uses the vanilla CropBlock AGE, whose maximum is 7.
		helper.assertValueEqual(helper.getBlockState(barleySoil.above()).getValue(CropBlock.AGE),
			7, "rich soil farmland grew the barley");

		helper.succeed();
	}

	/**
	 * Shared body for the FD base drinks: check that the aging recipe loads only with FD, then
	 * pour, ferment and age one base in a real barrel.
	 */
	private static void fdDrinkInBarrel(GameTestHelper helper, String fdBase,
			DrinkItem young, DrinkItem aged, Item vessel, Item wrongVessel) {

		// the aging recipe loads exactly when FD supplies the base
		String recipeId = "aging/" + BuiltInRegistries.ITEM.getKey(young).getPath();
		helper.assertValueEqual(recipe(helper, recipeId).isPresent(), fd(),
			recipeId + " loads exactly when FD is installed");

		// The young and aged drinks belong to the mod and exist without FD; only their FD base and
		// aging recipe depend on it.
		helper.assertTrue(BuiltInRegistries.ITEM.getKey(young).getNamespace().equals("vineandbarrel")
			&& aged.isAged(), "the drinks always exist");

		// Without FD the base is absent, and the barrel part ends below.
		java.util.Optional<Item> base = fdItem(fdBase);
		assertFdThing(helper, base, "farmersdelight:" + fdBase);

		if (base.isEmpty()) {
			// without FD there is no base to pour
			helper.succeed();
			return;
		}

		BlockPos pos = new BlockPos(2, 1, 2);
		// The barrel faces north; AgingBarrelBlockEntity is then read from the same relative
		// position.
		helper.setBlock(pos, BarrelRegistry.AGING_BARREL.get().defaultBlockState().setValue(AgingBarrelBlock.FACING, net.minecraft.core.Direction.NORTH));
		// Later steps call this block entity directly, with no player involved.
		AgingBarrelBlockEntity barrel = helper.getBlockEntity(pos, AgingBarrelBlockEntity.class);

		// 1 serving per bottle, and the glass bottle comes back
		for (int i = 1; i <= 2; i++) {
			// Each pour uses a fresh one-bottle stack; pour returns what is left over, which must
			// be a glass bottle, and the poured stack must be emptied.
			ItemStack bottle = new ItemStack(base.get());
			ItemStack left = barrel.pour(bottle, null);

			helper.assertTrue(left != null && left.is(Items.GLASS_BOTTLE) && bottle.isEmpty(), fdBase + " pours and leaves its glass bottle: " + left);
			// Servings count up by one per bottle: 1 after the first pour, 2 after the second.
			helper.assertValueEqual(barrel.servings(), i, fdBase + ": 1 serving per bottle");
		}

		// The barrel's drink is the young drink as soon as the base is poured, before any aging.
		helper.assertTrue(barrel.drink().is(young), fdBase + " becomes " + young);

		// At one day of age the young drink is ready, and the wrong vessel must still be refused
		// by canTap.
		barrel.setAge(FERMENT);
		helper.assertFalse(barrel.canTap(new ItemStack(wrongVessel)), young + " is not tapped into " + wrongVessel);

		// Tapping with the right vessel at FERMENT returns the young drink and uses up one of the
		// two servings.
		helper.assertTrue(barrel.tap(new ItemStack(vessel), null).is(young), "tapped " + young + " after a day");

		// At 96000 ticks (FERMENT + AGE) the barrel gives the aged drink for the second serving.
		barrel.setAge(FERMENT + AGE);
		helper.assertTrue(barrel.tap(new ItemStack(vessel), null).is(aged),  "tapped " + aged + " after 3 more days");
		// Two pours and two taps leave the barrel empty.
		helper.assertValueEqual(barrel.servings(), 0, "both servings tapped");

		helper.succeed();
	}

	/**
	 * Checks that the mod's apple juice and FD's apple cider age to the same hard cider, and that
	 * one may not top up a barrel holding the other.
	 */
	private static void ciderTwoWaysOneDrink(GameTestHelper helper) {
		// apple juice ages to our cider with or without FD
		AgingRecipe ours = AgingBarrelBlockEntity.recipeFor(helper.getLevel(), new ItemStack(BaseItems.APPLE_JUICE.get()));
		// This part runs with and without FD, since apple juice is the mod's own base.
		helper.assertTrue(ours != null && ours.young().is(DrinkItems.HARD_CIDER.get())
			&& ours.aged().is(DrinkItems.AGED_HARD_CIDER.get()), "apple juice becomes hard cider with and without FD");

		java.util.Optional<Item> fdCider = fdItem("apple_cider");
		assertFdThing(helper, fdCider, "farmersdelight:apple_cider");

		// The rest of the test only runs when FD's cider exists.
		if (fdCider.isPresent()) {
			// FD's apple cider ages to the same hard cider
			AgingRecipe theirs = AgingBarrelBlockEntity.recipeFor(helper.getLevel(), new ItemStack(fdCider.get()));
			helper.assertTrue(theirs != null && theirs.young().is(DrinkItems.HARD_CIDER.get()),
				"FD's apple cider becomes the same hard cider");

			// a barrel of apple juice takes no FD cider on top
			BlockPos pos = new BlockPos(2, 1, 2);
			// A fresh barrel, facing north like the one in fdDrinkInBarrel.
			helper.setBlock(pos, BarrelRegistry.AGING_BARREL.get().defaultBlockState().setValue(AgingBarrelBlock.FACING, net.minecraft.core.Direction.NORTH));
			AgingBarrelBlockEntity barrel = helper.getBlockEntity(pos, AgingBarrelBlockEntity.class);

			// A non-null return means the pour was accepted.
			helper.assertTrue(barrel.pour(new ItemStack(BaseItems.APPLE_JUICE.get()), null) != null, "apple juice pours in");

			ItemStack fdBottle = new ItemStack(fdCider.get());
			// A refused pour returns null and leaves the offered stack untouched, still at count
			// 1.
			helper.assertTrue(barrel.pour(fdBottle, null) == null && fdBottle.getCount() == 1,
				"FD's apple cider does not top up apple juice");
			// Still only the apple juice's one serving after the refusal.
			helper.assertValueEqual(barrel.servings(), 1, "servings after the refused top-up");
		}

		helper.succeed();
	}

	/**
	 * Checks FD's drinks tag: all of the mod's drinks and juices are in it, FD's own drinks stay
	 * in it, and its size depends on whether FD is loaded.
	 */
	private static void drinksTag(GameTestHelper helper) {
		// The tag key is built by id, so it exists with or without FD; without FD only the mod's
		// entries fill it.
		net.minecraft.tags.TagKey<Item> drinks = net.minecraft.tags.TagKey.create(
			net.minecraft.core.registries.Registries.ITEM, FDCompat.id("drinks"));

		// all our drinks and juices are in FD's drinks tag
		List<Item> ours = new ArrayList<>(DrinkItems.allDrinks());
		// The juices are not part of allDrinks, so they are added by hand to the expected list.
		ours.add(BaseItems.GRAPE_JUICE.get());
		ours.add(BaseItems.SWEET_BERRY_JUICE.get());
		ours.add(BaseItems.WHITE_GRAPE_JUICE.get());
		ours.add(BaseItems.APPLE_JUICE.get());

		// Runs with and without FD, since the mod adds these entries itself.
		for (Item item : ours) {
			helper.assertTrue(new ItemStack(item).is(drinks), item + " is in farmersdelight:drinks");
		}

		// and their own are untouched (when FD is present)
		for (String fdDrink : List.of("apple_cider", "melon_juice", "hot_cocoa", "milk_bottle")) {
			// ifPresent skips these checks without FD, where the items do not exist.
			fdItem(fdDrink).ifPresent(item -> helper.assertTrue(new ItemStack(item).is(drinks),
				"FD's own " + fdDrink + " is still in the tag"));
		}

		// with FD the tag holds more than ours, without it only ours
		int size = helper.getLevel().registryAccess().lookupOrThrow(Registries.ITEM)
			.get(drinks).map(set -> set.size()).orElse(0);

		// The size comes from the level's item registry and is 0 when the tag is not bound. With
		// FD it must be strictly larger than the expected list; without FD equal to it, which
		// holds only while that list has no duplicates and names every entry the mod adds.
		if (fd()) {
			helper.assertTrue(size > ours.size(), "with FD the tag also holds FD's drinks (" + size + ")");
		} else {
			helper.assertValueEqual(size, ours.size(), "without FD the tag holds only ours");
		}

		helper.succeed();
	}

	/**
	 * Both the block tag and the item tag are checked, since FD keeps one of each.
	 */
	private static void wildCropsTags(GameTestHelper helper) {
		// ours are in FD's wild crop tags (block and item side), and FD's
		// own wild crops stay inside
		for (net.minecraft.world.level.block.Block wild : List.of(
			VBBlocks.WILD_GRAPES.get(), VBBlocks.WILD_WHITE_GRAPES.get(),
			VBBlocks.WILD_HOPS.get(), VBBlocks.WILD_BARLEY.get())) {

			// The block tag is read from each wild crop's default state.
			helper.assertTrue(wild.defaultBlockState().is(VBTags.FD_WILD_CROPS),
				wild + " is in farmersdelight:wild_crops");
			// new ItemStack(Block) gives the block's item, so this checks the item-side tag.
			helper.assertTrue(new ItemStack(wild).is(VBTags.FD_WILD_CROPS_ITEM),
				wild + " item is in farmersdelight:wild_crops");
		}

		// FD's own wild cabbages are only checked when they exist.
		fdBlock("wild_cabbages").ifPresent(cabbage -> helper.assertTrue(
			cabbage.defaultBlockState().is(VBTags.FD_WILD_CROPS), "FD's own wild crops stay in the tag"));

		helper.succeed();
	}

	/**
	 * Checks the bale's signal-smoke tag, then places campfires on several grounds with stone as
	 * the control.
	 */
	private static void baleSignalSmoke(GameTestHelper helper) {
		// our bale is in FD's signal-smoke tag
		helper.assertTrue(VBBlocks.BARLEY_BALE.get().defaultBlockState()
			.is(VBTags.FD_CAMPFIRE_SIGNAL_SMOKE), "the bale is in farmersdelight:campfire_signal_smoke");

		// a campfire over a block in the tag becomes a signal fire; stone is
		// the control
		List<net.minecraft.world.level.block.Block> grounds = new ArrayList<>(List.of(
			VBBlocks.BARLEY_BALE.get(), Blocks.STONE));
		// FD's straw bale is added as the third ground only when it exists, so the list has two or
		// three entries.
		fdBlock("straw_bale").ifPresent(grounds::add);

		for (int i = 0; i < grounds.size(); i++) {
			// x is i*2%6 and z is 1 while i < 3: i = 0 gives (0,1,1), i = 1 gives (2,1,1) and i =
			// 2 gives (4,1,1), matching the three positions read below.
			BlockPos ground = new BlockPos(i * 2 % 6, 1, i < 3 ? 1 : 3);
			// The campfire goes in first and its ground after it; vanilla campfires recompute
			// SIGNAL_FIRE when the block below them changes, so placing the ground second triggers
			// that update.
			helper.setBlock(ground.above(), Blocks.CAMPFIRE);
			helper.setBlock(ground, grounds.get(i));
		}

		// The campfire above the first ground, the bale, at y = 2.
		helper.assertTrue(helper.getBlockState(new BlockPos(0, 2, 1)).getValue(CampfireBlock.SIGNAL_FIRE),
			"signal smoke over the bale");
		helper.assertFalse(helper.getBlockState(new BlockPos(2, 2, 1)).getValue(CampfireBlock.SIGNAL_FIRE),
			"control: none over stone");
		// The third campfire exists only when FD's straw bale was added.
		if (fd()) {
			helper.assertTrue(helper.getBlockState(new BlockPos(4, 2, 1)).getValue(CampfireBlock.SIGNAL_FIRE),
				"signal smoke over FD's straw bale");
		}

		helper.succeed();
	}

	/**
	 * Checks the FD recipes and their unlock advancements, whose presence must follow FD's.
	 */
	private static void recipesHaveUnlocks(GameTestHelper helper) {
		// each FD recipe's advancement exists exactly when the recipe does,
		// and unlocks that recipe
		for (String path : List.of("cooking/beer_battered_fish", "cooking/wine_braised_beef",
				"cooking/cider_braised_pork", "cooking/barley_mutton_broth",
				"cooking/white_wine_risotto", "cooking/coq_au_vin_block", "beer_bread")) {

			// The recipe and its advancement are each checked against fd() on their own, so either
			// one loading alone fails.
			helper.assertValueEqual(recipe(helper, path).isPresent(), fd(),
				path + " loads exactly when FD is installed");

			// The unlock id takes the last path segment: "cooking/beer_battered_fish" gives
			// recipes/food/beer_battered_fish, and "beer_bread" has no slash, so lastIndexOf gives
			// -1, +1 is 0 and the whole path is kept.
			Identifier unlockId = VineAndBarrel.id("recipes/food/" + path.substring(path.lastIndexOf('/') + 1));
			// get returns null when the advancement did not load, which is the expected result
			// without FD.
			AdvancementHolder unlock = helper.getLevel().getServer().getAdvancements().get(unlockId);

			helper.assertValueEqual(unlock != null, fd(),
				unlockId + " loads exactly when FD is installed");

			// Only a loaded advancement's rewards can be checked.
			if (unlock != null) {
				// The reward list must contain this recipe's key itself, not just some recipe.
				List<ResourceKey<Recipe<?>>> rewards = unlock.value().rewards().recipes();
				helper.assertTrue(rewards.contains(ResourceKey.create(Registries.RECIPE, VineAndBarrel.id(path))),
					unlockId + " unlocks " + path + ": " + rewards);
			}
		}

		helper.succeed();
	}

	/**
	 * Checks each meal's food values, stack size, bowl remainder, tag, the result of eating it and
	 * its tooltip length, against FD's meals.
	 */
	private static void mealsEatLikeFdMeals(GameTestHelper helper) {
		// our meals act like FD's: the farmersdelight:meals tag, stacks of
		// 16, the bowl back and FD's Nourishment
		net.minecraft.tags.TagKey<Item> meals = net.minecraft.tags.TagKey.create(
			net.minecraft.core.registries.Registries.ITEM, FDCompat.id("meals"));

		// saturation here is the modifier; the actual food saturation is derived from it and the
		// nutrition.
		record Expected(MealItem meal, int nutrition, float saturation, int nourishment) {}
		for (Expected e : List.of(
				new Expected(FDCompat.BEER_BATTERED_FISH.get(), 12, 0.8F, 3600),
				new Expected(FDCompat.WINE_BRAISED_BEEF.get(), 14, 0.75F, 6000),
				new Expected(FDCompat.CIDER_BRAISED_PORK.get(), 14, 0.75F, 6000),
				new Expected(FDCompat.BARLEY_MUTTON_BROTH.get(), 14, 0.75F, 6000),
				new Expected(FDCompat.WHITE_WINE_RISOTTO.get(), 14, 0.75F, 6000),
				new Expected(FDCompat.COQ_AU_VIN.get(), 14, 0.75F, 6000))) {

			ItemStack stack = new ItemStack(e.meal());

			FoodProperties food = stack.get(DataComponents.FOOD);
			// The expected saturation is nutrition × modifier × 2, within 0.01: for the fish, 12 ×
			// 0.8 × 2 = 19.2; for the others, 14 × 0.75 × 2 = 21.
			helper.assertTrue(food != null && food.nutrition() == e.nutrition()
				&& Math.abs(food.saturation() - e.nutrition() * e.saturation() * 2.0F) < 0.01F,
				e.meal() + " food values: " + food);

			// All meals stack to 16, below the usual 64.
			helper.assertValueEqual(stack.getMaxStackSize(), 16, e.meal() + " stacks to 16");
			// The crafting remainder must exist and be a bowl; the null check comes first because
			// some items have no remainder.
			helper.assertTrue(stack.getItem().getCraftingRemainder() != null
				&& stack.getItem().getCraftingRemainder().item().value() == Items.BOWL,
				e.meal() + " leaves a bowl in recipes");
			// The meal tag key is built by id, so the meals must be in it even without FD.
			helper.assertTrue(stack.is(meals), e.meal() + " is in farmersdelight:meals");

			// eating gives the bowl back and FD's Nourishment with FD's own
			// hidden effect flags; without FD there is no effect at all
			net.minecraft.world.entity.player.Player player = player(helper);
			// Starting at food level 0 makes the level after eating equal to the nutrition: 12 for
			// the fish, 14 for the others, all below the cap of 20.
			player.getFoodData().setFoodLevel(0);
			// finishUsingItem returns what is left in hand after eating, which must be the bowl.
			ItemStack left = stack.finishUsingItem(helper.getLevel(), player);

			helper.assertTrue(left.is(Items.BOWL), e.meal() + " gives its bowl back: " + left);
			helper.assertValueEqual(player.getFoodData().getFoodLevel(), e.nutrition(), e.meal() + " fills " + e.nutrition());
			// Empty without FD; the same Optional is then used to choose between the two checks
			// below.
			java.util.Optional<net.minecraft.core.Holder.Reference<net.minecraft.world.effect.MobEffect>> nourishment = FDCompat.nourishment();
			assertFdThing(helper, nourishment, "FD's Nourishment");
			// Only runs with FD loaded, where the effect exists.
			nourishment.ifPresent(effect -> {
				net.minecraft.world.effect.MobEffectInstance given = player.getEffect(effect);
				// The duration must match exactly: 3600 ticks for the fish and 6000 for the
				// others.
				helper.assertTrue(given != null && given.getDuration() == e.nourishment(),
					e.meal() + " gives Nourishment for " + e.nourishment() + ": " + given);
				// given cannot be null here, because the assertion above already throws when it is
				// null.
				helper.assertTrue(!given.isAmbient() && !given.isVisible() && !given.showIcon(),
					e.meal() + " Nourishment flags match FD's: " + given);
			});

			// Without FD, eating must add no effect of any kind.
			if (nourishment.isEmpty()) {
				helper.assertTrue(player.getActiveEffects().isEmpty(), e.meal() + " gives no effect without FD");
			}

			// one tooltip line exactly when FD is installed
			helper.assertValueEqual(tooltip(helper, new ItemStack(e.meal())).size(),
				fd() ? 1 : 0, e.meal() + " tooltip lines");
		}

		helper.succeed();
	}

	/**
	 * Shared body for the cooking pot recipes: check that the recipe loads only with FD, fill a
	 * real pot on a lit stove through its item access, then wait for one meal at the bottom.
	 */
	private static void cookingPot(GameTestHelper helper, String name,
			List<ItemStack> ingredients, Item meal, Item container, List<Item> vessels) {

		// Recipes live under the "cooking/" prefix, the same path recipesHaveUnlocks uses.
		Optional<RecipeHolder<?>> recipe = recipe(helper, "cooking/" + name);
		helper.assertValueEqual(recipe.isPresent(), fd(),
			"cooking/" + name + " loads exactly when FD is installed");

		// Without FD the rest cannot run, since the pot, the stove and several ingredients are
		// missing.
		if (!fd()) { // without FD there is no cooking pot
			helper.succeed();
			return;
		}

		// it is FD's cooking recipe type
		net.minecraft.world.item.crafting.Recipe<?> value = recipe.get().value();
		// The recipe's type must be registered as FD's "cooking" type, so the recipe is one the
		// pot processes.
		helper.assertValueEqual(BuiltInRegistries.RECIPE_TYPE.getKey(value.getType()), FDCompat.id("cooking"),
			"recipe type");

		// The pot stands on a lit FD stove.
		BlockPos stove = new BlockPos(2, 1, 2);
		BlockPos pot = stove.above();
		helper.setBlock(stove, litStove());
		helper.setBlock(pot, fdBlock("cooking_pot").orElseThrow());

		// ingredients go in through the top, the container through the side,
		// and the meal comes out the bottom
		BlockPos absolute = helper.absolutePos(pot);
		// Ingredients go in through the top face and the container through the north side, and
		// each face's access is looked up separately from the platform.
		SlotAccess top = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, Direction.UP);
		SlotAccess side = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, Direction.NORTH);
		// Both must be non-null before any insertion below.
		helper.assertTrue(top != null && side != null, "FD's cooking pot exposes its item handlers");

		// All insertions share one transaction and are committed together after the loop.
		try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
			for (int i = 0; i < ingredients.size(); i++) {
				ItemStack ingredient = ingredients.get(i);
				helper.assertTrue(!ingredient.isEmpty(), "ingredient " + i + " exists");
				// Each ingredient goes into the slot matching its list index, one item at a time;
				// the returned count must be 1.
				helper.assertValueEqual(top.insert(i, SlotAccess.of(ingredient), 1, tx),
					1, "inserted " + ingredient);
			}

			// A null container means no container slot is filled.
			if (container != null) {
				helper.assertValueEqual(side.insertAny(SlotAccess.of(container), 1, tx),
					1, "a " + container + " goes into the container slot from the side");
			}

			// Commit happens only after every insertion has been asserted.
			tx.commit();
		}

		// Meals are taken out through the bottom face.
		SlotAccess bottom = Services.PLATFORM.itemAccess(helper.getLevel(), absolute, Direction.DOWN);

		// Polled each tick: the extraction below runs again until one meal is there or the timeout
		// ends the test.
		helper.succeedWhen(() -> {
			int served;
			// Up to 64 meals may be extracted, and exactly one must come out; this transaction is
			// closed without a commit.
			try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
				served = bottom.extractAny(SlotAccess.of(meal), 64, tx);
			}
			helper.assertValueEqual(served, 1, "one " + meal + " served");

			// Every slot that got an ingredient must be empty once the meal is served.
			for (int i = 0; i < ingredients.size(); i++) {
				helper.assertTrue(top.get(i).isEmpty(), "ingredient slot " + i + " used up");
			}

			// the drinks' vessels come back out next to the pot
			for (Item vessel : new java.util.LinkedHashSet<>(vessels)) {
				long expected = vessels.stream().filter(v -> v == vessel).count();
				helper.assertValueEqual(countAround(helper, pot, vessel), (int) expected,
					"the " + vessel + " comes back out of the pot");
			}
		});
	}

	// ----- the feast block -----

	/** The coq au vin feast in its default state. */
	private static BlockState feast() {
		// The coq au vin feast block in its default state, which the tests treat as 4 servings.
		return FDCompat.COQ_AU_VIN_BLOCK.get().defaultBlockState();
	}

	/**
	 * A click on the top face at the block's centre, used for the feast and the cutting board.
	 */
	private static BlockHitResult hit(GameTestHelper helper, BlockPos pos) {
		BlockPos absolute = helper.absolutePos(pos);
		return new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false);
	}

	/**
	 * Checks the feast's tags, stack size and the serving flow: no serving without a bowl, four
	 * servings, then clearing the leftovers.
	 */
	private static void feastServesFourBowls(GameTestHelper helper) {
		BlockPos pos = new BlockPos(2, 1, 2);
		// Stone under the feast for support.
		helper.setBlock(pos.below(), Blocks.STONE);
		helper.setBlock(pos, feast());

		// Both the block tag and the item tag are checked, as FD keeps one of each.
		helper.assertTrue(feast().is(VBTags.FD_FEASTS)
			&& new ItemStack(FDCompat.COQ_AU_VIN_BLOCK_ITEM.get()).is(VBTags.FD_FEASTS_ITEM),
			"the feast is in farmersdelight:feasts");
		helper.assertValueEqual(new ItemStack(FDCompat.COQ_AU_VIN_BLOCK_ITEM.get()).getMaxStackSize(),
			1, "the feast stacks to 1");

		net.minecraft.world.entity.player.Player player = player(helper);
		// Clicking with an empty hand and then with stone must serve nothing; both clicks come
		// before the bowls are handed over.
		helper.getBlockState(pos).useWithoutItem(helper.getLevel(), player, hit(helper, pos));
		helper.getBlockState(pos).useItemOn(new ItemStack(Items.STONE),
			helper.getLevel(), player, InteractionHand.MAIN_HAND, hit(helper, pos));
		// All 4 servings remain after the two clicks.
		helper.assertValueEqual(helper.getBlockState(pos).getValue(FeastBlock.SERVINGS), 4, "no serving without a bowl");

		// Five bowls: four are used for the servings and one remains, to show that clearing the
		// leftovers takes no bowl.
		ItemStack bowls = new ItemStack(Items.BOWL, 5);
		player.setItemInHand(InteractionHand.MAIN_HAND, bowls);

		// After click n: 4 − n servings left, n meals in the inventory, and 5 − n bowls: for n =
		// 3, 1 serving, 3 meals and 2 bowls.
		for (int taken = 1; taken <= 4; taken++) {
			InteractionResult result = helper.getBlockState(pos).useItemOn(bowls,
				helper.getLevel(), player, InteractionHand.MAIN_HAND, hit(helper, pos));

			// Each serving click must consume the action so it does not fall through to other
			// handling.
			helper.assertTrue(result.consumesAction(), "serving " + taken + " takes the click");
			helper.assertValueEqual(helper.getBlockState(pos).getValue(FeastBlock.SERVINGS),
				4 - taken, "servings left");
			// The meals land in the player's inventory, not on the ground.
			helper.assertValueEqual(player.getInventory().countItem(FDCompat.COQ_AU_VIN.get()),
				taken, "bowls of coq au vin");
			helper.assertValueEqual(bowls.getCount(), 5 - taken, "one bowl per serving");
		}

		// the fifth click clears the leftovers, which drop a bone but not
		// the pot
		helper.getBlockState(pos).useItemOn(bowls, helper.getLevel(),
			player, InteractionHand.MAIN_HAND, hit(helper, pos));

		// The fifth click, with 0 servings left, removes the block.
		helper.assertBlockNotPresent(FDCompat.COQ_AU_VIN_BLOCK.get(), pos);
		helper.assertValueEqual(bowls.getCount(), 1, "clearing the leftovers takes no bowl");
		// Exactly one bone and no feast item are dropped around the spot.
		helper.assertValueEqual(countAround(helper, pos, Items.BONE), 1, "the leftovers leave a bone");
		helper.assertValueEqual(countAround(helper, pos, FDCompat.COQ_AU_VIN_BLOCK_ITEM.get()), 0,
			"and not the pot");

		helper.succeed();
	}

	/**
	 * Checks the feast's drops when it is broken whole or partly served, and that it breaks once
	 * its support is gone.
	 */
	private static void feastDrops(GameTestHelper helper) {
		// Three feasts at separate corners of the structure, so each position's drop count comes
		// from its own feast.
		BlockPos whole = new BlockPos(0, 1, 0);
		BlockPos served = new BlockPos(4, 1, 4);
		BlockPos floating = new BlockPos(0, 1, 4);

		// Every feast gets stone underneath first, so it is supported when placed.
		for (BlockPos pos : List.of(whole, served, floating)) helper.setBlock(pos.below(), Blocks.STONE);
		helper.setBlock(whole, feast());
		// A feast with 2 servings left counts as served.
		helper.setBlock(served, feast().setValue(FeastBlock.SERVINGS, 2));
		helper.setBlock(floating, feast());

		// a whole feast drops itself, a served one a bone
		helper.getLevel().destroyBlock(helper.absolutePos(whole), true);
		// Both breaks drop their items, which are then counted around each position.
		helper.getLevel().destroyBlock(helper.absolutePos(served), true);

		// A whole feast must drop its own item and no bone.
		helper.assertValueEqual(countAround(helper, whole, FDCompat.COQ_AU_VIN_BLOCK_ITEM.get()),
			1, "a whole feast drops itself");
		helper.assertValueEqual(countAround(helper, whole, Items.BONE), 0, "a whole feast drops no bone");

		// A served feast must drop a bone and not its own item.
		helper.assertValueEqual(countAround(helper, served, Items.BONE),
			1, "a served feast drops a bone");
		helper.assertValueEqual(countAround(helper, served, FDCompat.COQ_AU_VIN_BLOCK_ITEM.get()),
			0, "a served feast does not drop itself");

		// a feast must not float: with its support gone it snaps off
		helper.setBlock(floating.below(), Blocks.AIR);
		// Checked right after the support is removed, with no ticks in between, so the feast must
		// already be gone at this point.
		helper.assertBlockNotPresent(FDCompat.COQ_AU_VIN_BLOCK.get(), floating);

		helper.succeed();
	}

	/**
	 * Clicks are made through a real server player's game mode, covering the off hand, placing a
	 * block against the feast and a full inventory.
	 */
	private static void feastRealClicks(GameTestHelper helper) {
		// real player clicks, server-side: the bowl is taken from either hand
		BlockPos pos = new BlockPos(2, 1, 2);
		helper.setBlock(pos.below(), Blocks.STONE);
		helper.setBlock(pos, feast());
		// Both hit results below use this absolute position.
		BlockPos absolute = helper.absolutePos(pos);

		// The top hit lies a little above the block's centre on the upper face.
		BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(absolute).add(0, 0.1, 0),
			Direction.UP, absolute, false);

		// The player stands at relative (2.5, 1, 4.5), the centre of a block two blocks south of
		// the feast.
		net.minecraft.server.level.ServerPlayer player = survivalPlayer(helper,
			new Vec3(2.5, 1, 4.5));
		// The main hand is empty and the off hand holds 2 bowls.
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BOWL, 2));

		// click tries the main hand first; with it empty, the off-hand bowl must serve.
		click(helper, player, top);

		// One serving is taken (4 → 3), one bowl is used from the off hand (2 → 1) and the meal
		// goes into the inventory.
		helper.assertValueEqual(helper.getBlockState(pos).getValue(FeastBlock.SERVINGS), 3, "the off-hand bowl serves");
		helper.assertValueEqual(player.getOffhandItem().getCount(), 1, "one bowl used from the off hand");
		helper.assertValueEqual(player.getInventory().countItem(FDCompat.COQ_AU_VIN.get()), 1,
			"the serving is in the inventory");

		// the bowl counts as used in the stats
		helper.assertValueEqual(player.getStats().getValue(Stats.ITEM_USED.get(Items.BOWL)),
			1, "the bowl counts as used");

		// clicking the feast with a block serves nothing — and a side click
		// puts the block against the feast as usual
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_PLANKS, 4));

		// The side hit is on the south face, below the centre and 0.37 south of it, so the planks
		// are placed into the block south of the feast.
		BlockHitResult side = new BlockHitResult(Vec3.atCenterOf(absolute).add(0, -0.2, 0.37),
			Direction.SOUTH, absolute, false);
		// The main-hand planks are used first; their click is expected to place the block rather
		// than serve.
		click(helper, player, side);

		// The planks stand south of the feast and the servings are unchanged.
		helper.assertBlockPresent(Blocks.OAK_PLANKS, pos.south());
		helper.assertValueEqual(helper.getBlockState(pos).getValue(FeastBlock.SERVINGS), 3, "placing a block serves nothing");
		// Cleared so the planks don't stay in the structure for the next click.
		helper.setBlock(pos.south(), Blocks.AIR);

		// a full inventory still takes the serving, dropping it at the feet
		player.getInventory().clearContent();
		// Every main inventory slot gets 64 cobblestone, leaving no free slot.
		for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) player.getInventory().setItem(slot, new ItemStack(Items.COBBLESTONE, 64));

		// The bowls replace the selected slot's cobblestone, and the off hand is filled too.
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOWL, 2));
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COBBLESTONE, 64));

		// The same top click as before, now with bowls in the main hand.
		click(helper, player, top);

		// Taking a serving does not depend on free inventory space.
		helper.assertValueEqual(helper.getBlockState(pos).getValue(FeastBlock.SERVINGS), 2, "a full inventory still takes a serving");

		// Searches within 2 blocks of the player's bounding box for meal item entities.
		List<ItemEntity> dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2),
			entity -> entity.getItem().is(FDCompat.COQ_AU_VIN.get()));

		// Exactly one meal must be on the ground next to the player.
		helper.assertValueEqual(dropped.size(), 1, "the serving drops at the player");

		helper.succeed();
	}

	/** A comparator behind the feast reads the servings left. */
	private static void feastComparator(GameTestHelper helper) {
		// The comparator goes one block south of the feast.
		BlockPos pos = new BlockPos(2, 1, 2);
		BlockPos comparator = pos.south();

		// Both the feast and the comparator stand on stone.
		helper.setBlock(pos.below(), Blocks.STONE);
		helper.setBlock(comparator.below(), Blocks.STONE);

		BlockState full = feast();

		// The feast's state must report a comparator output before its values are checked.
		helper.assertTrue(full.hasAnalogOutputSignal(), "the feast has a comparator output");

		// The output must equal the servings for 0 to 4 servings: 3 servings give signal 3.
		for (int servings = 0; servings <= 4; servings++) {
			helper.assertValueEqual(full.setValue(FeastBlock.SERVINGS, servings)
				.getAnalogOutputSignal(helper.getLevel(), helper.absolutePos(pos), Direction.SOUTH), servings,
				"comparator output with " + servings + " servings");
		}

		// and with a real comparator reading it through the world
		helper.setBlock(comparator, Blocks.COMPARATOR.defaultBlockState()
			.setValue(net.minecraft.world.level.block.ComparatorBlock.FACING, Direction.NORTH));
		// The feast is placed after the comparator, with 3 servings; the block entity's output is
		// then polled, since the comparator's value is not checked straight away.
		helper.setBlock(pos, full.setValue(FeastBlock.SERVINGS, 3));

		helper.succeedWhen(() -> helper.assertValueEqual(helper.<net.minecraft.world.level.block.entity.ComparatorBlockEntity>
			getBlockEntity(comparator, net.minecraft.world.level.block.entity.ComparatorBlockEntity.class).getOutputSignal(),
			3, "a real comparator reads 3 servings"));
	}

	/** A survival server player with its own connection, so clicks run
	 *  through its game mode like a real player's. */
	private static net.minecraft.server.level.ServerPlayer survivalPlayer(GameTestHelper helper, Vec3 at) {
		// A random UUID per player, so each test run gets a distinct profile.
		net.minecraft.server.network.CommonListenerCookie cookie =
			net.minecraft.server.network.CommonListenerCookie.createInitial(
				new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "feast-test-player"), false);
		// The player is created in the test's level and on its server.
		net.minecraft.server.level.ServerPlayer player = new net.minecraft.server.level.ServerPlayer(
			helper.getLevel().getServer(), helper.getLevel(), cookie.gameProfile(), cookie.clientInformation());
		// Sets survival abilities on the new player directly.
		GameType.SURVIVAL.updatePlayerAbilities(player.getAbilities());

		// The connection is serverbound, like a real client's connection arriving at the server.
		net.minecraft.network.Connection connection =
			new net.minecraft.network.Connection(net.minecraft.network.protocol.PacketFlow.SERVERBOUND);
		// Constructing the EmbeddedChannel with the connection adds it to that channel's pipeline;
		// the channel itself needs no saved reference.
		new io.netty.channel.embedded.EmbeddedChannel(connection);
		// The packet listener links the player and the connection; the object is not kept because
		// nothing here reads from it.
		new net.minecraft.server.network.ServerGamePacketListenerImpl(
			helper.getLevel().getServer(), connection, player, cookie);

		// absoluteVec turns the relative spot into a world position before the player is moved
		// there.
		Vec3 pos = helper.absoluteVec(at);
		player.setPos(pos.x, pos.y, pos.z);
		return player;
	}

	/** Right-click the block the way a player does: main hand first, then the
	 *  off hand if nothing consumed the click. */
	private static void click(GameTestHelper helper, net.minecraft.server.level.ServerPlayer player,
			BlockHitResult hit) {
		// InteractionHand.values() gives MAIN_HAND then OFF_HAND, the same order a player's click
		// follows.
		for (InteractionHand hand : InteractionHand.values()) {
			// Stops at the first hand whose click consumes the action; a hand whose click does
			// nothing lets the next one try.
			if (player.gameMode.useItemOn(player, helper.getLevel(),
				player.getItemInHand(hand), hand, hit).consumesAction()) return;
		}
	}

	// ----- beer bread and straw -----

	private static void beerBread(GameTestHelper helper) {
		// Checks beer bread's food values, stack size, bread tag and eating effect, then its
		// crafting with each beer.
		ItemStack bread = new ItemStack(FDCompat.BEER_BREAD.get());

		FoodProperties food = bread.get(DataComponents.FOOD);
		// Saturation 7.2 is 6 × 0.6 × 2 in the formula the meal test uses.
		helper.assertTrue(food != null && food.nutrition() == 6 && Math.abs(food.saturation() - 7.2F) < 0.01F,
			"beer bread food: " + food);
		// Beer bread stacks to 64, unlike the meals' 16.
		helper.assertValueEqual(bread.getMaxStackSize(), 64, "beer bread stacks to 64");
		// Beer bread is in the shared c:foods/bread tag.
		helper.assertTrue(bread.is(Conventions.FOODS_BREAD), "beer bread is c:foods/bread");

		Player player = player(helper);
		// Food level 0 makes the level after eating equal to the nutrition, 6.
		player.getFoodData().setFoodLevel(0);
		// A copy is eaten, so the original stack is not changed.
		bread.copy().finishUsingItem(helper.getLevel(), player);

		helper.assertValueEqual(player.getFoodData().getFoodLevel(), 6, "beer bread fills 6");
		// Eating must add no effect at all.
		helper.assertTrue(player.getActiveEffects().isEmpty(), "beer bread gives no effect");

		// The crafting recipe must load exactly when FD is present, although the bread item exists
		// either way.
		helper.assertValueEqual(recipe(helper, "beer_bread").isPresent(), fd(),
			"beer_bread loads exactly when FD is installed");

		// The crafting checks below need the recipe, which only loads with FD.
		if (!fd()) {
			helper.succeed();
			return;
		}

		// three wheat and any beer, young or aged, make two beer bread and
		// leave the mug in the grid
		for (Item beer : List.of(DrinkItems.BARLEY_ALE.get(), DrinkItems.AGED_BARLEY_ALE.get(),
				DrinkItems.WHEAT_BEER.get(), DrinkItems.AGED_WHEAT_BEER.get())) {

			// A 2 by 2 grid with wheat in three cells and the beer in the fourth.
			CraftingInput input = CraftingInput.of(2, 2, List.of(new ItemStack(Items.WHEAT),
				new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT), new ItemStack(beer)));
			// orElseThrow fails the test with the beer's name when no crafting recipe matches.
			RecipeHolder<CraftingRecipe> holder = helper.getLevel().getServer().getRecipeManager()
				.getRecipeFor(RecipeType.CRAFTING, input, helper.getLevel())
				.orElseThrow(() -> new IllegalStateException("no beer bread from " + beer));

			// Exactly two beer bread must come out.
			ItemStack made = holder.value().assemble(input);
			helper.assertTrue(made.is(FDCompat.BEER_BREAD.get()) && made.getCount() == 2,
				"3 wheat + " + beer + " make 2 beer bread: " + made);
			// The mug must be among the grid's remaining items after crafting.
			helper.assertTrue(holder.value().getRemainingItems(input).stream()
				.anyMatch(left -> left.is(DrinkItems.MUG.get())), "the mug stays in the grid");
		}

		// wine is no beer
		CraftingInput wine = CraftingInput.of(2, 2, List.of(new ItemStack(Items.WHEAT),
			new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT), new ItemStack(DrinkItems.RED_WINE.get())));
		// With wine in place of the beer no crafting recipe matches at all.
		helper.assertTrue(helper.getLevel().getServer().getRecipeManager()
			.getRecipeFor(RecipeType.CRAFTING, wine, helper.getLevel()).isEmpty(), "wine makes no beer bread");

		helper.succeed();
	}

	/**
	 * Checks straw from ripe barley through the loot table: only ripe, only with FD's knife, never
	 * with a hoe or by hand.
	 */
	private static void knifeCutsStraw(GameTestHelper helper) {
		BlockPos pos = new BlockPos(2, 1, 2);
		// AGE 7 is ripe and AGE 3 young; the other properties are the same in both states.
		BlockState ripe = VBBlocks.BARLEY.get().defaultBlockState().setValue(CropBlock.AGE, 7);
		BlockState young = ripe.setValue(CropBlock.AGE, 3);

		// Both FD items must exist exactly when FD is loaded.
		Optional<Item> straw = fdItem("straw");
		Optional<Item> knife = fdItem("flint_knife");
		assertFdThing(helper, straw, "farmersdelight:straw");
		assertFdThing(helper, knife, "farmersdelight:flint_knife");

		// without FD an iron sword stands in for the knife
		ItemStack tool = knife.map(ItemStack::new).orElse(new ItemStack(Items.IRON_SWORD));
		// Ripe barley must drop barley whatever the tool.
		List<ItemStack> ripeDrops = drops(helper, ripe, pos, tool);
		helper.assertTrue(count(ripeDrops, VBItems.BARLEY.get()) > 0, "ripe barley still drops barley: " + ripeDrops);

		// Without FD no straw item exists; the drops are checked for straw in any namespace.
		if (straw.isEmpty()) {
			// Matches only on the path "straw", so straw from any namespace would fail this check.
			helper.assertTrue(ripeDrops.stream()
				.noneMatch(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("straw")),
				"no straw without FD: " + ripeDrops);
			helper.succeed();
			return;
		}

		// FD's knife must be in the straw-harvester tag.
		helper.assertTrue(new ItemStack(knife.orElseThrow()).is(VBTags.STRAW_HARVESTERS),
			"FD's knife is a straw harvester");
		// Exactly one straw from ripe barley with the knife.
		helper.assertValueEqual(count(ripeDrops, straw.get()), 1, "a knife cuts one straw from ripe barley");
		// Young barley with the knife, ripe barley with a hoe and ripe barley by hand each give no
		// straw.
		helper.assertValueEqual(count(drops(helper, young, pos, tool), straw.get()), 0, "none from unripe barley");
		helper.assertValueEqual(count(drops(helper, ripe, pos, new ItemStack(Items.IRON_HOE)), straw.get()), 0,
			"none with a hoe");
		// ItemStack.EMPTY as the tool stands for breaking by hand.
		helper.assertValueEqual(count(drops(helper, ripe, pos, ItemStack.EMPTY), straw.get()), 0, "none by hand");

		helper.succeed();
	}

	// ----- Farmer's Delight cutting recipes -----

	private static List<ItemStack> drops(GameTestHelper helper, BlockState state, BlockPos pos, ItemStack tool) {
		// Rolls the block's loot for the given state, tool and mock player without placing or
		// breaking anything; pos only sets the loot context position, and no block entity is
		// given.
		return Block.getDrops(state, helper.getLevel(), helper.absolutePos(pos), null, player(helper), tool);
	}

	/**
	 * Total item count of the matching stacks, not the number of stacks.
	 */
	private static int count(List<ItemStack> drops, Item item) {
		return drops.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
	}

	/**
	 * Uses FD's cutting board and knife on wild barley and counts the barley and straw that drop.
	 */
	private static void cuttingBoardWildBarley(GameTestHelper helper) {
		// The cutting recipe's presence must follow FD's.
		helper.assertValueEqual(recipe(helper, "cutting/wild_barley").isPresent(), fd(),
			"cutting/wild_barley loads exactly when FD is installed");

		// Without FD there is no board or knife to test.
		if (!fd()) {
			helper.succeed();
			return;
		}

		// The cutting board stands on stone.
		BlockPos board = new BlockPos(2, 1, 2);
		helper.setBlock(board.below(), Blocks.STONE);
		helper.setBlock(board, fdBlock("cutting_board").orElseThrow());

		// A mock server player in the level, used for the board clicks.
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		// The same knife stack is used for every cut.
		ItemStack knife = fdStack("flint_knife");
		// 16 cuts give enough rolls for the straw bounds below.
		final int cuts = 16;

		// the wild barley goes on the board, the knife cuts it: one barley
		// per cut always, straw about half the time
		for (int i = 0; i < cuts; i++) {
			// A fresh wild barley per cut, clicked onto the board from the main hand.
			ItemStack wild = new ItemStack(VBItems.WILD_BARLEY.get());
			player.setItemInHand(InteractionHand.MAIN_HAND, wild);
			helper.getBlockState(board).useItemOn(wild, helper.getLevel(),
				player, InteractionHand.MAIN_HAND, hit(helper, board));

			// A knife click on the board then cuts whatever is on it.
			player.setItemInHand(InteractionHand.MAIN_HAND, knife);
			helper.getBlockState(board).useItemOn(knife, helper.getLevel(),
				player, InteractionHand.MAIN_HAND, hit(helper, board));

			// Nothing is cleared between cuts, so the barley count grows by one each time: 1 after
			// the first cut, 16 after the last.
			helper.assertValueEqual(countAround(helper, board, VBItems.BARLEY.get()), i + 1,
				"barley after cut " + (i + 1));
		}

		int barley = countAround(helper, board, VBItems.BARLEY.get());
		int straw = countAround(helper, board, fdItem("straw").orElseThrow());

		helper.assertValueEqual(barley, cuts, "one barley per cut");
		// With 16 cuts straw must be at least 1 and at most 15, never all or none.
		helper.assertTrue(straw > 0 && straw < cuts,
			"a straw about half the time: " + straw + " of " + cuts);

		helper.succeed();
	}

	/** The other three FD cuttings: each wild crop yields its crop plus dyes
	 *  by chance. */
	private static void cuttingBoardWildGrapesAndHops(GameTestHelper helper) {
		// One cutting recipe: its id, the wild item put on the board, the crop it gives and the
		// dye checked for.
		record Cut(String recipe, Item wild, Item crop, Item dye) {}

		// Items.DYE.pick gives the dye item for each colour: purple, yellow and lime.
		List<Cut> cuts = List.of(
			new Cut("cutting/wild_grapes", VBItems.WILD_GRAPES.get(), VBItems.RED_GRAPES.get(), Items.DYE.pick(DyeColor.PURPLE)),
			new Cut("cutting/wild_white_grapes", VBItems.WILD_WHITE_GRAPES.get(), VBItems.WHITE_GRAPES.get(), Items.DYE.pick(DyeColor.YELLOW)),
			new Cut("cutting/wild_hops", VBItems.WILD_HOPS.get(), VBItems.HOPS.get(), Items.DYE.pick(DyeColor.LIME)));

		// All three recipes are checked against fd() before the FD-only part runs.
		for (Cut cut : cuts) {
			helper.assertValueEqual(recipe(helper, cut.recipe()).isPresent(), fd(),
				cut.recipe() + " loads exactly when FD is installed");
		}

		// Without FD there is no board or knife.
		if (!fd()) {
			helper.succeed();
			return;
		}

		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		ItemStack knife = fdStack("flint_knife");
		// 16 cuts per recipe.
		final int times = 16;

		BlockPos board = new BlockPos(2, 1, 2);
		helper.setBlock(board.below(), Blocks.STONE);
		helper.setBlock(board, fdBlock("cutting_board").orElseThrow());

		// Each recipe gets its own 16 cuts, and the dropped items are discarded after it is
		// checked, so the next recipe's counts start from zero.
		for (Cut cut : cuts) {
			for (int i = 0; i < times; i++) {
				ItemStack wild = new ItemStack(cut.wild());
				player.setItemInHand(InteractionHand.MAIN_HAND, wild);
				helper.getBlockState(board).useItemOn(wild, helper.getLevel(),
					player, InteractionHand.MAIN_HAND, hit(helper, board));

				player.setItemInHand(InteractionHand.MAIN_HAND, knife);
				helper.getBlockState(board).useItemOn(knife, helper.getLevel(),
					player, InteractionHand.MAIN_HAND, hit(helper, board));
			}

			// Counts are taken around the board once all 16 cuts of this recipe are done.
			int crops = countAround(helper, board, cut.crop());
			int dyes = countAround(helper, board, cut.dye());

			helper.assertValueEqual(crops, times, cut.recipe() + ": one crop per cut");
			// With two dye rolls per cut over 16 cuts there are at most 32 dyes; the count must be
			// at least 1 and below 32.
			helper.assertTrue(dyes > 0 && dyes < 2 * times,
				cut.recipe() + ": each of the two dyes about half the time: " + dyes);

			// clear the dropped items before the next recipe
			helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(helper.absolutePos(board)).inflate(3)).forEach(Entity::discard);
		}

		helper.succeed();
	}

	/** Our aged drinks give their own buff and nothing of FD's Comfort. */
	private static void noComfort(GameTestHelper helper) {
		// FD's Comfort effect exists exactly when FD does
		assertFdThing(helper, BuiltInRegistries.MOB_EFFECT.getOptional(FDCompat.COMFORT), "FD's Comfort effect");

		// our aged wine, ale and cider: the buff in full, no Comfort, and
		// no word about Comfort in the tooltip either
		for (DrinkItem drink : List.of(DrinkItems.AGED_RED_WINE.get(),
				DrinkItems.AGED_BARLEY_ALE.get(), DrinkItems.AGED_HARD_CIDER.get())) {

			// A fresh player per drink, so effects from one drink can't carry over to the next.
			net.minecraft.world.entity.player.Player player = player(helper);
			ItemStack stack = new ItemStack(drink);
			// The drink is consumed on the player; the stack's leftover is not used.
			stack.finishUsingItem(helper.getLevel(), player);

			// The player must have the drink's own buff effect for at least the buff's listed
			// duration.
			MobEffectInstance buff = player.getEffect(drink.buff().getEffect());
			helper.assertTrue(buff != null && buff.getDuration() >= drink.buff().getDuration(),
				drink + " gives its own buff: " + buff);

			// This check only runs with FD; without FD there is no Comfort effect to find.
			BuiltInRegistries.MOB_EFFECT.get(FDCompat.COMFORT).ifPresent(comfort ->
				helper.assertFalse(player.hasEffect(comfort), drink + " gives no Comfort"));

			// Every tooltip line is searched, in lower case, through its text and its translation
			// keys.
			for (Component line : tooltip(helper, new ItemStack(drink))) {
				helper.assertFalse(text(line).toLowerCase(Locale.ROOT).contains("comfort"),
					drink + " tooltip names Comfort: " + text(line));
			}
		}

		// aged wine is still better than young, and still announces it
		helper.assertTrue(DrinkItems.AGED_RED_WINE.get().buff().getDuration()
			> DrinkItems.RED_WINE.get().buff().getDuration(), "aged lasts longer");
		// The aged wine's buff must be both longer and stronger than the young wine's.
		helper.assertTrue(DrinkItems.AGED_RED_WINE.get().buff().getAmplifier()
			> DrinkItems.RED_WINE.get().buff().getAmplifier(), "aged is stronger");
		// Boolean.TRUE.equals also treats a missing glint component as false, so the stack must
		// carry the override set to true.
		helper.assertTrue(Boolean.TRUE.equals(new ItemStack(DrinkItems.AGED_RED_WINE.get())
			.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)), "aged = glint");

		helper.succeed();
	}

	/** FD's drinks sober a Tipsy player by one level. */
	private static void fdDrinksSoberByOne(GameTestHelper helper) {
		// FD's three drinks whose effect on Tipsy is checked.
		List<String> drinks = List.of("melon_juice", "apple_cider", "milk_bottle");

		// Each drink must exist exactly when FD is loaded.
		for (String id : drinks) assertFdThing(helper, fdItem(id), "farmersdelight:" + id);

		// Without FD the drinks don't exist.
		if (!fd()) {
			helper.succeed();
			return;
		}

		for (String id : drinks) {
			// A fresh Tipsy test player for each drink, so every drink starts from the same level.
			TipsyGameTests.TestPlayer player = TipsyGameTests.player(helper);

			// Tipsy level 3 is set first, and the player must then have exactly one active effect,
			// so any other effect seen later comes from the drink.
			Tipsy.setLevel(player, 3);
			helper.assertValueEqual(player.getActiveEffects().size(), 1, "only Tipsy before " + id);
			// Drinking goes through TipsyGameTests.drink, with the stack from fdStack.
			TipsyGameTests.drink(player, fdStack(id));
			// Each drink must lower Tipsy by exactly one level, from 3 to 2.
			helper.assertValueEqual(Tipsy.getLevel(player), 2, "Tipsy after " + id);
		}

		helper.succeed();
	}

}
