// Stand-in for Minecraft's ServerClockManager: the running total of each world clock.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<WorldClock, ClockInstance> instances = new HashMap<>();

    public ClockInstance getInstance(Holder<WorldClock> clock) {
        return instances.computeIfAbsent(clock.value(), c -> new ClockInstance());
    }

    public void addTicks(Holder<WorldClock> clock, long ticks) {
        getInstance(clock).totalTicks += ticks;
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        getInstance(clock).totalTicks = ticks;
    }

    /** Moves the clock forward to the next time the marker's time of day comes round. */
    public void moveToTimeMarker(Holder<WorldClock> clock, ClockTimeMarker marker) {
        ClockInstance instance = getInstance(clock);
        long day = clock.value().dayLength();
        long now = instance.totalTicks;
        long next = Math.floorDiv(now, day) * day + marker.timeOfDay();
        if (next <= now) next += day;
        instance.totalTicks = next;
    }

    /** One tick on every clock (when time advances). */
    public void tick() {
        instances.values().forEach(i -> i.totalTicks++);
    }

    public static final class ClockInstance {
        private long totalTicks;

        public long totalTicks() {
            return totalTicks;
        }
    }
}
