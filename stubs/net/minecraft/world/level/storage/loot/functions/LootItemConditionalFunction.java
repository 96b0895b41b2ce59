// Stand-in for Minecraft's LootItemConditionalFunction: a loot function that runs only when its condition holds.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.datafixers.Products;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final Optional<Holder<LootItemCondition>> predicates;

    protected LootItemConditionalFunction(Optional<Holder<LootItemCondition>> predicates) {
        this.predicates = predicates;
    }

    protected static <T extends LootItemConditionalFunction> Products.P1<RecordCodecBuilder.Mu<T>, Optional<Holder<LootItemCondition>>>
            commonFields(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LootItemCondition.CODEC.optionalFieldOf("conditions").forGetter(f -> f.predicates));
    }

    @Override
    public abstract MapCodec<? extends LootItemConditionalFunction> codec();

    @Override
    public final ItemStack apply(ItemStack stack, LootContext context) {
        return predicates.map(p -> p.value().test(context)).orElse(true) ? run(stack, context) : stack;
    }

    protected abstract ItemStack run(ItemStack stack, LootContext context);
}
