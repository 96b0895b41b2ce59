// Stand-in for Minecraft's DataComponents: the vanilla component types this mod reads or sets, registered under their vanilla ids.
package net.minecraft.core.component;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import org.jspecify.annotations.Nullable;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.CODEC);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", PotionContents.CODEC);
    // Item prototype components: not saved here (the stand-in has no codec for them).
    public static final DataComponentType<FoodProperties> FOOD = register("food", null);
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable", null);
    public static final DataComponentType<UseRemainder> USE_REMAINDER = register("use_remainder", null);
    public static final DataComponentType<CookingFuel> COOKING_FUEL = register("cooking_fuel", null);
    public static final DataComponentType<ResourceKey<ContextIntProvider>> COMPOSTABLE = register("compostable", null);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, @Nullable Codec<T> codec) {
        DataComponentType.Builder<T> builder = DataComponentType.builder();
        // Every persistent type here goes over the network as JSON text through viaJson; vanilla
        // sends these values with their own binary stream codecs, so the bytes differ from
        // vanilla's.
        if (codec != null) builder.persistent(codec).networkSynchronized(viaJson(codec));
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), builder.build());
    }

    /** Sends the value as its JSON text. */
    private static <T> StreamCodec<RegistryFriendlyByteBuf, T> viaJson(Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> buf.writeUtf(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString()),
                buf -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());
    }
}
