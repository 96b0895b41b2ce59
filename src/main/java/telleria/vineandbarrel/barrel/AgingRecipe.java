/*
 * AgingRecipe holds one datapack-defined barrel recipe: a base item, an optional bucket form,
 * young and aged drink templates, and the fermenting and aging durations. CODEC reads it from
 * recipe JSON and STREAM_CODEC syncs it over the network, and both build it through the same
 * constructor. servingsOf tells how many servings a held item adds, newBatch turns the recipe into
 * a BarrelContents value, and problem screens out recipes whose drinks name no vessel. The Recipe
 * overrides keep it out of crafting grids and toasts and route it to the barrel's own type,
 * serializer and book category.
 */
package telleria.vineandbarrel.barrel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * An Aging Barrel recipe: the base item (and optionally its bucket form) that starts a batch, the
 * young and aged drinks it becomes, and how long fermenting and aging take.
 */
public class AgingRecipe implements Recipe<RecipeInput> {

    /**
     * These apply when a recipe omits fermenting_time or aging_time, and BarrelContents.EMPTY uses
     * them too. With both defaults, stageAt gives FERMENTING below 24000, YOUNG from 24000 up to
     * 96000, and AGED from then on.
     */
    public static final int DEFAULT_FERMENTING_TIME = 24000;
    public static final int DEFAULT_AGING_TIME = 72000;

    /**
     * intRange(1, ...) makes a zero or negative time fail to load, so a stored batch can never
     * have a zero-length stage.
     */
    public static final MapCodec<AgingRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Item.CODEC.fieldOf("base").forGetter(AgingRecipe::base),
            Item.CODEC.optionalFieldOf("bucket").forGetter(AgingRecipe::bucket),
            ItemStackTemplate.CODEC.fieldOf("young").forGetter(r -> r.young),
            ItemStackTemplate.CODEC.fieldOf("aged").forGetter(r -> r.aged),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("fermenting_time", DEFAULT_FERMENTING_TIME).forGetter(AgingRecipe::fermentingTime),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("aging_time", DEFAULT_AGING_TIME).forGetter(AgingRecipe::agingTime)
    ).apply(inst, AgingRecipe::new));

    /**
     * The pairs must stay in the constructor's argument order. VAR_INT does not repeat the range
     * check, so synced times are trusted as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AgingRecipe> STREAM_CODEC = StreamCodec.composite(
            Item.STREAM_CODEC, AgingRecipe::base,
            ByteBufCodecs.optional(Item.STREAM_CODEC), AgingRecipe::bucket,
            ItemStackTemplate.STREAM_CODEC, r -> r.young,
            ItemStackTemplate.STREAM_CODEC, r -> r.aged,
            ByteBufCodecs.VAR_INT, AgingRecipe::fermentingTime,
            ByteBufCodecs.VAR_INT, AgingRecipe::agingTime,
            AgingRecipe::new);

    private final Holder<Item> base;
    private final Optional<Holder<Item>> bucket;
    /**
     * These are kept as templates rather than stacks, so young() and aged() build a new stack on
     * each call and callers may change what they get.
     */
    private final ItemStackTemplate young, aged;
    private final int fermentingTime, agingTime;

    public AgingRecipe(Holder<Item> base, Optional<Holder<Item>> bucket, ItemStackTemplate young, ItemStackTemplate aged, int fermentingTime, int agingTime) {
        this.base = base;
        this.bucket = bucket;
        this.young = young;
        this.aged = aged;
        this.fermentingTime = fermentingTime;
        this.agingTime = agingTime;
    }

    public Holder<Item> base() {
        return base;
    }

    public Optional<Holder<Item>> bucket() {
        return bucket;
    }

    public ItemStack young() {
        return young.create();
    }

    public ItemStack aged() {
        return aged.create();
    }

    public int fermentingTime() {
        return fermentingTime;
    }

    public int agingTime() {
        return agingTime;
    }

    /**
     * Why this recipe can't deliver a drink when tapped, if it can't: its young and aged results
     * must carry {@code minecraft:use_remainder}, which names the vessel they are tapped into.
     */
    public Optional<String> problem() {
        // Young is checked before aged, and only the first drink found without a use_remainder is
        // reported.
        for (ItemStackTemplate drink : List.of(young, aged)) {
            if (drink.create().get(DataComponents.USE_REMAINDER) == null) {
                return Optional.of("its drink " + drink.item().getRegisteredName()
                        + " has no minecraft:use_remainder, so it names no vessel (mug, wine glass) to be tapped into");
            }
        }
        return Optional.empty();
    }

    /**
     * How many servings one held item of this base is worth, or 0 if it isn't this base: the base
     * item is one serving, its bucket four.
     */
    public int servingsOf(ItemStack stack) {
        // The stack's count is ignored, so a stack of 16 base items still reports 1. The caller
        // decides how many items go in.
        if (stack.is(base)) return 1;
        if (bucket.isPresent() && stack.is(bucket.get())) return AgingBarrelBlockEntity.SERVINGS_PER_BUCKET;
        return 0;
    }

    /** A fresh, empty batch of this recipe. */
    public BarrelContents newBatch() {
        // The batch starts with 0 servings, so it is empty until servings are added. The base and
        // bucket are stored as single items.
        return new BarrelContents(
                new ItemStack(base), bucket.map(ItemStack::new).orElse(ItemStack.EMPTY),
                young(), aged(), 0, 0, fermentingTime, agingTime);
    }

    // --- Recipe<RecipeInput> -------------------------------------------------

    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Only slot 0 is examined, and an input with no slots never matches.
        return input.size() > 0 && servingsOf(input.getItem(0)) > 0;
    }

    /** The assembled drink is always the young one. */
    @Override
    public ItemStack assemble(RecipeInput input) {
        return young();
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    /** No recipe toast for this recipe. */
    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public RecipeSerializer<AgingRecipe> getSerializer() {
        return BarrelRegistry.AGING_SERIALIZER.get();
    }

    @Override
    public RecipeType<AgingRecipe> getType() {
        return BarrelRegistry.AGING.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        // The recipe book cannot place this recipe into any grid.
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return BarrelRegistry.AGING_CATEGORY.get();
    }
}
