// Stand-in for Minecraft's Stat: only what this mod calls.
package net.minecraft.stats;

/** One counted statistic: a stat type and the value it counts (an item, a custom id...). */
public final class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Stat{" + type + ", " + value + "}";
    }
}
