package telleria.vineandbarrel.watch.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.drink.DrinkItem;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettlePartBlock;
import telleria.vineandbarrel.kettle.KettleChimneyBlock;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.kettle.KettleTags;
import telleria.vineandbarrel.watch.WatchParts;
import telleria.vineandbarrel.watch.WatchPath;
import telleria.vineandbarrel.watch.WatchScene;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The client's index of watch scenes, read from the loaded packs. Resolves a stack,
 * a block or a JEI category to the scene it opens.
 */
public final class WatchIndex implements ResourceManagerReloadListener {

	public static final Identifier ID = VineAndBarrel.id("watch_scenes");
	public static final WatchIndex INSTANCE = new WatchIndex();

	private static final String FOLDER = "watch";

	private volatile Map<Identifier, WatchScene> scenes = Map.of();
	private volatile WatchPath path = WatchPath.EMPTY;

	private WatchIndex() {
	}

	@Override
	public void onResourceManagerReload(ResourceManager resources) {
		// Rebuild from scratch on every reload.
		Map<Identifier, WatchScene> read = new LinkedHashMap<>();
		// Sorted by namespace so the merge order is the same on every reload.
		Map<String, WatchPath> paths = new TreeMap<>();
		for (var entry : resources.listResources(FOLDER, name -> name.getPath().endsWith(".json")).entrySet()) {
			Identifier file = entry.getKey();
			// Only a path.json directly in watch/ counts. A path.json in a subfolder is read as a
			// scene.
			if (file.getPath().equals("watch/path.json")) {
				// Each namespace may ship its own path file; they are merged below.
				try (Reader reader = entry.getValue().openAsReader()) {
					WatchPath.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
							.resultOrPartial(error -> VineAndBarrel.LOGGER.error("Watch it: path {} can't be read: {}", file, error))
							.ifPresent(parsed -> paths.put(file.getNamespace(), parsed));
				} catch (Exception e) {
					VineAndBarrel.LOGGER.error("Watch it: path {} can't be read", file, e);
				}
				continue;
			}
			// The file path minus the leading "watch/" and the trailing ".json". For example,
			// vineandbarrel:watch/kettle/brewing.json gives the id vineandbarrel:kettle/brewing.
			Identifier id = file.withPath(path -> path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
			try (Reader reader = entry.getValue().openAsReader()) {
				JsonElement json = JsonParser.parseReader(reader);
				// Checked on the raw JSON before decoding. A scene whose requirements fail is
				// skipped without a log line.
				if (!WatchScene.requirementsMet(json)) continue; // the scene's requirements aren't met
				// resultOrPartial keeps a partial decode, so a scene with errors can still be
				// indexed after the error is logged.
				WatchScene.CODEC.parse(JsonOps.INSTANCE, json)
						.resultOrPartial(error -> VineAndBarrel.LOGGER.error("Watch it: scene {} can't be read: {}", file, error))
						.ifPresent(scene -> read.put(id, scene));
			} catch (Exception e) {
				VineAndBarrel.LOGGER.error("Watch it: scene {} can't be read", file, e);
			}
		}
		// The map is published whole, so readers see either the old or the new set. Map.copyOf has
		// no set iteration order, and every lookup below returns whichever match that order
		// reaches first.
		this.scenes = Map.copyOf(read);
		// vineandbarrel's path is always the base, whatever its sort position. The others are
		// merged onto it. With no path files the result is EMPTY.
		WatchPath merged = paths.getOrDefault("vineandbarrel", WatchPath.EMPTY);
		for (var other : paths.entrySet()) {
			if (!other.getKey().equals("vineandbarrel")) merged = merged.with(other.getValue());
		}
		this.path = merged;
	}

	/** The assembled path: vineandbarrel's, merged with every other namespace's. */
	public WatchPath path() {
		return this.path;
	}

	/** The scene's id, or {@code null} when it isn't indexed. */
	public @Nullable Identifier idOf(WatchScene scene) {
		for (var entry : scenes.entrySet()) {
			// Identity match: a scene object from before the last reload gives null.
			if (entry.getValue() == scene) return entry.getKey();
		}
		return null;
	}

	public Optional<WatchScene> scene(Identifier id) {
		return Optional.ofNullable(scenes.get(id));
	}

	/** A block's match: the scene, the step to open at, the optional now text and recipe. */
	public record BlockEntry(Identifier scene, int step, Optional<String> now, Optional<Identifier> recipe) {
	}

	/** The first scene whose {@code opens.items} selector matches the stack, else empty. */
	public Optional<Identifier> forItem(ItemStack stack) {
		if (stack.isEmpty()) return Optional.empty();
		for (var entry : scenes.entrySet()) {
			for (String selector : entry.getValue().opens().items()) {
				if (matches(selector, stack)) return Optional.of(entry.getKey());
			}
		}
		return Optional.empty();
	}

	/** The aging recipe for this stack, looked up only when the scene names a recipe. */
	public Optional<Identifier> recipeFor(Identifier scene, ItemStack stack) {
		Minecraft minecraft = Minecraft.getInstance();
		Optional<Identifier> written = scene(scene).flatMap(WatchScene::recipe);
		if (written.isEmpty() || minecraft.level == null) return Optional.empty();
		return WatchParts.agingRecipeFor(stack, AgingRecipes.all(minecraft.level), written);
	}

	/**
	 * The first scene whose {@code opens.blocks} entry fits this state (and its heat gate, if any),
	 * or {@link Optional#empty()}. Brew kettle parts and chimneys are read as their controller.
	 * When the scene names a recipe and the block is a filled aging barrel, the recipe of the
	 * barrel's base is included.
	 */
	public Optional<BlockEntry> forBlock(Level level, BlockPos pos, BlockState state) {
		// A kettle part or chimney stands for the whole kettle; read it through the controller.
		Optional<Boolean> kettleHeat = Optional.empty();
		if (state.getBlock() instanceof BrewKettlePartBlock || state.getBlock() instanceof KettleChimneyBlock) {
			BrewKettleBlockEntity kettle = KettleMultiblock.controllerUnder(level, pos);
			// A part with no controller below it opens nothing.
			if (kettle == null) return Optional.empty();
			// Use the controller's state; if it isn't a single kettle block, stand in with the
			// single kettle's default state at the current fill.
			BlockState own = kettle.getBlockState();
			state = own.getBlock() instanceof BrewKettleBlock ? own
					: KettleRegistry.singleOf(own.getBlock()).defaultBlockState()
							.setValue(BrewKettleBlock.FILL, BrewKettleBlockEntity.fillLevel(kettle.getServings()));
			kettleHeat = Optional.of(kettle.isHeated());
		}
		Optional<Boolean> heat = kettleHeat;
		for (var entry : scenes.entrySet()) {
			for (WatchScene.Entry block : entry.getValue().opens().blocks()) {
				if (!block.fits(state)) continue;
				// A heat gate, against the kettle's flame when one is present, else the block's own heat.
				if (!block.heated().map(h -> h == heat.orElseGet(() -> KettleTags.isHeated(level, pos))).orElse(true)) continue;
				// Data steps count from 1. The value is capped at the scene's step count and made
				// 0-based, so step 5 in a three-step scene opens at index 2. A step of 0, or a
				// scene with no steps, gives a negative index.
				int step = Math.min(block.step(), entry.getValue().steps().size()) - 1;
				Optional<Identifier> recipe = Optional.empty();
				if (entry.getValue().recipe().isPresent()
						&& level.getBlockEntity(pos) instanceof AgingBarrelBlockEntity barrel
						&& !barrel.contents().isEmpty()) {
					// Read from the block entity at pos itself, and only for a filled aging
					// barrel.
					recipe = WatchParts.agingRecipeOfBase(barrel.contents().base(), AgingRecipes.all(level));
				}
				return Optional.of(new BlockEntry(entry.getKey(), step, block.now(), recipe));
			}
		}
		return Optional.empty();
	}

	/** The scene a JEI category opens, when its {@code opens.jei} lists it. */
	public Optional<Identifier> forJeiCategory(Identifier category) {
		for (var entry : scenes.entrySet()) {
			if (entry.getValue().opens().jei().contains(category)) return Optional.of(entry.getKey());
		}
		return Optional.empty();
	}

	/** The scene's icon as a stack, or empty when the scene isn't known. */
	public ItemStack icon(Identifier id) {
		WatchScene scene = this.scenes.get(id);
		// A new one-item stack on each call.
		return scene == null ? ItemStack.EMPTY : new ItemStack(scene.icon());
	}

	private static boolean matches(String selector, ItemStack stack) {
		// Selectors are "#tag", "@drinks", "@aging_bases" or a plain item id. An unparseable id
		// never matches.
		if (selector.startsWith("#")) {
			Identifier tag = Identifier.tryParse(selector.substring(1));
			return tag != null && stack.is(TagKey.create(Registries.ITEM, tag));
		}
		if (selector.equals("@drinks")) return stack.getItem() instanceof DrinkItem;
		if (selector.equals("@aging_bases")) {
			// Any item some aging recipe takes as a base; the recipes need a level.
			Minecraft minecraft = Minecraft.getInstance();
			// With no level loaded, for example on the title screen, no recipes exist, so nothing
			// counts as a base.
			if (minecraft.level == null) return false;
			for (RecipeHolder<AgingRecipe> holder : AgingRecipes.all(minecraft.level)) {
				if (holder.value().servingsOf(stack) > 0) return true;
			}
			return false;
		}
		Identifier item = Identifier.tryParse(selector);
		return item != null && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(item);
	}
}
