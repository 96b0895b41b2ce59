// Stand-in for Minecraft's ShapedRecipe: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A crafting recipe with a pattern of keyed ingredients (" " is an empty cell); matches mirrored too. */
public final class ShapedRecipe implements CraftingRecipe {
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::group),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(recipe -> recipe.pattern),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(recipe -> recipe.key),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
    ).apply(instance, ShapedRecipe::new));

    private final String group;
    private final List<String> pattern;
    private final Map<String, Ingredient> key;
    private final ItemStackTemplate result;
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> cells = new ArrayList<>();

    public ShapedRecipe(String group, List<String> pattern, Map<String, Ingredient> key, ItemStackTemplate result) {
        this.group = group;
        this.pattern = pattern;
        this.key = key;
        this.result = result;
        this.height = pattern.size();
        this.width = pattern.isEmpty() ? 0 : pattern.get(0).length();
        for (String row : pattern) {
            for (int i = 0; i < width; i++) {
                String symbol = i < row.length() ? String.valueOf(row.charAt(i)) : " ";
                // A symbol that the key lacks becomes an empty cell here, and short rows are
                // padded with spaces, where Minecraft's pattern codec rejects such a recipe.
                cells.add(symbol.equals(" ") ? Optional.empty() : Optional.ofNullable(key.get(symbol)));
            }
        }
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        for (int dx = 0; dx + width <= input.width(); dx++) {
            for (int dy = 0; dy + height <= input.height(); dy++) {
                if (matchesAt(input, dx, dy, false) || matchesAt(input, dx, dy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                ItemStack stack = input.getItem(x, y);
                int px = x - dx;
                int py = y - dy;
                Optional<Ingredient> cell = Optional.empty();
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    cell = cells.get((mirrored ? width - 1 - px : px) + py * width);
                }
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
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
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializers.SHAPED;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(cells.stream().flatMap(Optional::stream).toList());
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Always the misc book category in this stub; in Minecraft a shaped recipe's book category
        // follows the crafting category read from its JSON, which this codec does not read.
        return RecipeSerializers.CRAFTING_MISC;
    }
}
