// Stand-in for Minecraft's LootPoolEntryContainer: one weighted choice of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) {
        this.conditions = List.copyOf(conditions);
    }

    public final boolean canRun(LootContext context) {
        return conditions.stream().allMatch(c -> c.test(context));
    }

    public abstract int getWeight(LootContext context);

    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    public abstract static class Builder<T extends Builder<T>> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();

        protected abstract T getThis();

        public T when(LootItemCondition condition) {
            conditions.add(condition);
            return getThis();
        }

        public abstract LootPoolEntryContainer build();
    }
}
