/*
 * Declares the mod's items as static fields, each registered through one shared deferred register
 * under the "vineandbarrel" namespace, and most of them pair with a block from VBBlocks. Field
 * initializers run top to bottom when the class is first initialized. Calling register() therefore
 * creates every entry first and then runs ITEMS.register(). Properties and item factories are
 * passed as lambdas, so the VBBlocks entries are looked up only when the register invokes them,
 * not when the fields are built.
 */
package telleria.vineandbarrel.registry;

import telleria.vineandbarrel.block.ClimbingPlantItem;
import telleria.vineandbarrel.platform.registry.DeferredBlock;
import telleria.vineandbarrel.platform.registry.DeferredItem;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

public final class VBItems {

    private VBItems() {}

    /**
     * Every field below uses this register, and Java initializes static fields in source order, so
     * it must stay above them or they would see null.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("vineandbarrel");

    /**
     * Shorthand for a plain block item whose only extra property is the given compost key; the
     * supplier builds new properties each time it is called.
     */
    private static DeferredItem<BlockItem> block(DeferredBlock<? extends Block> block, ResourceKey<ContextIntProvider> compost) {
        return ITEMS.registerSimpleBlockItem(block, () -> new Item.Properties().compostable(compost));
    }

    /**
     * The bush block is fetched inside the factory rather than at field initialization, so
     * GRAPE_BUSH only has to resolve when the register calls it; the grapes reuse the sweet-berry
     * food values and the low compost key.
     */
    public static final DeferredItem<BlockItem> RED_GRAPES = ITEMS.registerItem(
            "red_grapes",
            properties -> new ClimbingPlantItem(VBBlocks.GRAPE_BUSH.get(), properties.useItemDescriptionPrefix()),
            () -> new Item.Properties().food(Foods.SWEET_BERRIES).compostable(ContextIntProviders.COMPOSTABLE_LOW));

    public static final DeferredItem<BlockItem> WHITE_GRAPES = ITEMS.registerItem(
            "white_grapes",
            properties -> new ClimbingPlantItem(VBBlocks.WHITE_GRAPE_BUSH.get(), properties.useItemDescriptionPrefix()),
            () -> new Item.Properties().food(Foods.SWEET_BERRIES).compostable(ContextIntProviders.COMPOSTABLE_LOW));

    /**
     * Same pattern as the grapes, but with no food component, so hops cannot be eaten.
     */
    public static final DeferredItem<BlockItem> HOPS = ITEMS.registerItem(
            "hops",
            properties -> new ClimbingPlantItem(VBBlocks.HOP_BUSH.get(), properties.useItemDescriptionPrefix()),
            () -> new Item.Properties().compostable(ContextIntProviders.COMPOSTABLE_LOW));

    /**
     * A plain BlockItem rather than a ClimbingPlantItem; the seeds place the BARLEY crop block,
     * while the harvested BARLEY item below is not a block item.
     */
    public static final DeferredItem<BlockItem> BARLEY_SEEDS = ITEMS.registerItem(
            "barley_seeds",
            properties -> new BlockItem(VBBlocks.BARLEY.get(), properties.useItemDescriptionPrefix()),
            () -> new Item.Properties().compostable(ContextIntProviders.COMPOSTABLE_LOW));

    public static final DeferredItem<Item> BARLEY = ITEMS.registerSimpleItem(
            "barley",
            () -> new Item.Properties().compostable(ContextIntProviders.COMPOSTABLE_MEDIUM));

    /**
     * Uses the overload that takes a function of the default properties, and adds a cooking-fuel
     * key instead of a compost key.
     */
    public static final DeferredItem<BlockItem> TRELLIS = ITEMS.registerSimpleBlockItem(
            VBBlocks.TRELLIS,
            properties -> properties.cookingFuel(ContextIntProviders.COOKING_TIME_WOOD_BLOCKS));

    /**
     * Every wild plant goes through block() and gets the medium compost key.
     */
    public static final DeferredItem<BlockItem> WILD_GRAPES =
            block(VBBlocks.WILD_GRAPES, ContextIntProviders.COMPOSTABLE_MEDIUM);

    public static final DeferredItem<BlockItem> WILD_HOPS =
            block(VBBlocks.WILD_HOPS, ContextIntProviders.COMPOSTABLE_MEDIUM);

    public static final DeferredItem<BlockItem> WILD_WHITE_GRAPES =
            block(VBBlocks.WILD_WHITE_GRAPES, ContextIntProviders.COMPOSTABLE_MEDIUM);

    public static final DeferredItem<BlockItem> WILD_BARLEY =
            block(VBBlocks.WILD_BARLEY, ContextIntProviders.COMPOSTABLE_MEDIUM);

    /**
     * Crates keep default properties, with no compost or fuel key.
     */
    public static final DeferredItem<BlockItem> GRAPE_CRATE =
            ITEMS.registerSimpleBlockItem(VBBlocks.GRAPE_CRATE);

    public static final DeferredItem<BlockItem> WHITE_GRAPE_CRATE =
            ITEMS.registerSimpleBlockItem(VBBlocks.WHITE_GRAPE_CRATE);

    public static final DeferredItem<BlockItem> HOPS_CRATE =
            ITEMS.registerSimpleBlockItem(VBBlocks.HOPS_CRATE);

    /**
     * The only entry that uses the MEDIUM_HIGH compost key.
     */
    public static final DeferredItem<BlockItem> BARLEY_BALE =
            block(VBBlocks.BARLEY_BALE, ContextIntProviders.COMPOSTABLE_MEDIUM_HIGH);

    /**
     * The first call triggers class initialization, which builds every field above before
     * ITEMS.register() runs.
     */
    public static void register() {
        ITEMS.register();
    }
}
