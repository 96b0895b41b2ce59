// Stand-in for Minecraft's Stats: only what this mod calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    private static final Map<Identifier, Identifier> CUSTOM_IDS = new HashMap<>();

    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft:custom");
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
    public static final Identifier TIME_SINCE_REST = custom("time_since_rest");
    public static final Identifier USE_CAULDRON = custom("use_cauldron");

    private Stats() {
    }

    /** One Identifier instance per custom stat, so CUSTOM.get finds the same Stat. */
    private static Identifier custom(String name) {
        // Only interned here, while Minecraft also registers each id in the custom stat registry.
        Identifier id = Identifier.withDefaultNamespace(name);
        return CUSTOM_IDS.computeIfAbsent(id, k -> k);
    }
}
