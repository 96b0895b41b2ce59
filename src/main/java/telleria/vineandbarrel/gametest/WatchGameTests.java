/*
 * Registers two game tests that check the mod's watch scene JSON files against the live server:
 * its registries, recipe manager, advancements and the English language file. The first test lists
 * every scene in the watch folder, parses each one, and collects problems rather than stopping at
 * the first one: missing lines, wrong placeholder counts, unknown items, blocks, sounds, recipes
 * and scenes, and figures used before they arrive. It then checks path.json, whose stations and
 * branches must name those scenes. The second test runs the barrel scene once for each distinct
 * aging base and checks that it resolves to that recipe's items, vessel and caption keys.
 */
package telleria.vineandbarrel.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.watch.WatchParts;
import telleria.vineandbarrel.watch.WatchPath;
import telleria.vineandbarrel.watch.WatchScene;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Reads every scene in the jar, parses it, and checks what the parser cannot.
 */
final class WatchGameTests {
	/**
	 * Classpath folder holding the scene files and path.json; it is used both as a resource prefix
	 * and to find the directory to list.
	 */
	private static final String FOLDER = "/assets/vineandbarrel/watch/";

	private WatchGameTests() {
	}

	/**
	 * Both tests are registered by name through VBGameTests, so these names are what the test
	 * runner reports.
	 */
	static void registerAll() {
		VBGameTests.test("watch_scenes_are_complete", WatchGameTests::scenesAreComplete);
		VBGameTests.test("watch_aging_scene_plays_each_base", WatchGameTests::agingScenePlaysEachBase);
	}

