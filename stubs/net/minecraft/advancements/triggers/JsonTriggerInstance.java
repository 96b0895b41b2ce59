// Stand-in only: the conditions of a vanilla trigger kept as JSON (the stand-in has no item/location predicates).
package net.minecraft.advancements.triggers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.datafixers.util.Pair;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

abstract class JsonTriggerInstance implements SimpleCriterionTrigger.SimpleInstance {
    protected final JsonObject json;

    protected JsonTriggerInstance(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() {
        return json;
    }

    /**
     * Always empty here, so no player condition is ever kept or applied.
     */
    @Override
    public Optional<Holder<LootItemCondition>> player() {
        return Optional.empty();
    }

    static <T extends JsonTriggerInstance> Codec<T> codec(Function<JsonObject, T> factory) {
        return new Codec<>() {
            @Override
            public <O> DataResult<Pair<T, O>> decode(DynamicOps<O> ops, O input) {
                JsonElement e = LootDataLoader.toJson(ops, input);
                // Input that is not a JSON object decodes to an empty instance here instead of
                // failing as a Minecraft codec would.
                return DataResult.success(Pair.of(factory.apply(e.isJsonObject() ? e.getAsJsonObject() : new JsonObject()), ops.empty()));
            }

            @Override
            public <O> DataResult<O> encode(T input, DynamicOps<O> ops, O prefix) {
                return DataResult.success(LootDataLoader.fromJson(ops, input.json));
            }
        };
    }
}
