package telleria.vineandbarrel.barrel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Resolves which {@link AgingRecipe} a held base starts, and keeps the usable recipe sets: a
 * cached, sorted set on the server and the synced copy on the client.
 */
public final class AgingRecipes {

    // Client: the recipes last handed over by setClientRecipes, usability-filtered the same way
    // the server's are.
    private static volatile List<RecipeHolder<AgingRecipe>> clientRecipes = List.of();

    // Server: the sorted, usability-filtered set, rebuilt whenever the level's recipe map is a new
    // object. Volatile, since a reload and the readers may run on different threads.
    private static volatile @Nullable RecipeMap sortedFor;
    /**
     * The server's view of the recipes is never null. It stays empty until the first build.
     */
    private static volatile List<RecipeHolder<AgingRecipe>> sortedServer = List.of();

    /** Bases for which we've already warned this generation — dedupe set, cleared on rebuild. */
    private static final Set<Item> WARNED = ConcurrentHashMap.newKeySet();

    private AgingRecipes() {}

    /** Rebuilds the server cache on a datapack sync, if the overworld is loaded. */
    public static void onDatapackSync(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // The overworld can be null during an early sync. The cache is then built on a later call
        // to all().
        if (overworld != null) all(overworld);
    }

    /** Builds the server cache once the server has started. */
    public static void onServerStarted(MinecraftServer server) {
        all(server.overworld());
    }

    /** Loads the client's copy from the synced recipes; problems are dropped silently here. */
    public static void setClientRecipes(Collection<RecipeHolder<AgingRecipe>> recipes) {
        // The client has no log to report to here, so skipped recipes only drop out.
        clientRecipes = usable(recipes, msg -> { });
    }

    /** The usable aging recipes, sorted by id. */
    public static List<RecipeHolder<AgingRecipe>> all(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            RecipeMap map = serverLevel.recipeAccess().recipes;
            // This is an identity check. Any new RecipeMap object triggers a rebuild, even one
            // with equal contents.
            if (sortedFor != map) {
                sortedServer = usable(map.byType(BarrelRegistry.AGING.get()), VineAndBarrel.LOGGER::error);
                sortedFor = map; // after: a concurrent reader keeps the previous, still-consistent set meanwhile
                // This clear comes after the swap, so each base warns at most once per recipe set.
                WARNED.clear();
            }
            return sortedServer;
        }
        // Client levels get the synced copy, which is empty until setClientRecipes runs.
        return clientRecipes;
    }

    /**
     * The recipes that can actually serve their drink, sorted by id. Each skipped recipe is
     * reported with the reason.
     */
    public static List<RecipeHolder<AgingRecipe>> usable(Collection<RecipeHolder<AgingRecipe>> recipes, Consumer<String> report) {
        List<RecipeHolder<AgingRecipe>> list = new ArrayList<>();
        for (RecipeHolder<AgingRecipe> holder : recipes) {
            Optional<String> problem = holder.value().problem();
            if (problem.isPresent()) {
                report.accept("Ignoring aging recipe " + holder.id().identifier() + ": " + problem.get());
            } else {
                list.add(holder);
            }
        }
        // Sorting by id string is what makes forBase's first match the lowest id.
        list.sort(Comparator.comparing(h -> h.id().identifier().toString()));
        // The list is immutable, so it can be handed to concurrent readers as it is.
        return List.copyOf(list);
    }

    /** The recipe {@code stack} is a base of, or null. Two recipes naming one base is a datapack bug we log, not guess: the lowest id wins. */
    public static @Nullable AgingRecipe forBase(Level level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        RecipeHolder<AgingRecipe> chosen = null;
        for (RecipeHolder<AgingRecipe> holder : all(level)) {
            // Zero servings means the stack is neither this recipe's base nor its bucket.
            if (holder.value().servingsOf(stack) <= 0) continue;
            if (chosen == null) {
                chosen = holder;
            } else {
                // Only the server warns. The add returns false for an item already warned about,
                // which keeps the log to one line per item.
                if (!level.isClientSide() && WARNED.add(stack.getItem())) {
                    VineAndBarrel.LOGGER.warn("Aging recipes {} and {} both start from {}; using {} (the lowest id)",
                            chosen.id().identifier(), holder.id().identifier(), stack.getItem(), chosen.id().identifier());
                }
                // Only the first clash is reported, and later matches are not looked at.
                break;
            }
        }
        return chosen == null ? null : chosen.value();
    }
}
