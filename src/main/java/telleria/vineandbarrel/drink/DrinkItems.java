/*
 * Registers the mug and wine glass vessels and sixteen drinks, eight kinds in young and aged
 * forms, in the mod's deferred item register. Each drink builds its buff once from effect,
 * duration and amplifier. That one instance is shared by the DrinkItem, for tooltips and cheering,
 * and by the consume effect that applies it. Item properties are built inside a supplier, so the
 * vessel is looked up only when that supplier runs, not while the static fields initialize.
 * pourPitch and allDrinks call get() on registered items and so need registration to be done.
 */
package telleria.vineandbarrel.drink;

import java.util.List;

import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.platform.registry.DeferredItem;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

/** Registers the drink vessels and the alcoholic drinks. */
public final class DrinkItems {
    /**
     * Every item in this class, vessels and drinks, goes into this one register under the
     * "vineandbarrel" namespace.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vineandbarrel");

    // Always edible and without nutrition, so drinks can be had on a full hunger bar
    public static final FoodProperties DRINK_FOOD = new FoodProperties.Builder().alwaysEdible().build();

    /**
     * Young and aged drinks both stack to 16.
     */
    public static final int STACK_SIZE = 16;

    /**
     * At 20 ticks per second, 900 ticks is 45 seconds and 1800 ticks is 90 seconds.
     */
    public static final int YOUNG_TICKS = 900, AGED_TICKS = 1800;
    public static final int YOUNG_AMPLIFIER = 0, AGED_AMPLIFIER = 1;

    // Wheat beer gives Saturation, so its buff lasts only a few ticks
    public static final int WHEAT_BEER_YOUNG_TICKS = 5, WHEAT_BEER_AGED_TICKS = 4;

    // The two vessel shapes
    public static final DeferredItem<VesselItem> MUG =
            ITEMS.registerItem("mug", VesselItem::new);

    /**
     * The vessels must stay declared above the drinks. Static fields initialize in order, and
     * drink() captures these references, so a later declaration would pass null.
     */
    public static final DeferredItem<VesselItem> WINE_GLASS =
            ITEMS.registerItem("wine_glass", VesselItem::new);

    /**
     * Example: aged_red_wine gets Regeneration for 1800 ticks at amplifier 1, with the enchantment
     * glint.
     */
    public static final DeferredItem<DrinkItem> RED_WINE =
            drink("red_wine", WINE_GLASS, 0x8E1A2E, MobEffects.REGENERATION, false);
    public static final DeferredItem<DrinkItem> AGED_RED_WINE =
            drink("aged_red_wine", WINE_GLASS, 0x7D0F22, MobEffects.REGENERATION, true);

    public static final DeferredItem<DrinkItem> SWEET_BERRY_WINE =
            drink("sweet_berry_wine", WINE_GLASS, 0xF27A92, MobEffects.SPEED, false);
    public static final DeferredItem<DrinkItem> AGED_SWEET_BERRY_WINE =
            drink("aged_sweet_berry_wine", WINE_GLASS, 0xF63A60, MobEffects.SPEED, true);

    public static final DeferredItem<DrinkItem> BARLEY_ALE =
            drink("barley_ale", MUG, 0xCC6C1C, MobEffects.HASTE, false);
    public static final DeferredItem<DrinkItem> AGED_BARLEY_ALE =
            drink("aged_barley_ale", MUG, 0xB4590E, MobEffects.HASTE, true);

    /**
     * Wheat beer uses the explicit-ticks overload: 5 ticks young and 4 ticks aged, but with the
     * aged drink still at amplifier 1.
     */
    public static final DeferredItem<DrinkItem> WHEAT_BEER =
            drink("wheat_beer", MUG, 0xF2D06A, MobEffects.SATURATION, WHEAT_BEER_YOUNG_TICKS, false);
    public static final DeferredItem<DrinkItem> AGED_WHEAT_BEER =
            drink("aged_wheat_beer", MUG, 0xF8C52B, MobEffects.SATURATION, WHEAT_BEER_AGED_TICKS, true);

    public static final DeferredItem<DrinkItem> HARD_CIDER =
            drink("hard_cider", MUG, 0xD4684A, MobEffects.ABSORPTION, false);
    public static final DeferredItem<DrinkItem> AGED_HARD_CIDER =
            drink("aged_hard_cider", MUG, 0xCB4925, MobEffects.ABSORPTION, true);

