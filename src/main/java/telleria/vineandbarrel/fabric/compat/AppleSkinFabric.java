/*
 * Hooks AppleSkin's food-values event so that a drink's shown food values come from DrinkFood.
 */
package telleria.vineandbarrel.fabric.compat;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.compat.appleskin.DrinkFood;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.Identifier;

import squeek.appleskin.api.event.FoodValuesEvent;

public final class AppleSkinFabric {
    private AppleSkinFabric() {}

    /**
     * This is the id of the event phase that the handler runs in.
     */
    private static final Identifier DRINK_FOOD = VineAndBarrel.id("drink_food");

    public static void register() {
        // Runs ahead of the default phase and reports a drink's own food values to AppleSkin.
        FoodValuesEvent.EVENT.addPhaseOrdering(DRINK_FOOD, Event.DEFAULT_PHASE);
        FoodValuesEvent.EVENT.register(DRINK_FOOD, e ->
                DrinkFood.of(e.itemStack).ifPresent(food -> {
                    // The default and modified values are set to the same food, so AppleSkin shows
                    // no change between them.
                    e.defaultFoodComponent = food;
                    e.modifiedFoodComponent = food;
                }));
    }
}
