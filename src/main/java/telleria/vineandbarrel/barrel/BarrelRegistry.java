/*
 * Declares the mod's registry entries: deferred registers for blocks, items, block entity types,
 * recipe types and serializers, recipe book categories, data components, particles and sounds, all
 * under the "vineandbarrel" namespace, plus the entries placed in them. Java initializes static
 * fields in declaration order, so every register is declared above the entries that use it.
 * Entries are built by suppliers. The item and block-entity factories call AGING_BARREL.get() or
 * PLACED_DRINKS.get(), so they depend on those blocks existing when they run. register() calls
 * register() on each register, blocks first, and also on DrinkItems.ITEMS.
 */
package telleria.vineandbarrel.barrel;

import com.mojang.serialization.MapCodec;

import java.util.Set;
import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlockEntity;
import telleria.vineandbarrel.platform.registry.DeferredBlock;
import telleria.vineandbarrel.platform.registry.DeferredHolder;
import telleria.vineandbarrel.platform.registry.DeferredItem;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * Holds only static state; the private constructor below stops instantiation.
 */
public final class BarrelRegistry {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vineandbarrel");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vineandbarrel");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vineandbarrel");

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "vineandbarrel");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "vineandbarrel");
    public static final DeferredRegister<RecipeBookCategory> RECIPE_BOOK_CATEGORIES =
            DeferredRegister.create(Registries.RECIPE_BOOK_CATEGORY, "vineandbarrel");

    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "vineandbarrel");

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "vineandbarrel");

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vineandbarrel");

    /**
     * Wooden barrel properties. noOcclusion stops the block from culling neighbouring faces.
     * ignitedByLava lets nearby lava set it alight.
     */
    public static final DeferredBlock<AgingBarrelBlock> AGING_BARREL = BLOCKS.registerBlock("aging_barrel", AgingBarrelBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion());
    /** Burns as fuel like wooden blocks ({@link ContextIntProviders#COOKING_TIME_WOOD_BLOCKS}). */
    public static final DeferredItem<AgingBarrelItem> AGING_BARREL_ITEM = ITEMS.registerItem("aging_barrel", p ->
            new AgingBarrelItem(AGING_BARREL.get(), p), p -> p.stacksTo(1)
            .useBlockDescriptionPrefix()
            .cookingFuel(ContextIntProviders.COOKING_TIME_WOOD_BLOCKS));

    /**
     * Only AGING_BARREL may host this block entity. The block is looked up inside the supplier, so
     * the lookup is put off until the factory runs.
     */
    public static final Supplier<BlockEntityType<AgingBarrelBlockEntity>> AGING_BARREL_BE =
            BLOCK_ENTITY_TYPES.register("aging_barrel", () ->
                    new BlockEntityType<>(AgingBarrelBlockEntity::new, Set.of(AGING_BARREL.get())));

    /**
     * A block with strength 0.1 and glass sounds. It takes no map color and, like the barrel, does
     * not occlude its neighbours.
     */
    public static final DeferredBlock<PlacedDrinksBlock> PLACED_DRINKS = BLOCKS.registerBlock("placed_drinks", PlacedDrinksBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(0.1F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED));

    /**
     * Bound to PLACED_DRINKS alone, with the block looked up lazily in the same way as
     * AGING_BARREL_BE.
     */
    public static final Supplier<BlockEntityType<PlacedDrinksBlockEntity>> PLACED_DRINKS_BE =
            BLOCK_ENTITY_TYPES.register("placed_drinks", () ->
                    new BlockEntityType<>(PlacedDrinksBlockEntity::new, Set.of(PLACED_DRINKS.get())));

    /**
     * An anonymous RecipeType whose toString returns its id string, so printing the type shows the
     * id.
     */
    public static final Supplier<RecipeType<AgingRecipe>> AGING = RECIPE_TYPES.register("aging", () ->
            new RecipeType<AgingRecipe>() {
                @Override
                public String toString() {
                    return "vineandbarrel:aging";
                }
            });
    /**
     * Pairs AgingRecipe's codec for data-driven loading with its stream codec for network
     * transfer.
     */
    public static final Supplier<RecipeSerializer<AgingRecipe>> AGING_SERIALIZER = RECIPE_SERIALIZERS.register("aging",
            () -> new RecipeSerializer<>(AgingRecipe.CODEC, AgingRecipe.STREAM_CODEC));
    /**
     * The cast fixes the constructor reference as a Supplier, so register receives an explicit
     * target type.
     */
    public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> AGING_CATEGORY = RECIPE_BOOK_CATEGORIES.register(
            "aging", (Supplier<RecipeBookCategory>) RecipeBookCategory::new);

    /**
     * Saved with BarrelContents.CODEC and synced with its stream codec. cacheEncoding keeps
     * encoded results so an unchanged value is not encoded again.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BarrelContents>> BARREL_CONTENTS =
            DATA_COMPONENTS.registerComponentType("barrel_contents", b -> b
                    .persistent(BarrelContents.CODEC)
                    .networkSynchronized(BarrelContents.STREAM_CODEC)
                    .cacheEncoding());

    /**
     * A Unit component carries no data. A stack either has it or not, so it acts as a presence
     * flag that is saved and synced.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> HOME_BREWED =
            DATA_COMPONENTS.registerComponentType("home_brewed", b -> b
                    .persistent(Unit.CODEC)
                    .networkSynchronized(Unit.STREAM_CODEC));

    /** Items that count as drink vessels. */
    public static final TagKey<Item> DRINK_VESSELS = TagKey.create(Registries.ITEM, VineAndBarrel.id("drink_vessels"));

    /**
     * The false argument keeps the particle under the normal particle limit. The empty anonymous
     * body is there because the constructor is protected.
     */
    public static final Supplier<SimpleParticleType> FERMENT_BUBBLE = PARTICLE_TYPES.register("ferment_bubble",
            () -> new SimpleParticleType(false) { });

    /** The tap's drip, carrying a color. */
    public static final Supplier<ParticleType<ColorParticleOption>> TAP_DRIP = PARTICLE_TYPES.register("tap_drip",
            () -> new ParticleType<>(false) {
                @Override
                public MapCodec<ColorParticleOption> codec() {
                    // Both codecs are built from this type, so decoded ColorParticleOption values
                    // refer back to TAP_DRIP.
                    return ColorParticleOption.codec(this);
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                    return ColorParticleOption.streamCodec(this);
                }
            });

    /**
     * A plain particle set up the same way as FERMENT_BUBBLE.
     */
    public static final Supplier<SimpleParticleType> CHEERS = PARTICLE_TYPES.register("cheers",
            () -> new SimpleParticleType(false) { });

    /**
     * Registers a variable-range sound whose registry name and event id come from the same string,
     * the latter passed through VineAndBarrel.id. Static field initializers call it, so SOUNDS
     * must already be set above these calls.
     */
    private static Supplier<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id(name)));
    }

    public static final Supplier<SoundEvent> BARREL_FILL = sound("block.aging_barrel.fill");
    public static final Supplier<SoundEvent> BARREL_FILL_BUCKET = sound("block.aging_barrel.fill_bucket");
    public static final Supplier<SoundEvent> BARREL_DRAIN = sound("block.aging_barrel.drain");
    public static final Supplier<SoundEvent> BARREL_DRAIN_BUCKET = sound("block.aging_barrel.drain_bucket");
    public static final Supplier<SoundEvent> BARREL_TAP = sound("block.aging_barrel.tap");
    public static final Supplier<SoundEvent> BARREL_FERMENT = sound("block.aging_barrel.ferment");
    public static final Supplier<SoundEvent> BARREL_AGED = sound("block.aging_barrel.aged");
    public static final Supplier<SoundEvent> BARREL_DRIP = sound("block.aging_barrel.drip");
    public static final Supplier<SoundEvent> CHEERS_GLASS = sound("item.drink.cheers_glass");
    public static final Supplier<SoundEvent> CHEERS_MUG = sound("item.drink.cheers_mug");

    /**
     * Registered directly rather than through sound() because callers get a Holder. asHolder turns
     * the deferred entry into one.
     */
    public static final Holder<SoundEvent> MUG_DRINK = SOUNDS.register("item.mug.drink",
            () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id("item.mug.drink"))).asHolder();
    public static final Holder<SoundEvent> WINE_GLASS_DRINK = SOUNDS.register("item.wine_glass.drink",
            () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id("item.wine_glass.drink"))).asHolder();

    private BarrelRegistry() {}

    /**
     * Blocks come before items and block entity types, whose factories look blocks up. The drink
     * items from DrinkItems register here as well.
     */
    public static void register() {
        BLOCKS.register();
        ITEMS.register();
        DrinkItems.ITEMS.register();
        BLOCK_ENTITY_TYPES.register();
        RECIPE_TYPES.register();
        RECIPE_SERIALIZERS.register();
        RECIPE_BOOK_CATEGORIES.register();
        DATA_COMPONENTS.register();
        PARTICLE_TYPES.register();
        SOUNDS.register();
    }
}