	/**
	 * Problems from every scene pile up in one list, and a single assertion at the end reports
	 * them all together.
	 */
	private static void scenesAreComplete(GameTestHelper helper) {
		JsonObject lang = read(helper, "/assets/vineandbarrel/lang/en_us.json");
		List<String> problems = new ArrayList<>();
		List<String> names = sceneFiles(helper);

		// At least five scene files must be found, which guards against the listing quietly
		// returning too few.
		helper.assertTrue(names.size() >= 5, "only " + names.size() + " scenes in " + FOLDER + ": " + names);

		for (String name : names) {
			JsonObject json = read(helper, FOLDER + name + ".json");
			// A scene whose requirements are not met is skipped whole, before parsing, so none of
			// its contents are checked.
			if (!WatchScene.requirementsMet(json)) {
				continue;
			}
			// resultOrPartial records each parse error under the scene's name; if no result at all
			// comes back, the rest of that scene's checks are skipped.
			Optional<WatchScene> parsed = WatchScene.CODEC.parse(JsonOps.INSTANCE, json)
					.resultOrPartial(e -> problems.add(name + ": " + e));
			if (parsed.isEmpty()) {
				continue;
			}
			WatchScene scene = parsed.get();
			key(lang, scene.title(), name, problems);

			// A figure has to be on the stage before anything points at them or acts for them.
			Set<String> figures = new java.util.HashSet<>();
			// Steps are walked in order and the figures set grows as they go, so the order of
			// steps in the file matters.
			for (WatchScene.Step step : scene.steps()) {
				for (String caption : step.captions()) {
					key(lang, caption, name, problems);
					// Every %s in the line is filled by one of the step's parts.
					int args = lang.has(caption) ? countArgs(lang.get(caption).getAsString()) : step.with().size();
					if (args != step.with().size()) {
						problems.add(name + ": " + caption + " has " + args + " %s, the step names " + step.with().size());
					}
				}
				for (Either<Holder<Item>, WatchScene.RecipePart> with : step.with()) {
					part(helper, with, name, problems, true);
				}
				for (WatchScene.CaptionVariant variant : step.variants()) {
					item(helper, variant.of(), name, problems);
					for (String selector : variant.items()) {
						// A selector starting with # only has to parse as an identifier; a plain
						// selector must also be a registered item.
						Identifier id = Identifier.tryParse(selector.startsWith("#") ? selector.substring(1) : selector);
						if (id == null || (!selector.startsWith("#") && !BuiltInRegistries.ITEM.containsKey(id))) {
							problems.add(name + ": a caption variant names " + selector + ", which isn't an item");
						}
					}
				}
				for (WatchScene.Action action : step.actions()) {
					check(helper, name, action, figures, problems);
				}
				// The anchor is checked after this step's actions, so a figure that arrives in the
				// same step may already be pointed at.
				step.anchor().flatMap(WatchScene.Anchor::figure).filter(figure -> !figures.contains(figure))
						.ifPresent(figure -> problems.add(name + ": a caption points at " + figure + ", who is not on the stage"));
			}

			// Needs are checked as items, so a time part here is reported.
			for (Either<Holder<Item>, WatchScene.RecipePart> need : scene.needs()) {
				item(helper, need, name, problems);
			}
			for (WatchScene.Entry entry : scene.opens().blocks()) {
				entry.now().ifPresent(now -> key(lang, now, name, problems));
				if (!BuiltInRegistries.BLOCK.containsKey(entry.block())) {
					problems.add(name + ": no block " + entry.block());
				} else {
					StateDefinition<Block, BlockState> states = BuiltInRegistries.BLOCK.getValue(entry.block()).getStateDefinition();
					// Each state name must exist on the block and its value string must parse for
					// that property.
					entry.when().forEach((property, value) -> {
						Property<?> found = states.getProperty(property);
						if (found == null || found.getValue(value).isEmpty()) {
							problems.add(name + ": " + entry.block() + " has no state " + property + "=" + value);
						}
					});
				}
				// A step equal to the step count is accepted; only a larger one is reported.
				if (entry.step() > scene.steps().size()) {
					problems.add(name + ": " + entry.block() + " opens at step " + entry.step() + " of " + scene.steps().size());
				}
			}
			scene.recipe().ifPresent(recipe -> recipe(helper, recipe, name, problems));
			for (Identifier also : scene.also()) {
				if (!isScene(also, names)) {
					problems.add(name + ": offers " + also + ", which isn't one of the scenes");
				}
			}
		}

		// path.json is checked once, after all scenes, using the same list of scene names.
		checkPath(helper, lang, names, problems);

		helper.assertTrue(problems.isEmpty(), "scene problems: " + problems);
		helper.succeed();
	}

	private static void checkPath(GameTestHelper helper, JsonObject lang, List<String> names, List<String> problems) {
		// path.json sits among the scenes, but it is not one of them.
		Optional<WatchPath> parsed = WatchPath.CODEC.parse(JsonOps.INSTANCE, read(helper, FOLDER + "path.json"))
				.resultOrPartial(e -> problems.add("path: " + e));
		if (parsed.isEmpty()) {
			return;
		}
		WatchPath path = parsed.get();

		if (path.stations().isEmpty()) {
			problems.add("path: no stations");
		}
		// Stations are all gathered before branches are looked at, so a branch may hang under a
		// station listed after it.
		Set<Identifier> stations = new java.util.HashSet<>();
		for (WatchPath.Station station : path.stations()) {
			key(lang, station.verb(), "path", problems);
			if (!isScene(station.scene(), names)) {
				problems.add("path: station " + station.scene() + " is not one of the scenes");
			}
			// An advancement is only looked up when the station names one; the server's
			// advancement list must already hold it.
			station.advancement().filter(id -> helper.getLevel().getServer().getAdvancements().get(id) == null)
					.ifPresent(id -> problems.add("path: no advancement " + id));
			stations.add(station.scene());
		}
		for (WatchPath.Branch branch : path.branches()) {
			branch.note().ifPresent(note -> key(lang, note, "path", problems));
			if (!stations.contains(branch.after())) {
				problems.add("path: branch " + branch.scene() + " hangs under " + branch.after() + ", which is not a station");
			}
			if (!isScene(branch.scene(), names)) {
				problems.add("path: branch " + branch.scene() + " is not one of the scenes");
			}
		}
	}

