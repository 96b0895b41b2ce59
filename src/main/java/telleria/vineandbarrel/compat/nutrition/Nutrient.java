/*
 * Assigns this mod's items and Farmer's Delight compat dishes to nutrient groups, and each group
 * carries a matching "c:nutrients/<name>" item tag. A static block fills one shared table by
 * calling group repeatedly, and an item named in several calls collects every group it is given.
 * items() reads the table from a group to its items, and of() reads it from an item to its groups.
 * The table stores suppliers, so items are resolved only when one of these two methods runs.
 */
package telleria.vineandbarrel.compat.nutrition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.registry.VBItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * Conventional "c:nutrients/*" groupings for this mod's items.
 */
public enum Nutrient {
    CARBS("carbs"),
    FRUITS("fruits"),
    PROTEINS("proteins"),
    SUGARS("sugars"),
    VEGETABLES("vegetables");

    public final String name;
    public final TagKey<net.minecraft.world.item.Item> tag;

    Nutrient(String name) {
        this.name = name;
        // For example, PROTEINS gets the tag c:nutrients/proteins.
        this.tag = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "nutrients/" + name));
    }

    /**
     * Item suppliers mapped to their nutrient groups, in registration order.
     */
    private static final Map<java.util.function.Supplier<? extends net.minecraft.world.item.Item>, Set<Nutrient>> GROUPS =
            new LinkedHashMap<>();

    /**
     * computeIfAbsent creates an empty EnumSet the first time a supplier is seen, and later calls
     * with the same supplier add to that set.
     */
    @SafeVarargs
    private static void group(Nutrient nutrient,
            java.util.function.Supplier<? extends net.minecraft.world.item.Item>... items) {
        for (var item : items) {
            GROUPS.computeIfAbsent(item, i -> java.util.EnumSet.noneOf(Nutrient.class)).add(nutrient);
        }
    }

    static {
        // This block must come after the GROUPS declaration, because static initialisers run in
        // text order and group would otherwise hit a null map.
        group(FRUITS, VBItems.RED_GRAPES, VBItems.WHITE_GRAPES,
                BaseItems.GRAPE_JUICE, BaseItems.WHITE_GRAPE_JUICE,
                BaseItems.SWEET_BERRY_JUICE, BaseItems.APPLE_JUICE,
                DrinkItems.RED_WINE, DrinkItems.AGED_RED_WINE,
                DrinkItems.WHITE_WINE, DrinkItems.AGED_WHITE_WINE,
                DrinkItems.SWEET_BERRY_WINE, DrinkItems.AGED_SWEET_BERRY_WINE,
                DrinkItems.MELON_WINE, DrinkItems.AGED_MELON_WINE,
                DrinkItems.HARD_CIDER, DrinkItems.AGED_HARD_CIDER);
        group(CARBS, VBItems.BARLEY,
                DrinkItems.BARLEY_ALE, DrinkItems.AGED_BARLEY_ALE,
                DrinkItems.WHEAT_BEER, DrinkItems.AGED_WHEAT_BEER);
        group(SUGARS, DrinkItems.MEAD, DrinkItems.AGED_MEAD);
        group(PROTEINS, FDCompat.BEER_BATTERED_FISH, FDCompat.WINE_BRAISED_BEEF);
        // BEER_BATTERED_FISH already holds PROTEINS from the line above, so after this call it
        // maps to {CARBS, PROTEINS}.
        group(CARBS, FDCompat.BEER_BATTERED_FISH);
        group(VEGETABLES, FDCompat.WINE_BRAISED_BEEF);
        group(PROTEINS, FDCompat.CIDER_BRAISED_PORK, FDCompat.BARLEY_MUTTON_BROTH, FDCompat.COQ_AU_VIN);
        group(FRUITS, FDCompat.CIDER_BRAISED_PORK);
        group(CARBS, FDCompat.BARLEY_MUTTON_BROTH, FDCompat.WHITE_WINE_RISOTTO, FDCompat.BEER_BREAD);
        group(VEGETABLES, FDCompat.BARLEY_MUTTON_BROTH, FDCompat.WHITE_WINE_RISOTTO, FDCompat.COQ_AU_VIN);
    }

    /**
     * The items in this group, resolved from the group table.
     */
    public List<net.minecraft.world.item.Item> items() {
        // Items come in the order their supplier was first inserted, as kept by the LinkedHashMap,
        // and each call resolves the suppliers again.
        return GROUPS.entrySet().stream()
                .filter(entry -> entry.getValue().contains(this))
                .<net.minecraft.world.item.Item>map(entry -> entry.getKey().get()).toList();
    }

    public static Set<Nutrient> of(net.minecraft.world.item.Item item) {
        // Compares resolved items by identity and uses the first matching entry. It returns a copy
        // so callers cannot change the table, and an empty set when the item is not listed.
        return GROUPS.entrySet().stream()
                .filter(entry -> entry.getKey().get() == item)
                .findFirst().map(entry -> java.util.EnumSet.copyOf(entry.getValue()))
                .orElse(java.util.EnumSet.noneOf(Nutrient.class));
    }
}
