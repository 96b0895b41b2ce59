// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress; triggers award criteria here.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.advancements.triggers.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final ServerAdvancementManager manager;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player, ServerAdvancementManager manager) {
        this.player = player;
        this.manager = manager;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().requirements()));
    }

    /** Grants a criterion; completing the advancement gives its experience reward. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        if (!wasDone && p.isDone()) {
            // Only experience is granted in this stub, while Minecraft's rewards also unlock the
            // listed recipes, give loot and run the reward function.
            int xp = advancement.value().rewards().experience();
            if (xp > 0) player.giveExperiencePoints(xp);
        }
        return true;
    }

    /** Awards each not yet granted criterion of {@code trigger} whose instance passes {@code test}. */
    public void trigger(CriterionTrigger<?> trigger, Predicate<CriterionTriggerInstance> test) {
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            AdvancementProgress p = getOrStartProgress(holder);
            if (p.isDone()) continue;
            for (Map.Entry<String, Criterion<?>> e : holder.value().criteria().entrySet()) {
                Criterion<?> c = e.getValue();
                if (c.trigger() == trigger && !p.isCriterionDone(e.getKey()) && test.test(c.triggerInstance())) {
                    award(holder, e.getKey());
                }
            }
        }
    }
}
