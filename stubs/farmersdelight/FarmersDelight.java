// Stand-in for Farmer's Delight: only what this mod names by a farmersdelight: id, none of that mod's own behaviour.
package farmersdelight;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Started by the launcher, as its {@code main} entrypoint would be, when {@code farmersdelight} is marked
 * present. Registers the rope (the {@code farmersdelight:ropes} tag holding it is this stand-in's data,
 * in {@code stubs/resources}), the Nourishment effect, the items this mod's data and code name, and the
 * cooking and cutting recipe types, whose recipes are parsed and held: nothing cooks or cuts them.
 */
public final class FarmersDelight implements ModInitializer {
    private static final List<String> ITEMS = List.of("apple_cider", "melon_juice", "milk_bottle", "bone_broth", "onion", "bacon",
            "rice", "straw", "flint_knife", "iron_knife", "golden_knife", "diamond_knife", "netherite_knife");
    /** The recipe book tab the held recipes report (not registered). */
    private static final RecipeBookCategory TAB = new RecipeBookCategory();

    public static final RecipeType<CookingRecipe> COOKING = Registry.register(BuiltInRegistries.RECIPE_TYPE, id("cooking"),
            new RecipeType<CookingRecipe>() {});
    public static final RecipeType<CuttingRecipe> CUTTING = Registry.register(BuiltInRegistries.RECIPE_TYPE, id("cutting"),
            new RecipeType<CuttingRecipe>() {});
    // No stream codec: these recipes are not synchronized to clients.
    public static final RecipeSerializer<CookingRecipe> COOKING_SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            id("cooking"), new RecipeSerializer<>(CookingRecipe.CODEC, null));
    public static final RecipeSerializer<CuttingRecipe> CUTTING_SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            id("cutting"), new RecipeSerializer<>(CuttingRecipe.CODEC, null));

    @Override
    public void onInitialize() {
        ResourceKey<Block> rope = ResourceKey.create(Registries.BLOCK, id("rope"));
        // Only the block is registered, as a plain block with no item; in Farmer's Delight the
        // rope is also an item that can be held and placed, and it can be climbed.
        Registry.register(BuiltInRegistries.BLOCK, rope, new Block(BlockBehaviour.Properties.of().noOcclusion().setId(rope)));
        // The effect has no colour and does nothing each tick; in Farmer's Delight, Nourishment
        // stops hunger from draining.
        Registry.register(BuiltInRegistries.MOB_EFFECT, id("nourishment"), new MobEffect(MobEffectCategory.BENEFICIAL, 0) {});
        for (String name : ITEMS) {
            ResourceKey<Item> item = ResourceKey.create(Registries.ITEM, id(name));
            // Each is a plain item with default properties, so the knives have no durability or
            // attack damage and the foods and drinks cannot be eaten or drunk, unlike in Farmer's
            // Delight.
            Registry.register(BuiltInRegistries.ITEM, item, new Item(new Item.Properties().setId(item)));
        }
    }

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("farmersdelight", name);
    }

    /** A held recipe: it never matches, so it makes nothing. */
    private interface Held extends Recipe<RecipeInput> {
        @Override
        default boolean matches(RecipeInput input, Level level) {
            return false;
        }

        @Override
        default ItemStack assemble(RecipeInput input) {
            return ItemStack.EMPTY;
        }

        @Override
        default PlacementInfo placementInfo() {
            return PlacementInfo.NOT_PLACEABLE;
        }

        @Override
        default RecipeBookCategory recipeBookCategory() {
            return TAB;
        }
    }

    /** A cooking pot recipe as the mod's data writes it. */
    public record CookingRecipe(String tab, List<Ingredient> ingredients, ItemStackTemplate result, Optional<ItemStackTemplate> container,
            float experience, int cookingTime) implements Held {
        static final MapCodec<CookingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.fieldOf("recipe_book_tab").forGetter(CookingRecipe::tab),
                Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(CookingRecipe::ingredients),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(CookingRecipe::result),
                ItemStackTemplate.CODEC.optionalFieldOf("container").forGetter(CookingRecipe::container),
                Codec.FLOAT.fieldOf("experience").forGetter(CookingRecipe::experience),
                Codec.INT.fieldOf("cookingtime").forGetter(CookingRecipe::cookingTime)
        ).apply(instance, CookingRecipe::new));

        @Override
        public RecipeSerializer<CookingRecipe> getSerializer() {
            return COOKING_SERIALIZER;
        }

        @Override
        public RecipeType<CookingRecipe> getType() {
            return COOKING;
        }
    }

    /** A cutting board recipe as the mod's data writes it: each result with the chance it drops. */
    public record CuttingRecipe(List<Ingredient> ingredients, Ingredient tool, List<Result> result) implements Held {
        static final MapCodec<CuttingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(CuttingRecipe::ingredients),
                Ingredient.CODEC.fieldOf("tool").forGetter(CuttingRecipe::tool),
                Result.CODEC.listOf().fieldOf("result").forGetter(CuttingRecipe::result)
        ).apply(instance, CuttingRecipe::new));

        public record Result(ItemStackTemplate item, float chance) {
            static final Codec<Result> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    ItemStackTemplate.CODEC.fieldOf("item").forGetter(Result::item),
                    Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Result::chance)
            ).apply(instance, Result::new));
        }

        @Override
        public RecipeSerializer<CuttingRecipe> getSerializer() {
            return CUTTING_SERIALIZER;
        }

        @Override
        public RecipeType<CuttingRecipe> getType() {
            return CUTTING;
        }
    }
}
