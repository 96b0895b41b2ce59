// Stand-in for Minecraft's ConsumeItemTrigger: fires when a player finishes using (eating, drinking) an item.
package net.minecraft.advancements.triggers;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ConsumeItemTrigger extends SimpleCriterionTrigger<ConsumeItemTrigger.TriggerInstance> {
    public static final ConsumeItemTrigger INSTANCE = new ConsumeItemTrigger();

    @Override
    public Codec<TriggerInstance> codec() {
        return JsonTriggerInstance.codec(TriggerInstance::new);
    }

    public void trigger(ServerPlayer player, ItemStack stack) {
        trigger(player, instance -> !instance.json.has("item")
                || ItemMatch.matches(instance.json.getAsJsonObject("item"), stack));
    }

    public static final class TriggerInstance extends JsonTriggerInstance {
        TriggerInstance(JsonObject json) {
            super(json);
        }

        /**
         * The items getter is ignored and the id is read from BuiltInRegistries; Minecraft's
         * version resolves the item through that getter.
         */
        public static Criterion<TriggerInstance> usedItem(HolderGetter<Item> items, ItemLike item) {
            JsonObject json = new JsonObject();
            json.add("item", ItemMatch.of(BuiltInRegistries.ITEM.getKey(item.asItem()).toString()));
            return INSTANCE.createCriterion(new TriggerInstance(json));
        }
    }
}
