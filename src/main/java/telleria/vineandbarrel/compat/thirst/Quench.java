/*
 * Sorts this mod's items into thirst categories and holds, for each category, the values passed to
 * three thirst systems (fields prefixed tan, homeostatic and twt). of() tests an item against an
 * ordered chain of checks: drink items by age, kettle juice bases, the two grape items, meal items
 * split into listed stews and other meals, and finally beer bread. Anything else gives an empty
 * result. items() walks the item registry and keeps only this mod's items that of() places in a
 * category.
 */
package telleria.vineandbarrel.compat.thirst;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.compat.farmersdelight.MealItem;
import telleria.vineandbarrel.drink.DrinkItem;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.registry.VBItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/** Quench values per drink category, tuned separately for each supported thirst mod. */
public enum Quench {
    JUICE(7, 50, 4, 1.0F, 6, 4),
    AGED(3, 20, 2, 0.4F, 4, 2),       // aged drinks quench more than young ones
    YOUNG(2, 10, 1, 0.2F, 3, 1),
    /**
     * STEW, MEAL and FRUIT have zero tan values, so tanDrink() is false for them.
     */
    STEW(0, 0, 3, 0.7F, 4, 2),
    MEAL(0, 0, 2, 0.6F, 0, 0),        // substantial food, no drink feel
    FRUIT(0, 0, 2, 0.3F, 2, 0);       // fresh fruit, lighter drink

    /**
     * Zero means the category gives nothing in that system; tanDrink() looks only at tanThirst,
     * not at tanHydration.
     */
    public final int tanThirst;
    public final int tanHydration;
    public final int homeostaticAmount;
    public final float homeostaticSaturation;

    public final int twtThirst;
    public final int twtQuenched;

    Quench(int tanThirst, int tanHydration, int homeostaticAmount, float homeostaticSaturation, int twtThirst, int twtQuenched) {
        this.tanThirst = tanThirst;
        this.tanHydration = tanHydration;
        this.homeostaticAmount = homeostaticAmount;
        this.homeostaticSaturation = homeostaticSaturation;
        this.twtThirst = twtThirst;
        this.twtQuenched = twtQuenched;
    }

    /**
     * True only for JUICE, AGED and YOUNG, the categories with a positive tanThirst.
     */
    public boolean tanDrink() {
        return tanThirst > 0;
    }

    /**
     * Either value being positive is enough. FRUIT counts (2, 0), and MEAL, with (0, 0), is the
     * only category that returns false.
     */
    public boolean twtDrink() {
        return twtThirst > 0 || twtQuenched > 0;
    }

    /** Juice bases from the kettle. */
    private static final List<Supplier<? extends Item>> JUICES = List.of(BaseItems.GRAPE_JUICE, BaseItems.WHITE_GRAPE_JUICE, BaseItems.SWEET_BERRY_JUICE, BaseItems.APPLE_JUICE);

    /** Known stews; other meals fall to MEAL. */
    private static final List<Supplier<? extends Item>> STEWS = List.of(FDCompat.WINE_BRAISED_BEEF, FDCompat.CIDER_BRAISED_PORK, FDCompat.BARLEY_MUTTON_BROTH, FDCompat.COQ_AU_VIN);

    /**
     * The order of checks decides overlaps. A DrinkItem returns before the juice test, and any
     * MealItem returns before the beer bread test.
     */
    public static Optional<Quench> of(Item item) {
        if (item instanceof DrinkItem drink) {
            return Optional.of(drink.isAged() ? AGED : YOUNG);
        }
        // Matches by reference against each supplier's current item, so the items must already be
        // registered.
        if (JUICES.stream().anyMatch(supplier -> supplier.get() == item)) {
            return Optional.of(JUICE);
        }
        if (item == VBItems.RED_GRAPES.get() || item == VBItems.WHITE_GRAPES.get()) {
            return Optional.of(FRUIT);
        }
        // A MealItem not in STEWS, for example any unlisted meal, falls to MEAL.
        if (item instanceof MealItem) {
            return Optional.of(STEWS.stream().anyMatch(supplier -> supplier.get() == item) ? STEW : MEAL);
        }
        // This is reached only when beer bread is not a MealItem, because MealItems returned
        // above.
        if (item == FDCompat.BEER_BREAD.get()) {
            return Optional.of(MEAL);
        }
        return Optional.empty();
    }

    /**
     * of() runs on every registry entry, but the namespace filter goes first, so only items under
     * "vineandbarrel" are classified.
     */
    public static List<Item> items() {
        return BuiltInRegistries.ITEM.stream()
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("vineandbarrel"))
                .filter(item -> of(item).isPresent())
                .toList();
    }
}
