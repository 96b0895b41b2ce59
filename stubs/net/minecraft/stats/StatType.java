// Stand-in for Minecraft's StatType: only what this mod calls.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** A family of stats, one per value; get returns the same Stat for the same value. */
public final class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    StatType(String name) {
        this.name = name;
    }

    public synchronized Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    @Override
    public String toString() {
        return name;
    }
}
