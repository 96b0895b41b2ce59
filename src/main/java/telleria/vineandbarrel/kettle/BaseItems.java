/*
 * Registers fourteen items under the "vineandbarrel" namespace: four drinkable juices, three plain
 * wort or must bottles, and a bucket for each of those seven liquids. Three private factories give
 * each kind its properties, and each item field is filled by one of them as the class initializes.
 * all() gathers every handle's item into one list, and liquidColor maps each bottle and its bucket
 * to one shared tint.
 */
package telleria.vineandbarrel.kettle;

import java.util.List;

import telleria.vineandbarrel.platform.registry.DeferredItem;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;

/**
 * Base juices, worts and musts, each registered as a bottle and a bucket.
 */
public final class BaseItems {
    /**
     * Must stay above the item fields, because static fields initialize in source order and the
     * factory calls below would otherwise find it null.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vineandbarrel");

    /**
     * Two nutrition points at a 0.3 saturation modifier, and alwaysEdible lets a player drink with
     * a full hunger bar. It is declared before the item fields so it is already set whenever
     * juice's properties lambda runs.
     */
    public static final FoodProperties JUICE_FOOD = new FoodProperties.Builder()
            .nutrition(2)
            .saturationModifier(0.3F)
            .alwaysEdible()
            .build();
    /**
     * Vanilla drink behaviour with a two-second consume time.
     */
    public static final Consumable JUICE_DRINK =
        Consumables.defaultDrink()
            .consumeSeconds(2.0F)
                .build();

    public static final DeferredItem<Item> GRAPE_JUICE = juice("grape_juice");
    public static final DeferredItem<Item> GRAPE_JUICE_BUCKET = bucket("grape_juice_bucket");

    public static final DeferredItem<Item> SWEET_BERRY_JUICE = juice("sweet_berry_juice");
    public static final DeferredItem<Item> SWEET_BERRY_JUICE_BUCKET = bucket("sweet_berry_juice_bucket");
    public static final DeferredItem<Item> BARLEY_WORT_BOTTLE = wort("barley_wort_bottle");
    public static final DeferredItem<Item> BARLEY_WORT_BUCKET = bucket("barley_wort_bucket");
    public static final DeferredItem<Item> WHEAT_WORT_BOTTLE = wort("wheat_wort_bottle");
    public static final DeferredItem<Item> WHEAT_WORT_BUCKET = bucket("wheat_wort_bucket");

    public static final DeferredItem<Item> WHITE_GRAPE_JUICE = juice("white_grape_juice");
    public static final DeferredItem<Item> WHITE_GRAPE_JUICE_BUCKET = bucket("white_grape_juice_bucket");

    public static final DeferredItem<Item> APPLE_JUICE = juice("apple_juice");
    public static final DeferredItem<Item> APPLE_JUICE_BUCKET = bucket("apple_juice_bucket");

    public static final DeferredItem<Item> HONEY_MUST_BOTTLE = wort("honey_must_bottle");
    public static final DeferredItem<Item> HONEY_MUST_BUCKET = bucket("honey_must_bucket");

    // Liquid tints returned by liquidColor.
    private static final int GRAPE_COLOR = 0x74307a;
    private static final int SWEET_BERRY_COLOR = 0xc83a5c;
    private static final int BARLEY_COLOR = 0x94561e;
    private static final int WHEAT_COLOR = 0xcfa44c;
    private static final int WHITE_GRAPE_COLOR = 0xc4c860;
    private static final int APPLE_COLOR = 0xd08660;
    private static final int HONEY_COLOR = 0xefbb34;
    public static final int WATER_COLOR = 0x3f76e4;

    private BaseItems() {}

    /**
     * Drinkable bottle: drinking it or using it in a crafting recipe leaves a glass bottle behind,
     * and it stacks to 16.
     */
    private static DeferredItem<Item> juice(String name) {
        return ITEMS.registerSimpleItem(name, properties -> properties
                .craftRemainder(Items.GLASS_BOTTLE)
                .food(JUICE_FOOD, JUICE_DRINK)
                .usingConvertsTo(Items.GLASS_BOTTLE)
                .stacksTo(16));
    }

    /**
     * Same bottle remainder and 16-stack as juice, but with no food or drink component, so it
     * cannot be consumed directly.
     */
    private static DeferredItem<Item> wort(String name) {
        return ITEMS.registerSimpleItem(name, properties -> properties.craftRemainder(Items.GLASS_BOTTLE).stacksTo(16));
    }

    /**
     * Buckets do not stack and leave an empty bucket behind when used in a crafting recipe.
     */
    private static DeferredItem<Item> bucket(String name) {
        return ITEMS.registerSimpleItem(name, properties -> properties.craftRemainder(Items.BUCKET).stacksTo(1));
    }

    /**
     * Lists all fourteen items, bottle before bucket for each liquid.
     */
    public static List<Item> all() {
        return List.of(
                GRAPE_JUICE.get(), GRAPE_JUICE_BUCKET.get(),
                WHITE_GRAPE_JUICE.get(), WHITE_GRAPE_JUICE_BUCKET.get(),
                SWEET_BERRY_JUICE.get(), SWEET_BERRY_JUICE_BUCKET.get(),
                APPLE_JUICE.get(), APPLE_JUICE_BUCKET.get(),
                BARLEY_WORT_BOTTLE.get(), BARLEY_WORT_BUCKET.get(),
                WHEAT_WORT_BOTTLE.get(), WHEAT_WORT_BUCKET.get(),
                HONEY_MUST_BOTTLE.get(), HONEY_MUST_BUCKET.get()
        );
    }

    /**
     * @return The tint of the brew's liquid, or -1 if the item is none of these.
     */
    public static int liquidColor(ItemStack brew) {
        // Each line tests one liquid's bottle and bucket, and no item appears in two pairs, so the
        // order of the checks does not change the result. For example, a white grape juice bucket
        // fails the first four lines and returns WHITE_GRAPE_COLOR, while any other item, such as
        // a glass bottle, falls through to -1.
        if (brew.is(GRAPE_JUICE.get()) || brew.is(GRAPE_JUICE_BUCKET.get())) return GRAPE_COLOR;
        if (brew.is(SWEET_BERRY_JUICE.get()) || brew.is(SWEET_BERRY_JUICE_BUCKET.get())) return SWEET_BERRY_COLOR;
        if (brew.is(BARLEY_WORT_BOTTLE.get()) || brew.is(BARLEY_WORT_BUCKET.get())) return BARLEY_COLOR;
        if (brew.is(WHEAT_WORT_BOTTLE.get()) || brew.is(WHEAT_WORT_BUCKET.get())) return WHEAT_COLOR;
        if (brew.is(WHITE_GRAPE_JUICE.get()) || brew.is(WHITE_GRAPE_JUICE_BUCKET.get())) return WHITE_GRAPE_COLOR;
        if (brew.is(APPLE_JUICE.get()) || brew.is(APPLE_JUICE_BUCKET.get())) return APPLE_COLOR;
        if (brew.is(HONEY_MUST_BOTTLE.get()) || brew.is(HONEY_MUST_BUCKET.get())) return HONEY_COLOR;
        return -1;
    }
}