	/**
	 * Only scene ids in the vineandbarrel namespace can match; the path is compared with the file
	 * names, which have no .json on the end.
	 */
	private static boolean isScene(Identifier id, List<String> names) {
		return id.getNamespace().equals("vineandbarrel") && names.contains(id.getPath());
	}

	/** The scene files, read off the disc. */
	private static List<String> sceneFiles(GameTestHelper helper) {
		// URISyntaxException and IOException are both rethrown as IllegalStateException, which
		// fails the test.
		try {
			// path.json is how this finds where the scenes are.
			URL known = VineAndBarrel.class.getResource(FOLDER + "path.json");
			helper.assertTrue(known != null, FOLDER + "path.json is in the mod");
			URI uri = known.toURI();
			FileSystem opened = null;
			Path pathFile;
			// A jar URI needs a zip file system; a plain file URI is used directly, as happens
			// when resources sit in a directory.
			if (uri.getScheme().equals("jar")) {
				// Inside a jar, its file system has to be found or opened first.
				try {
					pathFile = FileSystems.getFileSystem(uri).provider().getPath(uri);
				} catch (FileSystemNotFoundException e) {
					// A file system opened here is closed in the finally block, while one that was
					// already open is left alone.
					opened = FileSystems.newFileSystem(uri, Map.of());
					pathFile = opened.provider().getPath(uri);
				}
			} else {
				pathFile = Path.of(uri);
			}
			Path dir = pathFile.getParent();
			try (java.util.stream.Stream<Path> files = Files.list(dir)) {
				// Files.list reads only the top level of the folder; the names come back sorted
				// without extension, so aging_barrel.json becomes aging_barrel.
				return files.map(file -> file.getFileName().toString())
						.filter(file -> file.endsWith(".json") && !file.equals("path.json"))
						.map(file -> file.substring(0, file.length() - ".json".length()))
						.sorted().toList();
			} finally {
				if (opened != null) {
					opened.close();
				}
			}
		} catch (IOException | java.net.URISyntaxException e) {
			throw new IllegalStateException("can't list " + FOLDER, e);
		}
	}

	/**
	 * Cases are tried in order, so a figure's entrance is recorded before the general figure
	 * action case can check it. Actions matched by no case pass without any check.
	 */
	private static void check(GameTestHelper helper, String name, WatchScene.Action action, Set<String> figures, List<String> problems) {
		switch (action) {
			case WatchScene.Barrel barrel -> recipe(helper, barrel.recipe(), name, problems);
			case WatchScene.Kettle kettle -> brewing(helper, kettle.recipe(), name, problems);
			case WatchScene.Particles particles -> particles.colorOf().ifPresent(item -> item(helper, item, name, problems));
			// A timelapse's days part goes through the same check as a step part, with times
			// allowed.
			case WatchScene.Timelapse lapse -> lapse.daysOf().ifPresent(part -> part(helper, Either.<Holder<Item>, WatchScene.RecipePart>right(part), name, problems, true));
			case WatchScene.Sound sound -> {
				if (!BuiltInRegistries.SOUND_EVENT.containsKey(sound.sound())) {
					problems.add(name + ": no sound event " + sound.sound());
				}
			}
			case WatchScene.Figure figure -> figures.add(figure.id());
			// Every other figure action has to come after its figure is on the stage.
			case WatchScene.FigureAction other -> {
				if (!figures.contains(other.id())) {
					problems.add(name + ": " + other.type().getSerializedName() + " for " + other.id() + " before it is on the stage");
				}
				if (other instanceof WatchScene.Hold hold) {
					item(helper, hold.item(), name, problems);
				}
			}
			default -> {
			}
		}
	}

