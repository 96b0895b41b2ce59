// Stand-in for Minecraft's TradeCost: an item and count a trader asks for.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record TradeCost(ItemLike item, int count) {
    /** {@code {"id": item, "count": n}}, as the mod's generated trades write it. */
    public static final Codec<TradeCost> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(cost -> cost.item().asItem()),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(TradeCost::count)).apply(instance, TradeCost::new));

    public ItemStack toStack() {
        return new ItemStack(item, count);
    }
}
