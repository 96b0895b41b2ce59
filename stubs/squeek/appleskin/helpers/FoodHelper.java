// Stand-in for AppleSkin's food value lookup: fires FoodValuesEvent for a stack and returns the values the listeners leave.
package squeek.appleskin.helpers;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;
import squeek.appleskin.api.event.FoodValuesEvent;

/**
 * Plays AppleSkin's side of {@link FoodValuesEvent}: both values start as the stack's own food
 * component (null when it has none), and the listeners may change them.
 */
public final class FoodHelper {
    private FoodHelper() {
    }

    /** Fires the event for the stack and returns it, with the values as the listeners left them. */
    public static FoodValuesEvent fire(ItemStack stack, @Nullable Player player) {
        FoodProperties own = stack.get(DataComponents.FOOD);
        FoodValuesEvent event = new FoodValuesEvent(player, stack, own, own);
        FoodValuesEvent.EVENT.invoker().interact(event);
        return event;
    }

    /** The food values AppleSkin would show for the stack, or null when neither the stack nor a listener gives any. */
    public static @Nullable FoodProperties getModifiedFoodValues(ItemStack stack, @Nullable Player player) {
        return fire(stack, player).modifiedFoodComponent;
    }
}