	/**
	 * Items must not name a time part; otherwise the checks are the same as for a part.
	 */
	private static void item(GameTestHelper helper, Either<Holder<Item>, WatchScene.RecipePart> item, String name, List<String> problems) {
		part(helper, item, name, problems, false);
	}

	/** A part, which must name a recipe of the fitting type. {@code times} says whether the part may name a time instead of an item. */
	private static void part(GameTestHelper helper, Either<Holder<Item>, WatchScene.RecipePart> item, String name, List<String> problems, boolean times) {
		// A part given directly as an item holder passes without any check; only a recipe part is
		// looked up.
		item.ifRight(part -> {
			switch (part.part()) {
				case "young" -> {
					recipe(helper, part.recipe(), name, problems);
				}
				case "base", "aged", "vessel" -> recipe(helper, part.recipe(), name, problems);
				// A time part names an aging recipe too, but it is allowed only where times is
				// true, as for step parts and timelapse days.
				case "aging_time", "fermenting_time" -> {
					if (times) {
						recipe(helper, part.recipe(), name, problems);
					} else {
						problems.add(name + ": " + part.part() + " is a time, not an item");
					}
				}
				// Ingredient and result come from a brewing recipe rather than an aging one.
				case "ingredient", "result" -> brewing(helper, part.recipe(), name, problems);
				case "bucket" -> {
					// A bucket may belong to either recipe type.
					if (!isType(helper, part.recipe(), BarrelRegistry.AGING.get()) && !isType(helper, part.recipe(), KettleRegistry.BREWING.get())) {
						problems.add(name + ": no aging or brewing recipe " + part.recipe());
					}
				}
				// Any other part name is reported, even if its recipe exists.
				default -> problems.add(name + ": no recipe part " + part.part());
			}
		});
	}

	private static void recipe(GameTestHelper helper, Identifier id, String name, List<String> problems) {
		if (!isType(helper, id, BarrelRegistry.AGING.get())) {
			problems.add(name + ": no aging recipe " + id);
		}
	}

	private static void brewing(GameTestHelper helper, Identifier id, String name, List<String> problems) {
		if (!isType(helper, id, KettleRegistry.BREWING.get())) {
			problems.add(name + ": no brewing recipe " + id);
		}
	}

	/**
	 * An id with no recipe gives false; the type is compared by identity with the registered
	 * recipe type.
	 */
	private static boolean isType(GameTestHelper helper, Identifier id, net.minecraft.world.item.crafting.RecipeType<?> type) {
		Optional<RecipeHolder<?>> recipe = helper.getLevel()
				.recipeAccess()
				.byKey(ResourceKey.create(Registries.RECIPE, id));
		return recipe.isPresent() && recipe.get().value().getType() == type;
	}

	/** Counts the %s's in a line, the positional form {@code %1$s} included. */
	private static int countArgs(String line) {
		int count = 0;
		// The group makes the digits and dollar sign optional, so both %s and %1$s match; other
		// specifiers such as %d are not counted.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("%(\\d+\\$)?s").matcher(line);
		while (matcher.find()) {
			count++;
		}
		return count;
	}

