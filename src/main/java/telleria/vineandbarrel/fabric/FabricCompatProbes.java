/*
 * Serves the compat GameTests on Fabric. Each CompatProbes method hands its call to a small nested
 * class that talks to one mod's API, so a mod's classes are touched only when its probe runs.
 * AppleSkin, Tough As Nails, Homeostatic, Thirst Was Taken and Spice of Life each get such a
 * class. The Nutritional Balance probe throws UnsupportedOperationException, and
 * prepareMockConnection does nothing.
 */
package telleria.vineandbarrel.fabric;

import com.thirstwastaken2.api.ThirstApi;

import homeostatic.common.item.DrinkableItem;
import homeostatic.common.item.DrinkableItemManager;

import java.util.List;
import java.util.Set;

import telleria.vineandbarrel.gametest.CompatProbes;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import squeek.appleskin.api.event.FoodValuesEvent;

import team.creative.solonion.common.SOLOnion;

import toughasnails.api.thirst.IThirst;
import toughasnails.api.thirst.ThirstHelper;

/**
 * The compat test probes on Fabric, one per soft dependency, each calling into that mod's API.
 */
public final class FabricCompatProbes implements CompatProbes {
    @Override
    public List<String> compatRunMods() {
        // the mods loaded for the compat test run
        return List.of("toughasnails", "glitchcore", "homeostatic", "thirstwastaken2", "solonion", "creativecore");
    }

    @Override
    public void prepareMockConnection(Connection connection) {
        // nothing to prepare on Fabric
    }

    @Override
    public FoodProperties[] appleSkinFoodValues(Player player, ItemStack stack) {
        return AppleSkin.foodValues(player, stack);
    }

    @Override
    public boolean toughAsNailsThirstOn() {
        return Tan.thirstOn();
    }

    @Override
    public void toughAsNailsSetThirst(Player player, int thirst, float hydration) {
        Tan.setThirst(player, thirst, hydration);
    }

    @Override
    public float[] toughAsNailsThirst(Player player) {
        return Tan.thirst(player);
    }

    /**
     * Null when Homeostatic has no drinkable entry for the stack, else amount, saturation and
     * chance in that order.
     */
    @Override public float @Nullable [] homeostaticValues(ItemStack stack) {
        return Homeostatic.values(stack);
    }

    @Override
    public int[] thirstWasTakenValues(ItemStack stack) {
        return Twt.values(stack);
    }

    @Override
    public boolean thirstWasTakenRestoresThirst(ItemStack stack) {
        return Twt.restoresThirst(stack);
    }

    @Override
    public Set<String> nutritionalBalanceGroups(Item item, ServerLevel level) {
        // Always throws, so a Nutritional Balance test run on Fabric fails here instead of getting
        // groups back.
        throw new UnsupportedOperationException("Nutritional Balance has no Fabric build");
    }

    @Override
    public double spiceOfLifeDiversity(Player player, ItemStack stack) {
        return Sol.diversity(player, stack);
    }

    /** Leaf classes, so an absent mod is a {@link NoClassDefFoundError} at first call inside a test
     *  method: the failure that says exactly which one is missing. */
    private static final class AppleSkin {
        static FoodProperties[] foodValues(Player player, ItemStack stack) {
            // A stack without a FOOD component counts as 0 nutrition, 0 saturation and not always
            // edible.
            FoodProperties base = stack.getOrDefault(DataComponents.FOOD, new FoodProperties(0, 0f, false));
            // The event starts with the same value as default and modified, so index 1 differs
            // from index 0 only if a listener changes the modified food.
            FoodValuesEvent event = new FoodValuesEvent(player, stack, base, base);
            // Runs the registered AppleSkin listeners on the event before its two values are read.
            FoodValuesEvent.EVENT.invoker().interact(event);
            return new FoodProperties[]{event.defaultFoodComponent, event.modifiedFoodComponent};
        }
    }

    private static final class Tan {
        static boolean thirstOn() {
            return ThirstHelper.isThirstEnabled();
        }

        static void setThirst(Player player, int thirst, float hydration) {
            // Both values go to the same IThirst object that ThirstHelper gives for the player.
            IThirst data = ThirstHelper.getThirst(player);
            data.setThirst(thirst);
            data.setHydration(hydration);
        }

        static float[] thirst(Player player) {
            IThirst data = ThirstHelper.getThirst(player);
            // Thirst at index 0 and hydration at index 1, the order setThirst takes them in.
            return new float[]{data.getThirst(), data.getHydration()};
        }
    }

    private static final class Homeostatic {
        static float @Nullable [] values(ItemStack stack) {
            DrinkableItem drinkable = DrinkableItemManager.get(stack);
            return drinkable == null
                    ? null : new float[]{drinkable.amount(), drinkable.saturation(), drinkable.chance()};
        }
    }

    private static final class Twt {
        static int[] values(ItemStack stack) {
            return ThirstApi.thirstValues(stack);
        }

        static boolean restoresThirst(ItemStack stack) {
            return ThirstApi.restoresThirst(stack);
        }
    }

    private static final class Sol {
        static double diversity(Player player, ItemStack stack) {
            // Diversity as Spice of Life's config works it out for this player and stack.
            return SOLOnion.CONFIG.getDiversity(player, stack);
        }
    }
}
