// Stand-in for Thirst Was Taken's ThirstApi: only what this mod calls, answered from data/*/thirstwastaken2/drinks/*.json.
package com.thirstwastaken2.api;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootDataLoader;

public final class ThirstApi {
    /** Thirst and quench of each drink, by item id, from the {@code values} maps of the drinks files. */
    private static final Map<String, int[]> DRINKS = new HashMap<>();

    static {
        for (var file : LootDataLoader.scanData("thirstwastaken2/drinks").values()) {
            file.getAsJsonObject().getAsJsonObject("values").asMap().forEach((id, values) -> DRINKS.put(id, new int[]{
                    values.getAsJsonObject().get("thirst").getAsInt(), values.getAsJsonObject().get("quenched").getAsInt()}));
        }
    }

    private ThirstApi() {
    }

    /** Thirst and quench a stack restores; zero for an item no drinks file names. */
    public static int[] thirstValues(ItemStack stack) {
        return DRINKS.getOrDefault(id(stack), new int[]{0, 0});
    }

    public static boolean restoresThirst(ItemStack stack) {
        return DRINKS.containsKey(id(stack));
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