	/**
	 * The barrel scene plays for every drink the barrel will age; this checks that each one gets its own items, vessel and lines.
	 */
	private static void agingScenePlaysEachBase(GameTestHelper helper) {
		JsonObject lang = read(helper, "/assets/vineandbarrel/lang/en_us.json");
		// getOrThrow fails the test at once if the barrel scene does not parse, since every later
		// check needs it.
		WatchScene scene = WatchScene.CODEC.parse(JsonOps.INSTANCE, read(helper, FOLDER + "aging_barrel.json")).getOrThrow();
		helper.assertTrue(scene.recipe().isPresent(), "the barrel scene names the recipe it is written for");
		List<String> problems = new ArrayList<>();
		WatchParts.Recipes recipes = serverRecipes(helper);

		// At least seven aging recipes must be loaded, so the loop below has enough bases to
		// cover.
		List<RecipeHolder<AgingRecipe>> all = AgingRecipes.all(helper.getLevel());
		helper.assertTrue(all.size() >= 7, "only " + all.size() + " aging recipes");
		Item mug = BuiltInRegistries.ITEM.getValue(VineAndBarrel.id("mug"));
		Item glass = BuiltInRegistries.ITEM.getValue(VineAndBarrel.id("wine_glass"));

		// Each base is checked once.
		Set<Item> bases = new java.util.HashSet<>();
		for (RecipeHolder<AgingRecipe> holder : all) {
			Identifier id = holder.id().identifier();
			AgingRecipe recipe = holder.value();
			// HashSet.add returns false for a repeat, so only the first recipe in list order with
			// a given base is checked.
			if (!bases.add(recipe.base().value())) {
				continue; // Another recipe with a base already checked.
			}
			List<ItemStack> asks = new ArrayList<>();
			// The scene may be asked for by the base itself or by the recipe's bucket, and each
			// ask must resolve to this recipe.
			asks.add(new ItemStack(recipe.base()));
			recipe.bucket().ifPresent(bucket -> asks.add(new ItemStack(bucket)));
			for (ItemStack ask : asks) {
				Optional<Identifier> played = WatchParts.agingRecipeFor(ask, all, scene.recipe());
				if (!played.equals(Optional.of(id))) {
					problems.add(ask.getItem() + " plays " + played + " instead of " + id);
				}
			}
			// And by the base alone, as a barrel filled with it.
			if (!WatchParts.agingRecipeOfBase(new ItemStack(recipe.base()), all).equals(Optional.of(id))) {
				problems.add("a barrel of " + recipe.base().value() + " doesn't play " + id);
			}

			// Parts are resolved against this recipe, so every item and caption key below belongs
			// to it.
			WatchParts parts = WatchParts.of(scene, recipes, Optional.of(id));

			// What the scene says you need has to be this recipe's pour and vessel, never the other vessel.
			Item pour = recipe.bucket().map(Holder::value).orElse(recipe.base().value());
			Item vessel = WatchParts.vesselOf(recipe).getItem();
			// Any vessel that is not the mug is paired against the mug as the other vessel.
			Item other = vessel == mug ? glass : mug;
			// Each need is resolved through parts to an item, so it can be compared with this
			// recipe's own items.
			List<Item> needs = scene.needs().stream().map(parts::item).map(ItemStack::getItem).toList();
			if (!needs.contains(pour) || !needs.contains(vessel) || needs.contains(other)) {
				problems.add(id + ": What you need is " + needs + " (its " + pour + " and " + vessel + ", never " + other + ")");
			}

			// The same items go into the brewer's hands, along with the young and aged drink.
			List<Item> held = new ArrayList<>();
			for (WatchScene.Step step : scene.steps()) {
				for (WatchScene.Action action : step.actions()) {
					if (action instanceof WatchScene.Hold hold) {
						held.add(parts.item(hold.item()).getItem());
					}
				}
			}
			// The held items must cover the pour, the vessel, and the young and aged drinks, and
			// must not include the other vessel.
			if (!held.contains(pour) || !held.contains(vessel) || held.contains(other) || !held.contains(recipe.young().getItem()) || !held.contains(recipe.aged().getItem())) {
				problems.add(id + ": the brewer holds " + held + " (its " + pour + ", " + vessel + ", young and aged drink)");
			}

			// The first line names what is poured: wort or must where the base is one.
			String base = BuiltInRegistries.ITEM.getKey(recipe.base().value()).getPath();
			// For example, a base path ending in _wort_bottle expects the first caption key plus
			// .wort; honey_must_bottle expects .must; any other base expects the plain key.
			String expectedPour = base.endsWith("_wort_bottle") ? ".wort" : base.equals("honey_must_bottle") ? ".must" : "";
			String pourKey = parts.captionKey(scene.steps().getFirst());
			if (!pourKey.equals(scene.steps().getFirst().caption() + expectedPour)) {
				problems.add(id + ": pouring " + base + " says " + pourKey);
			}

			// The lines name the recipe's own vessel.
			// A missing English line is already reported by watch_scenes_are_complete.
			boolean mugLine = false;
			for (WatchScene.Step step : scene.steps()) {
				String key = parts.captionKey(step);
				// The flag stays true once any step's key ends in .mug.
				mugLine |= key.endsWith(".mug");
				// A missing line reads as empty, so it is never flagged for naming the wrong
				// vessel.
				String english = lang.has(key) ? lang.get(key).getAsString() : "";
				// The && pairs bind before the ||, so each vessel is checked only against the
				// other one's word; a vessel that is neither is never checked.
				if (vessel == mug && english.contains("glass") || vessel == glass && english.contains("mug")) {
					problems.add(id + ": " + key + " (" + english + ") names the other vessel");
				}
				// Building the caption must not throw.
				parts.caption(step).getString();
			}
			// At least one .mug key must appear exactly when the recipe is served in the mug.
			if (mugLine != (vessel == mug)) {
				problems.add(id + ": served in " + vessel + ", " + (mugLine ? "a line says mug" : "no line says mug"));
			}
		}

		// Asking with a vessel plays a recipe served in it.
		for (Item vessel : List.of(mug, glass)) {
			Optional<Identifier> played = WatchParts.agingRecipeFor(new ItemStack(vessel), all, scene.recipe());
			// aging returns null for an unknown id, and Optional.map turns that into empty, which
			// is reported.
			Optional<AgingRecipe> recipe = played.map(recipes::aging);
			if (recipe.isEmpty() || WatchParts.vesselOf(recipe.get()).getItem() != vessel) {
				problems.add("asked for " + vessel + ", the scene plays " + played);
			}
		}
		// The glass must resolve to the very recipe the scene names, not just any recipe served in
		// a glass.
		if (!WatchParts.agingRecipeFor(new ItemStack(glass), all, scene.recipe()).equals(scene.recipe())) {
			problems.add("a wine glass doesn't play the red wine the scene is written for");
		}

		helper.assertTrue(problems.isEmpty(), "barrel scene variants: " + problems);
		helper.succeed();
	}

