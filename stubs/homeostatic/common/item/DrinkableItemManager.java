// Stand-in for Homeostatic's DrinkableItemManager: only what this mod calls, answered from data/*/environment/drinkable/*.json.
package homeostatic.common.item;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import org.jspecify.annotations.Nullable;

public final class DrinkableItemManager {
    /** The drinkable entries of the data packs, by the item id each names as its {@code type}. */
    private static final Map<String, DrinkableItem> DRINKS = new HashMap<>();

    static {
        for (var json : LootDataLoader.scanData("environment/drinkable").values()) {
            JsonObject entry = json.getAsJsonObject();
            DRINKS.put(entry.get("type").getAsString(), new DrinkableItem(entry.get("amount").getAsInt(),
                    entry.get("saturation").getAsFloat(), entry.get("effect_chance").getAsFloat()));
        }
    }

    private DrinkableItemManager() {
    }

    /** The drink values of a stack, or null when no drinkable entry names its item. */
    public static @Nullable DrinkableItem get(ItemStack stack) {
        return DRINKS.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }
}
