package telleria.vineandbarrel.gametest;

import java.util.List;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The compat side of the game tests. */
public interface CompatProbes {

    /**
     * The mods of the compat run, as a list of names; every other member here reads or sets the
     * values of one named mod.
     */
    List<String> compatRunMods();

    /** Prepares a mock connection for a mock player. */
    void prepareMockConnection(Connection connection);

    /** AppleSkin's food values for an item. */
    FoodProperties[] appleSkinFoodValues(Player player, ItemStack food);

    /** Whether Tough As Nails' thirst is on. */
    boolean toughAsNailsThirstOn();

    /** Sets a player's thirst, the way Tough As Nails counts it. */
    void toughAsNailsSetThirst(Player player, int level, float exhaustion);

    /** Tough As Nails' thirst values for a player. */
    float[] toughAsNailsThirst(Player player);

    /**
     * Homeostatic's values for an item, or null if it has none.
     */
    float @Nullable [] homeostaticValues(ItemStack stack);

    /**
     * Thirst Was Taken's values for a stack.
     */
    int[] thirstWasTakenValues(ItemStack stack);

    /** Whether the stack restores thirst under Thirst Was Taken. */
    boolean thirstWasTakenRestoresThirst(ItemStack stack);

    /** Nutritional Balance's food groups for an item in a level. */
    Set<String> nutritionalBalanceGroups(Item item, ServerLevel level);

    /** Spice Of Life's food diversity for a player and an item. */
    double spiceOfLifeDiversity(Player player, ItemStack item);
}
