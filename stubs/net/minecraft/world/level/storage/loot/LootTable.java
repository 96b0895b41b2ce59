// Stand-in for Minecraft's LootTable: pools and functions rolled into item stacks.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());

    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;

    LootTable(List<LootPool> pools, List<LootItemFunction> functions) {
        this.pools = List.copyOf(pools);
        this.functions = List.copyOf(functions);
    }

    /** Rolls every pool without splitting stacks; nested tables use this. */
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        // Re-entering a table that is already being rolled here returns silently. Minecraft also
        // returns, but logs a warning about the loop.
        if (!context.visiting.add(this)) return;
        try {
            Consumer<ItemStack> out = stack -> {
                ItemStack s = stack;
                for (LootItemFunction f : functions) s = f.apply(s, context);
                output.accept(s);
            };
            for (LootPool pool : pools) pool.addRandomItems(out, context);
        } finally {
            context.visiting.remove(this);
        }
    }

    /** Rolls the table; stacks above their maximum size are split, empty ones dropped. */
    public void getRandomItems(LootContext context, Consumer<ItemStack> output) {
        // Drops empty stacks and splits the rest into max-size pieces. Minecraft's splitter
        // instead drops items whose features the level has not enabled.
        getRandomItemsRaw(context, stack -> {
            if (stack.isEmpty()) return;
            while (stack.getCount() > stack.getMaxStackSize()) {
                output.accept(stack.split(stack.getMaxStackSize()));
            }
            output.accept(stack);
        });
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        // Always passes an empty random sequence. Minecraft's table passes its own random sequence
        // id here and in the RandomSource overload.
        getRandomItems(new LootContext.Builder(params).create(java.util.Optional.empty()), output);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(new LootContext.Builder(params).withOptionalRandomSource(random)
                .create(java.util.Optional.empty()), out::add);
        return out;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, RandomSource.create(seed));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        Builder addPool(LootPool pool) {
            pools.add(pool);
            return this;
        }

        Builder addFunction(LootItemFunction function) {
            functions.add(function);
            return this;
        }

        public LootTable build() {
            return new LootTable(pools, functions);
        }
    }
}
