// Stand-in for Minecraft's GossipContainer: gossip values per entity and type.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    public void add(UUID target, GossipType type, int amount) {
        Map<GossipType, Integer> values = gossips.computeIfAbsent(target, t -> new EnumMap<>(GossipType.class));
        values.merge(type, amount, (a, b) -> Math.min(type.max, Math.max(0, a + b)));
    }

    /** The weighted sum of the gossips about the target whose type passes the filter. */
    public int getReputation(UUID target, Predicate<GossipType> filter) {
        int sum = 0;
        for (Map.Entry<GossipType, Integer> e : gossips.getOrDefault(target, Map.of()).entrySet()) {
            if (filter.test(e.getKey())) sum += e.getValue() * e.getKey().weight;
        }
        return sum;
    }
}
