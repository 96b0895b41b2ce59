// Stand-in for Minecraft's NestedLootTable: an entry that rolls another loot table.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import org.jspecify.annotations.Nullable;

public class NestedLootTable extends UniformContainerBase {
    private final @Nullable ResourceKey<LootTable> key;
    private final @Nullable LootTable inline;

    NestedLootTable(@Nullable ResourceKey<LootTable> key, @Nullable LootTable inline, int weight,
            List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, conditions, functions);
        this.key = key;
        this.inline = inline;
    }

    @Override
    protected void createItemStacks(Consumer<ItemStack> output, LootContext context) {
        LootTable table = inline != null ? inline : LootDataLoader.get(key);
        table.getRandomItemsRaw(context, output);
    }

    public static UniformContainerBase.Builder<?> lootTableReference(Holder<LootTable> table) {
        ResourceKey<LootTable> key = table.unwrapKey().orElse(null);
        return new Ref(key, key == null ? table.value() : null);
    }

    public static UniformContainerBase.Builder<?> lootTableReference(ResourceKey<LootTable> key) {
        return new Ref(key, null);
    }

    public static UniformContainerBase.Builder<?> inlineLootTable(LootTable table) {
        return new Ref(null, table);
    }

    static final class Ref extends UniformContainerBase.Builder<Ref> {
        private final @Nullable ResourceKey<LootTable> key;
        private final @Nullable LootTable inline;

        Ref(@Nullable ResourceKey<LootTable> key, @Nullable LootTable inline) {
            this.key = key;
            this.inline = inline;
        }

        @Override
        protected Ref getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return new NestedLootTable(key, inline, weight, conditions, functions);
        }
    }
}