	/** The server's recipes by id. */
	private static WatchParts.Recipes serverRecipes(GameTestHelper helper) {
		// Each lookup returns null when the id is unknown or names a recipe of the other class.
		return new WatchParts.Recipes() {
			@Override
			public AgingRecipe aging(Identifier id) {
				return helper.getLevel().recipeAccess().byKey(ResourceKey.create(Registries.RECIPE, id))
						.map(RecipeHolder::value)
						.filter(AgingRecipe.class::isInstance)
						.map(AgingRecipe.class::cast)
						.orElse(null);
			}

			@Override
			public BrewingRecipe brewing(Identifier id) {
				return helper.getLevel().recipeAccess().byKey(ResourceKey.create(Registries.RECIPE, id))
						.map(RecipeHolder::value)
						.filter(BrewingRecipe.class::isInstance)
						.map(BrewingRecipe.class::cast)
						.orElse(null);
			}
		};
	}

	/**
	 * Only the key's presence is checked; an empty value still passes.
	 */
	private static void key(JsonObject lang, String key, String name, List<String> problems) {
		if (!lang.has(key)) {
			problems.add(name + ": no English line for " + key);
		}
	}

	/**
	 * A missing resource fails the test through the assertion; a file whose top level is not an
	 * object makes Gson's getAsJsonObject throw.
	 */
	private static JsonObject read(GameTestHelper helper, String path) {
		try (InputStream in = VineAndBarrel.class.getResourceAsStream(path)) {
			helper.assertTrue(in != null, path + " is in the jar");
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
