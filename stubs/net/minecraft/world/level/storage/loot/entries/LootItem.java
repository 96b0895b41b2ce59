// Stand-in for Minecraft's LootItem: an entry that drops one stack of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends UniformContainerBase {
    private final Item item;

    public LootItem(Item item, int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, conditions, functions);
        this.item = item;
    }

    @Override
    protected void createItemStacks(Consumer<ItemStack> output, LootContext context) {
        output.accept(new ItemStack(item));
    }

    public static UniformContainerBase.Builder<?> lootTableItem(ItemLike item) {
        return new Single(item.asItem());
    }

    static final class Single extends UniformContainerBase.Builder<Single> {
        private final Item item;

        Single(Item item) {
            this.item = item;
        }

        @Override
        protected Single getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return new LootItem(item, weight, conditions, functions);
        }
    }
}
