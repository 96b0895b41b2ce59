/*
 * Holds shared item tag keys in the c namespace, each built once at class load from its path by
 * item(). Code that tags or checks items uses these constants instead of repeating the strings.
 */
package telleria.vineandbarrel.compat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The common convention item tags ({@code c:}) that the mod's items are filed under. */
public final class Conventions {

    private Conventions() {}

    private static TagKey<Item> item(String path) {
        // Example: item("foods/fruit") gives the item tag c:foods/fruit.
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }

    public static final TagKey<Item> DRINKS = item("drinks");
    public static final TagKey<Item> DRINKS_JUICE = item("drinks/juice");
    public static final TagKey<Item> DRINK_CONTAINING_BOTTLE = item("drink_containing/bottle");
    public static final TagKey<Item> FOODS = item("foods");
    public static final TagKey<Item> FOODS_FRUIT = item("foods/fruit");
    public static final TagKey<Item> FOODS_SOUP = item("foods/soup");
    public static final TagKey<Item> FOODS_BREAD = item("foods/bread");
}
