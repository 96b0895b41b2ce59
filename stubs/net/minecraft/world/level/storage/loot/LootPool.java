// Stand-in for Minecraft's LootPool: rolls, weighted entries, conditions and functions.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final ContextIntProvider rolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions,
            List<LootItemFunction> functions, ContextIntProvider rolls) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
        this.rolls = rolls;
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (!conditions.stream().allMatch(c -> c.test(context))) return;
        Consumer<ItemStack> out = stack -> {
            ItemStack s = stack;
            for (LootItemFunction f : functions) s = f.apply(s, context);
            output.accept(s);
        };
        // The roll count is the sample alone. Minecraft's pool also adds bonus rolls scaled by the
        // context's luck.
        int n = rolls.sample(context);
        for (int i = 0; i < n; i++) addRandomItem(out, context);
    }

    private void addRandomItem(Consumer<ItemStack> output, LootContext context) {
        List<LootPoolEntryContainer> candidates = new ArrayList<>();
        int total = 0;
        // Each container counts as one candidate, gated by canRun. Minecraft's pool instead
        // expands each entry into candidates, so a composite entry contributes its children.
        for (LootPoolEntryContainer entry : entries) {
            if (entry.canRun(context)) {
                int w = entry.getWeight(context);
                if (w > 0) {
                    candidates.add(entry);
                    total += w;
                }
            }
        }
        if (candidates.isEmpty()) return;
        if (candidates.size() == 1) {
            candidates.get(0).createItemStack(output, context);
            return;
        }
        int pick = context.getRandom().nextInt(total);
        for (LootPoolEntryContainer entry : candidates) {
            pick -= entry.getWeight(context);
            if (pick < 0) {
                entry.createItemStack(output, context);
                return;
            }
        }
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private ContextIntProvider rolls = ContextIntProviders.exactly(1);

        public Builder setRolls(ContextIntProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition condition) {
            conditions.add(condition);
            return this;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        Builder addEntry(LootPoolEntryContainer entry) {
            entries.add(entry);
            return this;
        }

        Builder addFunction(LootItemFunction function) {
            functions.add(function);
            return this;
        }

        public LootPool build() {
            return new LootPool(entries, conditions, functions, rolls);
        }
    }
}
