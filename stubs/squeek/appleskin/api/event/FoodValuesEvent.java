// Stand-in for AppleSkin's FoodValuesEvent (fired for the food values AppleSkin shows): only what this mod calls.
package squeek.appleskin.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import squeek.appleskin.api.handler.EventHandler;

public class FoodValuesEvent {
    public static final Event<EventHandler<FoodValuesEvent>> EVENT = EventFactory.createArrayBacked(EventHandler.class,
            listeners -> event -> {
                for (EventHandler<FoodValuesEvent> listener : listeners) {
                    listener.interact(event);
                }
            });

    public final Player player;
    public final ItemStack itemStack;
    public FoodProperties defaultFoodComponent;
    public FoodProperties modifiedFoodComponent;

    public FoodValuesEvent(Player player, ItemStack itemStack, FoodProperties defaultFoodComponent, FoodProperties modifiedFoodComponent) {
        this.player = player;
        this.itemStack = itemStack;
        this.defaultFoodComponent = defaultFoodComponent;
        this.modifiedFoodComponent = modifiedFoodComponent;
    }
}
