// Stand-in for Minecraft's InventoryChangeTrigger: fires when a player's inventory changes.
package net.minecraft.advancements.triggers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    public static final InventoryChangeTrigger INSTANCE = new InventoryChangeTrigger();

    @Override
    public Codec<TriggerInstance> codec() {
        return JsonTriggerInstance.codec(TriggerInstance::new);
    }

    /** A stack entered the inventory: instances without items, or with an item predicate it matches, are met. */
    public void trigger(ServerPlayer player, ItemStack changed) {
        trigger(player, instance -> {
            JsonArray items = instance.json.has("items") ? instance.json.getAsJsonArray("items") : new JsonArray();
            if (items.isEmpty()) return true;
            // With more than one item predicate this never grants, since only the changed stack is
            // seen; Minecraft checks the whole inventory and grants once every predicate matches
            // some slot.
            for (JsonElement e : items) if (ItemMatch.matches(e.getAsJsonObject(), changed)) return items.size() == 1;
            return false;
        });
    }

    public static final class TriggerInstance extends JsonTriggerInstance {
        TriggerInstance(JsonObject json) {
            super(json);
        }

        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            JsonArray array = new JsonArray();
            for (ItemLike item : items) array.add(ItemMatch.of(BuiltInRegistries.ITEM.getKey(item.asItem()).toString()));
            JsonObject json = new JsonObject();
            json.add("items", array);
            return INSTANCE.createCriterion(new TriggerInstance(json));
        }
    }
}
