// Stand-in for Minecraft's Brain: memories and active activities (behaviours are not run).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import org.jspecify.annotations.Nullable;

public class Brain<E extends LivingEntity> {
    /**
     * Memories here are bare values that never expire, whereas Minecraft's Brain wraps each one so
     * that it can be cleared when its time to live runs out.
     */
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Set<Activity> activeActivities = new HashSet<>(Set.of(Activity.CORE, Activity.IDLE));

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        setMemory(type, value.orElse(null));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    public boolean isActive(Activity activity) {
        return activeActivities.contains(activity);
    }

    /** CORE and the given activity become the active ones. */
    public void setActiveActivity(Activity activity) {
        activeActivities.retainAll(Set.of(Activity.CORE));
        activeActivities.add(activity);
    }

    /** A copy with the same memories (used when the brain is refreshed). */
    public Brain<E> copyWithoutBehaviors() {
        Brain<E> copy = new Brain<>();
        copy.memories.putAll(memories);
        copy.activeActivities.addAll(activeActivities);
        return copy;
    }
}
