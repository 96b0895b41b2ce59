/*
 * Declares the Farmer's Delight content (six bowl meals, a bread, a feast block with its item, and
 * a serving sound) on three deferred registers in this mod's namespace, which register() runs.
 * Identifiers for Farmer's Delight's own effects sit in that mod's namespace. nourishment() looks
 * the effect up in the live registry, so it is empty when nothing is registered under that id.
 * meals() and items() read each deferred entry through get() and return the actual items.
 */
package telleria.vineandbarrel.compat.farmersdelight;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredBlock;
import telleria.vineandbarrel.platform.registry.DeferredItem;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Our contribution to Farmer's Delight: meals, a bread and a feast block. */
public final class FDCompat {

    /**
     * This namespace is used both for the loaded check in isLoaded() and for every identifier
     * built by id().
     */
    public static final String MODID = "farmersdelight";

    /** Farmer's Delight's own effects. */
    public static final Identifier NOURISHMENT = id("nourishment");
    /**
     * These identifiers point at effects owned by Farmer's Delight, not this mod, so they are only
     * ever resolved by a registry lookup.
     */
    public static final Identifier COMFORT = id("comfort");

    /** Nourishment durations in ticks. */
    public static final int MEDIUM_DURATION = 3600;
    /**
     * At 20 ticks per second, MEDIUM_DURATION lasts 3 minutes and LONG_DURATION lasts 5 minutes.
     * Only the fish uses the medium length.
     */
    public static final int LONG_DURATION = 6000;

    /**
     * Static fields are initialised in textual order. These registers must be declared above every
     * entry, because meal() and the register calls below use them while the class is being
     * initialised.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vineandbarrel");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vineandbarrel");
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "vineandbarrel");

    /**
     * The sound's id is built in this mod's namespace, even though the sound belongs to the feast.
     */
    public static final Holder<SoundEvent> FEAST_SERVE = SOUNDS.register("block.feast.serve",
            () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id("block.feast.serve"))).asHolder();

    /**
     * The builder derives saturation as nutrition times modifier times 2. Here that is 12 × 0.8 ×
     * 2 = 19.2.
     */
    public static final DeferredItem<MealItem> BEER_BATTERED_FISH = meal(
            "beer_battered_fish", 12, 0.8f, MEDIUM_DURATION);

    public static final DeferredItem<MealItem> WINE_BRAISED_BEEF = meal(
            "wine_braised_beef", 14, 0.75f, LONG_DURATION);

    public static final DeferredItem<MealItem> CIDER_BRAISED_PORK = meal(
            "cider_braised_pork", 14, 0.75f, LONG_DURATION);

    public static final DeferredItem<MealItem> BARLEY_MUTTON_BROTH = meal(
            "barley_mutton_broth", 14, 0.75f, LONG_DURATION);

    public static final DeferredItem<MealItem> WHITE_WINE_RISOTTO = meal(
            "white_wine_risotto", 14, 0.75f, LONG_DURATION);

    public static final DeferredItem<MealItem> COQ_AU_VIN = meal(
            "coq_au_vin", 14, 0.75f, LONG_DURATION);

    /**
     * The bread is a plain Item with no nourishment, giving 6 × 0.6 × 2 = 7.2 saturation.
     */
    public static final DeferredItem<Item> BEER_BREAD = ITEMS.registerSimpleItem(
            "beer_bread",
            () -> new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f).build()));

    // The feast block serves bowls of coq au vin.
    public static final DeferredBlock<FeastBlock> COQ_AU_VIN_BLOCK = BLOCKS.registerBlock(
            "coq_au_vin_block",
            p -> new FeastBlock(p, COQ_AU_VIN),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY).strength(0.8f).sound(SoundType.LANTERN).noOcclusion()
                    .pushReaction(PushReaction.POPPED));

    /**
     * A feast block item does not stack.
     */
    public static final DeferredItem<BlockItem> COQ_AU_VIN_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(
            COQ_AU_VIN_BLOCK, () -> new Item.Properties().stacksTo(1));

    private FDCompat() {}

    /**
     * For example, "nourishment" becomes farmersdelight:nourishment.
     */
    public static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath(MODID, name);
    }

    /** Whether Farmer's Delight is loaded. */
    public static boolean isLoaded() {
        return Services.PLATFORM.isModLoaded(MODID);
    }

    /**
     * This returns empty when no effect with that id exists. MealItem then skips both the effect
     * and its tooltip line.
     */
    public static Optional<Holder.Reference<MobEffect>> nourishment() {
        return BuiltInRegistries.MOB_EFFECT.get(NOURISHMENT);
    }

    /**
     * The list keeps declaration order.
     */
    public static List<MealItem> meals() {
        return List.of(
                BEER_BATTERED_FISH.get(),
                WINE_BRAISED_BEEF.get(),
                CIDER_BRAISED_PORK.get(),
                BARLEY_MUTTON_BROTH.get(),
                WHITE_WINE_RISOTTO.get(),
                COQ_AU_VIN.get());
    }

    /** Every item of the contribution. */
    public static List<Item> items() {
        // The list is mutable, so the meals can be appended to it. The result is 8 items: the
        // bread, the block item, then the six meals.
        var items = new ArrayList<Item>(List.of(BEER_BREAD.get(), COQ_AU_VIN_BLOCK_ITEM.get()));
        items.addAll(meals());
        return items;
    }

    /**
     * hunger becomes nutrition, saturation is the modifier rather than the final amount, and
     * nourishment is the duration in ticks.
     */
    private static DeferredItem<MealItem> meal(String name, int hunger, float saturation, int nourishment) {
        // The food component is built once, when meal() is called, and reused by the properties
        // supplier.
        FoodProperties food = new FoodProperties.Builder()
                .nutrition(hunger).saturationModifier(saturation).build();
        // Every bowl leaves an empty bowl behind, both when eaten and when crafted.
        return ITEMS.registerItem(name,
                p -> new MealItem(p, nourishment),
                () -> new Item.Properties()
                        .food(food).usingConvertsTo(Items.BOWL).craftRemainder(Items.BOWL)
                        .stacksTo(16));
    }

    /** Runs the block, item and sound registers. */
    public static void register() {
        // Blocks are run before items, and the block item at COQ_AU_VIN_BLOCK_ITEM refers to the
        // block entry.
        BLOCKS.register();
        ITEMS.register();
        SOUNDS.register();
    }
}
