package telleria.vineandbarrel.compat.jei;

import java.util.Comparator;
import java.util.List;

import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.kettle.KettleRegistry;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;

/**
 * The last recipe set received from the server, from which JEI lists brewing and aging.
 */
public final class JeiRecipeCache {

    /**
     * Empty until the server sends recipes, so both lists are empty before that.
     */
    private static RecipeMap recipes = RecipeMap.EMPTY;

    private JeiRecipeCache() {
    }

    public static void onRecipesReceived(RecipeMap received) {
        // The whole set is replaced, never merged.
        recipes = received;
    }

    /**
     * Sorted by the text of each recipe id, so the JEI page keeps a stable order.
     */
    public static List<RecipeHolder<BrewingRecipe>> brewing() {
        // Compares ids as text, so the order is alphabetical by namespace and path.
        return recipes.byType(KettleRegistry.BREWING.get()).stream()
                .sorted(Comparator.comparing(holder -> holder.id().identifier().toString()))
                .toList();
    }

    public static List<RecipeHolder<AgingRecipe>> aging() {
        // Any messages the usable filter reports are discarded here.
        return AgingRecipes.usable(recipes.byType(BarrelRegistry.AGING.get()), message -> {});
    }
}
