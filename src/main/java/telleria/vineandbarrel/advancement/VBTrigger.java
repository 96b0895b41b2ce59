/*
 * Defines an advancement trigger whose instances carry only the optional player condition that
 * every simple criterion has. Each firing therefore matches any listening criterion whose player
 * condition passes. The codec reads and writes that condition under "player". criterion() builds
 * an instance with no condition, so that criterion matches any player.
 */
package telleria.vineandbarrel.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A trigger with no conditions of its own: it fires for every criterion that listens to it. */
public class VBTrigger extends SimpleCriterionTrigger<VBTrigger.TriggerInstance> {

@Override
public Codec<TriggerInstance> codec() {
    return TriggerInstance.CODEC;
}

public void trigger(ServerPlayer player) {
    // The predicate accepts every instance, so only the base class's player-condition check can
    // keep a criterion from being granted.
    this.trigger(player, instance -> true);
}

/** A criterion on the given registered trigger, for any player. */
public static Criterion<TriggerInstance> criterion(Supplier<VBTrigger> trigger) {
    // The supplier is resolved right here, when the criterion is built, not later when it fires.
    return trigger.get().createCriterion(new TriggerInstance(Optional.empty()));
}

public record TriggerInstance(Optional<Holder<LootItemCondition>> player)
        implements SimpleCriterionTrigger.SimpleInstance {

    public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            LootItemCondition.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player))
            .apply(inst, TriggerInstance::new));
}
}
