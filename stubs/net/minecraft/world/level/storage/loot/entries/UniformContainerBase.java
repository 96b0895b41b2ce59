// Stand-in for Minecraft's UniformContainerBase: a single weighted entry with functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class UniformContainerBase extends LootPoolEntryContainer {
    protected final int weight;
    protected final List<LootItemFunction> functions;

    protected UniformContainerBase(int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(conditions);
        this.weight = weight;
        this.functions = List.copyOf(functions);
    }

    /**
     * Only the base weight, floored at 0; Minecraft's weighted single entries also add quality
     * times the context's luck.
     */
    @Override
    public int getWeight(LootContext context) {
        return Math.max(weight, 0);
    }

    /** Rolls the raw stacks of this entry; the functions are applied by {@link #createItemStack}. */
    protected abstract void createItemStacks(Consumer<ItemStack> output, LootContext context);

    @Override
    public final void createItemStack(Consumer<ItemStack> output, LootContext context) {
        createItemStacks(stack -> {
            ItemStack s = stack;
            for (LootItemFunction f : functions) s = f.apply(s, context);
            output.accept(s);
        }, context);
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1;
        protected final List<LootItemFunction> functions = new ArrayList<>();

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }
    }
}
