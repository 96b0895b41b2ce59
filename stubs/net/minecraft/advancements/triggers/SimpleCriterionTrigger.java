// Stand-in for Minecraft's SimpleCriterionTrigger: triggering awards the player's matching criteria.
package net.minecraft.advancements.triggers;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {

    /** Awards every criterion of this trigger, in the player's not yet done advancements, whose instance passes the test. */
    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        // player() conditions go unchecked here; Minecraft tests them against the player before
        // this predicate.
        player.getAdvancements().trigger(this, instance -> test.test((T) instance));
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<Holder<LootItemCondition>> player();
    }
}
