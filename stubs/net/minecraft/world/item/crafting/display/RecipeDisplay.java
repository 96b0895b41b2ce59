// Stand-in for Minecraft's RecipeDisplay: only what this mod calls.
package net.minecraft.world.item.crafting.display;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.flag.FeatureFlagSet;

/** What the recipe book shows of a recipe. */
public interface RecipeDisplay {
    Type<? extends RecipeDisplay> type();

    default boolean isEnabled(FeatureFlagSet enabledFeatures) {
        return true;
    }

    /** A display kind with its JSON and network codecs. */
    record Type<T extends RecipeDisplay>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
    }
}
