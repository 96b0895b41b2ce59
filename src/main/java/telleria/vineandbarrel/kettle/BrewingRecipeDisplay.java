/*
 * Describes how the recipe book shows a brewing recipe: ingredient slots, container, result,
 * crafting station, duration and experience. MAP_CODEC and STREAM_CODEC both rebuild the record
 * from the same six components in declared order, and TYPE pairs the two codecs so the display can
 * be identified and sent.
 */
package telleria.vineandbarrel.kettle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public record BrewingRecipeDisplay(
    List<SlotDisplay> ingredients,
    SlotDisplay container,
    SlotDisplay result,
    SlotDisplay craftingStation,
    int duration,
    float experience
) implements RecipeDisplay {
    /**
     * Unlike the recipe codec, every field here is required and the ingredient list has no size
     * limit.
     */
    public static final MapCodec<BrewingRecipeDisplay> MAP_CODEC = RecordCodecBuilder.mapCodec(
        instance -> instance.group(
                SlotDisplay.CODEC.listOf().fieldOf("ingredients").forGetter(BrewingRecipeDisplay::ingredients),
                SlotDisplay.CODEC.fieldOf("container").forGetter(BrewingRecipeDisplay::container),
                SlotDisplay.CODEC.fieldOf("result").forGetter(BrewingRecipeDisplay::result),
                SlotDisplay.CODEC.fieldOf("crafting_station").forGetter(BrewingRecipeDisplay::craftingStation),
                Codec.INT.fieldOf("duration").forGetter(BrewingRecipeDisplay::duration),
                Codec.FLOAT.fieldOf("experience").forGetter(BrewingRecipeDisplay::experience)
            )
            .apply(instance, BrewingRecipeDisplay::new)
    );
    /**
     * Components are written in declared order; duration goes as a fixed-width int, while the
     * recipe itself sends brewing time as a varint.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BrewingRecipeDisplay> STREAM_CODEC = StreamCodec.composite(
        SlotDisplay.STREAM_CODEC.apply(ByteBufCodecs.list()),
        BrewingRecipeDisplay::ingredients,
        SlotDisplay.STREAM_CODEC,
        BrewingRecipeDisplay::container,
        SlotDisplay.STREAM_CODEC,
        BrewingRecipeDisplay::result,
        SlotDisplay.STREAM_CODEC,
        BrewingRecipeDisplay::craftingStation,
        ByteBufCodecs.INT,
        BrewingRecipeDisplay::duration,
        ByteBufCodecs.FLOAT,
        BrewingRecipeDisplay::experience,
        BrewingRecipeDisplay::new
    );
    public static final RecipeDisplay.Type<BrewingRecipeDisplay> TYPE = new RecipeDisplay.Type<>(MAP_CODEC, STREAM_CODEC);

    /**
     * Returning TYPE ties every instance to the codecs above.
     */
    public RecipeDisplay.Type<BrewingRecipeDisplay> type() {
        return TYPE;
    }

    @Override
    public boolean isEnabled(FeatureFlagSet enabledFeatures) {
        // The display is disabled as soon as any ingredient display is disabled for the given
        // features; the interface default then decides for the remaining slots.
        return ingredients.stream().allMatch(display -> display.isEnabled(enabledFeatures)) && RecipeDisplay.super.isEnabled(enabledFeatures);
    }
}
