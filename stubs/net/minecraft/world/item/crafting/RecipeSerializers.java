// Stand-in for Minecraft's RecipeSerializers: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The vanilla crafting serializers, registered in BuiltInRegistries.RECIPE_SERIALIZER when this class
 * loads (call {@link #bootstrap()} before the registries freeze) so the mod's crafting recipes load.
 */
public final class RecipeSerializers {
    /**
     * Only these two crafting serializers exist here, unlike Minecraft, which also registers
     * smelting, stonecutting, smithing and special ones; RecipeManager logs recipe files of those
     * types as unknown and skips them.
     */
    public static final RecipeSerializer<ShapedRecipe> SHAPED = register("crafting_shaped", ShapedRecipe.MAP_CODEC);
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS = register("crafting_shapeless", ShapelessRecipe.MAP_CODEC);
    /** The crafting book tab these recipes report (not registered here). */
    static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory();

    private RecipeSerializers() {
    }

    /** Loads the class, which registers the serializers above. */
    public static void bootstrap() {
    }

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, MapCodec<T> codec) {
        StreamCodec<RegistryFriendlyByteBuf, T> stream = StreamCodec.of(
                (buf, recipe) -> buf.writeUtf(codec.codec().encodeStart(JsonOps.INSTANCE, recipe).getOrThrow().toString()),
                buf -> codec.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
                ResourceKey.create(Registries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace(name)), new RecipeSerializer<>(codec, stream));
    }
}
