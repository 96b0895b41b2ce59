package telleria.vineandbarrel.watch;

import com.mojang.datafixers.util.Either;

import java.util.Collection;
import java.util.Optional;

import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.BarrelStatus;
import telleria.vineandbarrel.kettle.BrewingRecipe;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

/**
 * Resolves scene data against the available recipes, so a scene can point at a recipe and use its
 * parts. References to the scene's written recipe are remapped to the asked-for recipe when one is
 * given, so the drawn parts and the timings come from the same recipe.
 */
public record WatchParts(Recipes recipes, Optional<Identifier> written, Optional<Identifier> asked) {
	/** The asked-for recipe only applies when the scene names a recipe of its own. */
	public static WatchParts of(WatchScene scene, Recipes recipes, Optional<Identifier> asked) {
		// Without a recipe of the scene's own, nothing can be remapped, so the asked id is
		// dropped.
		return new WatchParts(recipes, scene.recipe(), asked.filter(id -> scene.recipe().isPresent()));
	}
    /** Recipe lookup by id. */
	public interface Recipes {
		@Nullable AgingRecipe aging(Identifier id);
		@Nullable BrewingRecipe brewing(Identifier id);
	}

	public Identifier recipe(Identifier named) {
		// Only references to the scene's written recipe are swapped for the asked one. Other ids,
		// and everything when either is absent, pass through unchanged.
		return asked.isPresent() && written.isPresent() && written.get().equals(named) ? asked.get() : named;
	}

	/** The item this part names, empty when its recipe isn't found. */
	public ItemStack item(Either<Holder<Item>, WatchScene.RecipePart> ref) {
		return ref.map(ItemStack::new, this::fromRecipe);
	}

	private ItemStack fromRecipe(WatchScene.RecipePart part) {
		Identifier id = recipe(part.recipe());
		// Result and ingredient only come from a brewing recipe. If none is found the part is
		// empty, and no aging recipe is tried.
		if (part.part().equals("result") || part.part().equals("ingredient")) {
			BrewingRecipe recipe = recipes.brewing(id);
			if (recipe == null) return ItemStack.EMPTY;
			if (part.part().equals("result")) return recipe.result().copyWithCount(1);
			// Uses the first item of the first ingredient. The part is empty when there are no
			// ingredients or items.
			return recipe.ingredients().stream().findFirst()
					.flatMap(ingredient -> ingredient.items().findFirst()).map(ItemStack::new).orElse(ItemStack.EMPTY);
		}
		// A bucket comes from the brewing recipe when one has this id. Otherwise it comes from the
		// aging recipe, which falls back to its base item.
		if (part.part().equals("bucket") && recipes.brewing(id) != null) return recipes.brewing(id).bucket();
		AgingRecipe recipe = recipes.aging(id);
		if (recipe == null) return ItemStack.EMPTY;
		return switch (part.part()) {
			case "base" -> new ItemStack(recipe.base());
			case "bucket" -> recipe.bucket().<ItemStack>map(ItemStack::new).orElseGet(() -> new ItemStack(recipe.base()));
			case "young" -> recipe.young();
			case "aged" -> recipe.aged();
			case "vessel" -> vesselOf(recipe);
			default -> ItemStack.EMPTY;
		};
	}

	public static ItemStack vesselOf(AgingRecipe recipe) {
		Item vessel = AgingBarrelBlockEntity.vesselOf(recipe.young());
		return vessel == null ? ItemStack.EMPTY : new ItemStack(vessel);
	}

	/** A phase's tick count, read from the recipe. */
	public Optional<Integer> ticks(WatchScene.RecipePart part) {
		if (!part.part().equals("fermenting_time") && !part.part().equals("aging_time")) return Optional.empty();
		AgingRecipe recipe = recipes.aging(recipe(part.recipe()));
		if (recipe == null) return Optional.empty();
		return Optional.of(part.part().equals("fermenting_time") ? recipe.fermentingTime() : recipe.agingTime());
	}

	/** A timelapse's length in days, taken from the recipe's ticks when given, clamped to 0.25-30. */
	public float days(WatchScene.Timelapse lapse) {
		// Recipe ticks become days at 24,000 ticks a day. So 48,000 gives 2, and 1,000 gives 0.04,
		// clamped up to 0.25. When there are no ticks, lapse.days() is used without the clamp.
		return lapse.daysOf().flatMap(this::ticks)
				.map(ticks -> Mth.clamp(ticks / 24_000.0F, 0.25F, 30.0F))
				.orElse(lapse.days());
	}

	/** The first variant that fits its resolved item, else the default caption. */
	public String captionKey(WatchScene.Step step) {
		for (var variant : step.variants()) {
			ItemStack item = item(variant.of());
			// An empty item never selects a variant.
			if (!item.isEmpty() && variant.fits(item)) return variant.caption();
		}
		return step.caption();
	}

	public Component caption(WatchScene.Step step) {
		return Component.translatable(captionKey(step), step.with().stream()
				.map(this::text).toArray());
	}

	/** Ticks as day durations, items by their own name, "?" when nothing resolves. */
	public Component text(Either<Holder<Item>, WatchScene.RecipePart> ref) {
		// Time parts read as days before being tried as items.
		var ticks = ref.right().flatMap(this::ticks);
		if (ticks.isPresent()) return BarrelStatus.days(ticks.get());
		ItemStack item = item(ref);
		return item.isEmpty() ? Component.literal("?") : item.getHoverName();
	}

	/**
	 * The aging recipe for a stack: the first recipe that has servings of it, else a recipe whose
	 * vessel matches the stack, preferring the written recipe among those.
	 */
	public static Optional<Identifier> agingRecipeFor(ItemStack stack,
			Collection<RecipeHolder<AgingRecipe>> all, Optional<Identifier> written) {
		if (stack.isEmpty()) return Optional.empty();
		// A recipe with servings of the stack beats any vessel match, even the written recipe.
		for (var holder : all) {
			if (holder.value().servingsOf(stack) > 0) return Optional.of(holder.id().identifier());
		}
		Optional<Identifier> byVessel = Optional.empty();
		for (var holder : all) {
			ItemStack vessel = vesselOf(holder.value());
			if (vessel.isEmpty() || !ItemStack.isSameItem(vessel, stack)) continue;
			// Among vessel matches the written recipe wins; otherwise the first match in
			// collection order is kept.
			if (written.isPresent() && written.get().equals(holder.id().identifier())) return written;
			if (byVessel.isEmpty()) byVessel = Optional.of(holder.id().identifier());
		}
		return byVessel;
	}

	/** The first aging recipe whose base is this item. */
	public static Optional<Identifier> agingRecipeOfBase(ItemStack base,
			Collection<RecipeHolder<AgingRecipe>> all) {
		for (var holder : all) {
			// An empty base never matches any recipe.
			if (!base.isEmpty() && base.is(holder.value().base())) return Optional.of(holder.id().identifier());
		}
		return Optional.empty();
	}
}
