/*
 * Turns waking from a blackout into advancement progress that can be limited to one ending.
 * Callers use award, which fetches the registered WOKE_UP trigger and passes the ending to
 * trigger. That method checks the ending's id against each listening instance. criterion builds
 * the matching instance for datagen.
 */
package telleria.vineandbarrel.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import telleria.vineandbarrel.tipsy.BlackoutEnding;

import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Fires when a player wakes up from blacking out, optionally keyed to a specific {@link BlackoutEnding} id. */
public class BlackoutTrigger extends SimpleCriterionTrigger<BlackoutTrigger.TriggerInstance> {

@Override
public Codec<TriggerInstance> codec() {
    return TriggerInstance.CODEC;
}

public void trigger(ServerPlayer player, BlackoutEnding ending) {
    // An instance with an empty ending matches any wake-up; one holding "x" matches only when
    // ending.id() equals "x".
    this.trigger(player, instance -> instance.ending.map(id -> id.equals(ending.id())).orElse(true));
}

public static void award(ServerPlayer player, BlackoutEnding ending) {
    // The supplier is resolved at call time, so the trigger must already be registered by then.
    VBAdvancements.WOKE_UP.get().trigger(player, ending);
}

/**
 * A wake-up watcher. {@code ending} empty matches any ending; present matches only that id.
 */
public static Criterion<TriggerInstance> criterion(Optional<BlackoutEnding> ending) {
    // The player condition is left empty, so only the ending id narrows the match.
    return VBAdvancements.WOKE_UP.get()
            .createCriterion(new TriggerInstance(Optional.empty(), ending.map(BlackoutEnding::id)));
}

public record TriggerInstance(Optional<Holder<LootItemCondition>> player, Optional<String> ending)
        implements SimpleCriterionTrigger.SimpleInstance {

    /**
     * Both JSON keys are optional; an absent key decodes to Optional.empty().
     */
    public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            LootItemCondition.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
            Codec.STRING.optionalFieldOf("ending").forGetter(TriggerInstance::ending)).apply(inst, TriggerInstance::new));
}
}
