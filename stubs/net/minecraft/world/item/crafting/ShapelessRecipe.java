// Stand-in for Minecraft's ShapelessRecipe: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A crafting recipe whose ingredients may lie anywhere in the grid, one item each. */
public final class ShapelessRecipe implements CraftingRecipe {
    public static final MapCodec<ShapelessRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapelessRecipe::group),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(recipe -> recipe.ingredients)
    ).apply(instance, ShapelessRecipe::new));

    private final String group;
    private final ItemStackTemplate result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(String group, ItemStackTemplate result, List<Ingredient> ingredients) {
        this.group = group;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            if (!input.getItem(i).isEmpty()) {
                items.add(input.getItem(i));
            }
        }
        return items.size() == ingredients.size() && assign(0, items, new boolean[items.size()]);
    }

    private boolean assign(int index, List<ItemStack> items, boolean[] used) {
        if (index == ingredients.size()) {
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!used[i] && ingredients.get(index).test(items.get(i))) {
                used[i] = true;
                if (assign(index + 1, items, used)) {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return RecipeSerializers.SHAPELESS;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(ingredients);
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Always the misc category in this stub; Minecraft picks the book category from the
        // recipe's crafting category.
        return RecipeSerializers.CRAFTING_MISC;
    }
}
