// Stand-in for Minecraft's TradeCost: an item and count a trader asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record TradeCost(ItemLike item, int count) {
    public ItemStack toStack() {
        return new ItemStack(item, count);
    }
}
