// Stand-in only: the {"items": id | [ids] | "#tag", "count": …} item predicate JSON that vanilla triggers use.
package net.minecraft.advancements.triggers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

final class ItemMatch {
    private ItemMatch() {
    }

    static JsonObject of(String itemId) {
        JsonObject json = new JsonObject();
        json.addProperty("items", itemId);
        return json;
    }

    static boolean matches(JsonObject predicate, ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Only "items" is read here, so a "count" bound is ignored, while Minecraft's
        // ItemPredicate also checks the stack size against it.
        JsonElement items = predicate.get("items");
        if (items == null) return true;
        List<JsonElement> ids = items.isJsonArray() ? items.getAsJsonArray().asList() : List.of(items);
        for (JsonElement e : ids) {
            String s = e.getAsString();
            if (s.startsWith("#") ? stack.is(TagKey.create(Registries.ITEM, Identifier.parse(s.substring(1))))
                    : Identifier.parse(s).equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
                return true;
            }
        }
        return false;
    }
}
