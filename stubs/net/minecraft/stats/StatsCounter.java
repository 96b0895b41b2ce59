// Stand-in for Minecraft's StatsCounter: only what this mod calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

/** A player's stat values (0 when never set). */
public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public void increment(Player player, Stat<?> stat, int amount) {
        // The sum is not capped at Integer.MAX_VALUE here, unlike Minecraft, which clamps it.
        setValue(player, stat, getValue(stat) + amount);
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        values.put(stat, value);
    }

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }
}
