/*
 * Defines a kettle brewing recipe that is read from data packs through CODEC and sent to clients
 * through STREAM_CODEC, whose hand-written writer and reader must keep the same field order.
 * Matching goes through consumption, which rejects inputs holding items no ingredient accepts or
 * too few items in total, checks that each ingredient has some matching slot, and then runs a
 * backtracking search that takes one item per ingredient and reports how many items to remove from
 * each slot. The placement info is built on first request and cached in the instance. The display
 * and recipe book category methods feed the recipe book.
 */
package telleria.vineandbarrel.kettle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A shapeless brewing recipe: one to six item ingredients, a bucket and a
 * result whose stack size gives the number of servings.
 */
public class BrewingRecipe implements Recipe<RecipeInput> {
    /**
     * The group builds the recipe through the constructor, so field order must match its
     * parameters. Group defaults to empty, tab to MISC, experience to 0 and brewing time (key
     * "brewingtime") to 200; the ingredient list must hold 1 to 6 entries.
     */
    public static final MapCodec<BrewingRecipe> CODEC =
        RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(BrewingRecipe::group),
                BrewingRecipeBookTab.CODEC.optionalFieldOf("recipe_book_tab", BrewingRecipeBookTab.MISC)
                        .forGetter(BrewingRecipe::tab),
                Ingredient.CODEC.listOf(1, 6).fieldOf("ingredients").forGetter(BrewingRecipe::ingredients),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(r -> r.result),
                ItemStackTemplate.CODEC.fieldOf("bucket").forGetter(r -> r.bucket),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(BrewingRecipe::experience),
                Codec.INT.optionalFieldOf("brewingtime", 200).forGetter(BrewingRecipe::brewingTime))
                .apply(inst, BrewingRecipe::new));

    /**
     * Delegates to toNetwork and fromNetwork, which write and read the fields by hand, with the
     * ingredient count sent as a varint ahead of the ingredients.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BrewingRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> toNetwork(buf, recipe),
            buf -> fromNetwork(buf));

    private final String group;
    private final BrewingRecipeBookTab tab;
    private final List<Ingredient> ingredients;
    private final ItemStackTemplate result;
    private final ItemStackTemplate bucket;
    private final float experience;
    private final int brewingTime;

    /**
     * Null until placementInfo() is first called, then reused for the life of the recipe.
     */
    @Nullable
    private PlacementInfo placementInfo;

    public BrewingRecipe(String group, BrewingRecipeBookTab tab, List<Ingredient> ingredients,
            ItemStackTemplate result, ItemStackTemplate bucket, float experience, int brewingTime) {
        this.group = group;
        this.tab = tab;
        // List.copyOf keeps an unmodifiable list, so ingredients() can hand it out directly, and
        // it throws on null elements.
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
        this.bucket = bucket;
        this.experience = experience;
        this.brewingTime = brewingTime;
    }

    public BrewingRecipeBookTab tab() {
        return tab;
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    /**
     * A fresh stack is made from the template on each call, so callers may change it without
     * touching the recipe.
     */
    public ItemStack result() {
        return result.create();
    }

    public ItemStack bucket() {
        return bucket.create();
    }

    /** How many servings one batch yields; set by the result's stack size. */
    public int servings() {
        // The template's count is returned, so a result of count 3 means three servings.
        return result.count();
    }

    public float experience() {
        return experience;
    }

    public int brewingTime() {
        return brewingTime;
    }

    public boolean matches(RecipeInput input, Level level) {
        // The level plays no part; a recipe matches exactly when a consumption plan exists.
        return consumption(input) != null;
    }

    /**
     * The per-slot consumption for a brew, or null when the recipe cannot be
     * made from {@code input}.
     *
     * <p>Every non-empty slot among the first six must hold an item some
     * ingredient accepts. One item is consumed per ingredient, assigned so
     * that a satisfying assignment is found whenever one exists.
     */
    public int @Nullable [] consumption(RecipeInput input) {
        // Only the first six slots are looked at, and fewer when the input is smaller; later slots
        // are ignored even if filled.
        int capacity = Math.min(6, input.size());
        ItemStack[] slots = new ItemStack[capacity];
        int items = 0;
        for (int i = 0; i < capacity; ++i) {
            ItemStack stack = input.getItem(i);
            slots[i] = stack;
            if (!stack.isEmpty()) {
                // Any filled slot that no ingredient accepts rejects the whole input.
                if (!usesAny(stack)) {
                    return null;
                }
                // Item counts are summed rather than slots, so one slot of two apples can supply
                // two apple ingredients.
                items += stack.getCount();
            }
        }
        // Each ingredient needs an item of its own
        if (items < ingredients.size()) {
            return null;
        }
        // A cheap pre-check before the search: an ingredient with no matching filled slot can
        // never be satisfied.
        for (Ingredient required : ingredients) {
            boolean coveredBySlots = false;
            for (ItemStack stack : slots) {
                coveredBySlots |= !stack.isEmpty() && required.test(stack);
            }
            if (!coveredBySlots) {
                return null;
            }
        }
        // consumed[i] counts the items taken from slot i; it is filled in place by assign and
        // returned as the plan.
        int[] consumed = new int[capacity];
        return assign(0, slots, consumed) ? consumed : null;
    }

    private boolean usesAny(ItemStack stack) {
        for (Ingredient ingredient : ingredients) {
            if (ingredient.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /** Backtracking search assigning one slot item to each ingredient from {@code index} on. */
    private boolean assign(int index, ItemStack[] slots, int[] consumed) {
        // Every ingredient has been given an item, so the current plan in consumed is complete.
        if (index == ingredients.size()) {
            return true;
        }
        Ingredient ingredient = ingredients.get(index);
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < slots.length; ++i) {
            // A slot is a candidate only while it still has items not already promised to earlier
            // ingredients.
            if (!slots[i].isEmpty() && consumed[i] < slots[i].getCount() && ingredient.test(slots[i])) {
                candidates.add(i);
            }
        }
        // Prefer slots used least so far, then those with the most left, then
        // the lowest index
        candidates.sort(Comparator.<Integer>comparingInt(i -> consumed[i])
                .thenComparingInt(i -> consumed[i] - slots[i].getCount())
                .thenComparingInt(i -> i));
        for (int slot : candidates) {
            // Tentatively take one item from this slot, then try to place the remaining
            // ingredients.
            ++consumed[slot];
            if (assign(index + 1, slots, consumed)) {
                return true;
            }
            // Undo the take so the next candidate, and the caller's later tries, see the counts as
            // before.
            --consumed[slot];
        }
        return false;
    }

    public ItemStack assemble(RecipeInput input) {
        // The input is ignored; the result is always a fresh copy of the template.
        return result.create();
    }

    public boolean showNotification() {
        return false;
    }

    public String group() {
        return group;
    }

    public RecipeSerializer<BrewingRecipe> getSerializer() {
        return KettleRegistry.BREWING_SERIALIZER.get();
    }

    @Override
    public RecipeType<BrewingRecipe> getType() {
        return KettleRegistry.BREWING.get();
    }

    public PlacementInfo placementInfo() {
        if (placementInfo == null) {
            // Built from the ingredient list once and cached in placementInfo.
            placementInfo = PlacementInfo.create(ingredients);
        }
        return placementInfo;
    }

    public List<RecipeDisplay> display() {
        // The container slot shows a glass bottle and the station slot the kettle item;
        // ingredients are shown in recipe order.
        return List.of(new BrewingRecipeDisplay(
                ingredients.stream().map(Ingredient::display).toList(),
                new SlotDisplay.ItemSlotDisplay(Items.GLASS_BOTTLE),
                new SlotDisplay.ItemStackSlotDisplay(result),
                new SlotDisplay.ItemSlotDisplay(KettleRegistry.kettleItem()),
                brewingTime,
                experience));
    }

    public RecipeBookCategory recipeBookCategory() {
        // An exhaustive switch over the three tabs, each mapped to its registered recipe book
        // category.
        return switch (tab) {
            case JUICES -> KettleRegistry.BREWING_JUICES.get();
            case WORTS -> KettleRegistry.BREWING_WORTS.get();
            case MISC -> KettleRegistry.BREWING_MISC.get();
        };
    }

    private static BrewingRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
        // Fields are read in exactly the order toNetwork writes them: group, tab, ingredient count
        // and ingredients, result, bucket, experience and brewing time.
        String group = buf.readUtf();
        BrewingRecipeBookTab tab = buf.readEnum(BrewingRecipeBookTab.class);
        int count = buf.readVarInt();
        List<Ingredient> ingredients = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
        }
        ItemStackTemplate result = ItemStackTemplate.STREAM_CODEC.decode(buf);
        ItemStackTemplate bucket = ItemStackTemplate.STREAM_CODEC.decode(buf);
        float experience = buf.readFloat();
        int brewingTime = buf.readVarInt();
        return new BrewingRecipe(group, tab, ingredients, result, bucket, experience, brewingTime);
    }

    /**
     * Any change to the order or encoding here must be matched in fromNetwork.
     */
    private static void toNetwork(RegistryFriendlyByteBuf buf, BrewingRecipe recipe) {
        buf.writeUtf(recipe.group);
        buf.writeEnum(recipe.tab);
        buf.writeVarInt(recipe.ingredients.size());
        for (Ingredient ingredient : recipe.ingredients) {
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
        }
        ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result);
        ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.bucket);
        buf.writeFloat(recipe.experience);
        buf.writeVarInt(recipe.brewingTime);
    }
}
