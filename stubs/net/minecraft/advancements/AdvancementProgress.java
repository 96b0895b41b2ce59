// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> granted = new LinkedHashSet<>();

    public AdvancementProgress(List<List<String>> requirements) {
        this.requirements = requirements;
    }

    /** Done when every requirement has at least one granted criterion. */
    public boolean isDone() {
        if (requirements.isEmpty()) return false;
        return requirements.stream().allMatch(any -> any.stream().anyMatch(granted::contains));
    }

    public boolean isCriterionDone(String name) {
        return granted.contains(name);
    }

    public boolean grantProgress(String name) {
        return requirements.stream().anyMatch(r -> r.contains(name)) && granted.add(name);
    }
}
