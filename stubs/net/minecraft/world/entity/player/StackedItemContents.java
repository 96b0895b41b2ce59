// Stand-in for Minecraft's StackedItemContents: counts the items available for recipe placement.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class StackedItemContents {
    private final Map<Item, Integer> amounts = new LinkedHashMap<>();

    public void accountSimpleStack(ItemStack stack) {
        // Skips only renamed stacks; Minecraft also skips damaged and enchanted ones.
        if (!stack.isEmpty() && !stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) {
            accountStack(stack);
        }
    }

    public void accountStack(ItemStack stack) {
        if (!stack.isEmpty()) amounts.merge(stack.getItem(), stack.getCount(), Integer::sum);
    }

    public int getAmount(Item item) {
        return amounts.getOrDefault(item, 0);
    }

    public void clear() {
        amounts.clear();
    }
}
