// Stand-in for Minecraft's LootItemCondition: a test on a loot context; CODEC reads inline JSON conditions.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootDataLoader;

@FunctionalInterface
public interface LootItemCondition extends Predicate<LootContext> {
    /** Inline condition objects ({@code {"condition": "minecraft:…", …}}) as direct holders. */
    Codec<Holder<LootItemCondition>> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Holder<LootItemCondition>, T>> decode(DynamicOps<T> ops, T input) {
            try {
                JsonElement json = LootDataLoader.toJson(ops, input);
                // Decoding here always gives a direct holder and never a registry reference, while
                // Minecraft's codec also turns a predicate id into a reference holder.
                return DataResult.success(Pair.of(Holder.direct(LootDataLoader.condition(json)), ops.empty()));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Bad loot condition: " + e.getMessage());
            }
        }

        @Override
        public <T> DataResult<T> encode(Holder<LootItemCondition> input, DynamicOps<T> ops, T prefix) {
            if (input.value() instanceof LootDataLoader.JsonCondition c) {
                return DataResult.success(LootDataLoader.fromJson(ops, c.json()));
            }
            return DataResult.error(() -> "Cannot encode loot condition " + input.value());
        }
    };

    @Override
    boolean test(LootContext context);
}