    public static final DeferredItem<DrinkItem> MELON_WINE =
            drink("melon_wine", WINE_GLASS, 0xA0CC5C, MobEffects.FIRE_RESISTANCE, false);
    public static final DeferredItem<DrinkItem> AGED_MELON_WINE =
            drink("aged_melon_wine", WINE_GLASS, 0x8BC533, MobEffects.FIRE_RESISTANCE, true);

    public static final DeferredItem<DrinkItem> WHITE_WINE =
            drink("white_wine", WINE_GLASS, 0xE6D888, MobEffects.NIGHT_VISION, false);
    public static final DeferredItem<DrinkItem> AGED_WHITE_WINE =
            drink("aged_white_wine", WINE_GLASS, 0xE3CD4F, MobEffects.NIGHT_VISION, true);

    public static final DeferredItem<DrinkItem> MEAD =
            drink("mead", MUG, 0xEEAA12, MobEffects.RESISTANCE, false);
    public static final DeferredItem<DrinkItem> AGED_MEAD =
            drink("aged_mead", MUG, 0xD39303, MobEffects.RESISTANCE, true);

    private DrinkItems() {
    }

    /**
     * Picks the standard duration from the aged flag: 1800 ticks if aged, otherwise 900.
     */
    private static DeferredItem<DrinkItem> drink(String name, DeferredItem<VesselItem> vessel, int color, Holder<MobEffect> effect, boolean aged) {
        return drink(name, vessel, color, effect, aged ? AGED_TICKS : YOUNG_TICKS, aged);
    }

    private static DeferredItem<DrinkItem> drink(String name, DeferredItem<VesselItem> vessel, int color, Holder<MobEffect> effect, int ticks, boolean aged) {
        // This single instance is shared by the DrinkItem and the consume effect, so the tooltip
        // and the applied buff always agree.
        MobEffectInstance buff = new MobEffectInstance(effect, ticks, aged ? AGED_AMPLIFIER : YOUNG_AMPLIFIER);

        return ITEMS.registerItem(
                name,
                p -> new DrinkItem(p, color, buff, aged),
                () -> {
                    // The sound is chosen by identity with MUG, so any vessel other than MUG gets
                    // the wine glass sound. Both the use conversion and the crafting remainder
                    // return the empty vessel.
                    var properties = new Item.Properties()
                            .food(DRINK_FOOD,
                                    Consumables.defaultDrink()
                                            .sound(vessel == MUG
                                                    ? BarrelRegistry.MUG_DRINK
                                                    : BarrelRegistry.WINE_GLASS_DRINK)
                                            .onConsume(new ApplyStatusEffectsConsumeEffect(buff))
                                            .build())
                            .usingConvertsTo(vessel.get())
                            .craftRemainder(vessel.get())
                            .stacksTo(STACK_SIZE);
                    // Only aged drinks are forced to show the enchantment glint.
                    return aged ? properties.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true) : properties;
                });
    }

    /**
     * Pitch of the pour sound: cider and mead at 1.0, otherwise low for
     * mugs and high for wine glasses.
     */
    public static float pourPitch(ItemStack drink) {
        // Cider and mead come in mugs but are checked first, so they keep pitch 1.0 instead of
        // 0.88.
        if (drink.is(HARD_CIDER.get()) || drink.is(AGED_HARD_CIDER.get())
                || drink.is(MEAD.get()) || drink.is(AGED_MEAD.get())) {
            return 1.0F;
        }

        // A null result means no vessel shape is known for the stack, so the pitch stays neutral.
        PlacedDrink vessel = PlacedDrink.of(drink);

        if (vessel == null) {
            return 1.0F;
        }

        // Example: barley ale in a mug gives 0.88, and red wine in a glass gives 1.12.
        return vessel.isMug() ? 0.88F : 1.12F;
    }

    /**
     * Returns an unmodifiable list in a fixed order: each kind's young drink is followed by its
     * aged one.
     */
    public static List<DrinkItem> allDrinks() {
        return List.of(
                RED_WINE.get(), AGED_RED_WINE.get(),
                WHITE_WINE.get(), AGED_WHITE_WINE.get(),
                SWEET_BERRY_WINE.get(), AGED_SWEET_BERRY_WINE.get(),
                MELON_WINE.get(), AGED_MELON_WINE.get(),
                BARLEY_ALE.get(), AGED_BARLEY_ALE.get(),
                WHEAT_BEER.get(), AGED_WHEAT_BEER.get(),
                MEAD.get(), AGED_MEAD.get(),
                HARD_CIDER.get(), AGED_HARD_CIDER.get());
    }
}
