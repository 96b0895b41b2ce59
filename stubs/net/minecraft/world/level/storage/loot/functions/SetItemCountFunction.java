// Stand-in for Minecraft's SetItemCountFunction: sets the count of a rolled stack.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

public final class SetItemCountFunction implements LootItemFunction {
    private final ContextIntProvider count;
    private final boolean add;

    public SetItemCountFunction(ContextIntProvider count, boolean add) {
        this.count = count;
        this.add = add;
    }

    public static LootItemFunction.Builder setCount(ContextIntProvider count) {
        return () -> new SetItemCountFunction(count, false);
    }

    @Override
    public MapCodec<? extends LootItemFunction> codec() {
        // This stub throws here, while Minecraft's set_count function returns its map codec, so
        // the function can be neither written nor read through a codec.
        throw new UnsupportedOperationException("set_count is read by the stand-in loader, not by a codec");
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        int n = count.sample(context);
        stack.setCount(Math.min(add ? stack.getCount() + n : n, stack.getMaxStackSize()));
        return stack;
    }
}
