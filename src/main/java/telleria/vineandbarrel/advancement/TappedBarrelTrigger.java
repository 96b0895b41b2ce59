/*
 * Turns tapping a barrel into advancement progress, filtered by three optional flags. The BlockPos
 * overload works out whether the barrel is in a village, then passes all three flags to the
 * boolean overload. That overload runs matches against each listening instance. criterion builds
 * instances for datagen with no player condition, and the codec maps the flags to the JSON keys
 * aged, in_village and home_brewed.
 */
package telleria.vineandbarrel.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import telleria.vineandbarrel.world.village.VillageStructures;

import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Fires when the player taps a barrel. Conditions (aged, in_village, home_brewed) are each an
 * {@code Optional<Boolean>} checked only when present.
 */
public class TappedBarrelTrigger extends SimpleCriterionTrigger<TappedBarrelTrigger.TriggerInstance> {

@Override
public Codec<TriggerInstance> codec() {
    return TriggerInstance.CODEC;
}

public void trigger(ServerPlayer player, BlockPos barrel, boolean aged, boolean homeBrewed) {
    // The village check uses the barrel's position in the player's level, not where the player
    // stands.
    boolean inVillage = VillageStructures.villageAt(player.level(), barrel).isValid();
    this.trigger(player, aged, inVillage, homeBrewed);
}

public void trigger(ServerPlayer player, boolean aged, boolean inVillage, boolean homeBrewed) {
    // Each listening instance gets its own matches call, so different advancements can ask for
    // different flag combinations from the same tap.
    this.trigger(player, instance -> instance.matches(aged, inVillage, homeBrewed));
}

public static Criterion<TriggerInstance> criterion(Optional<Boolean> aged, Optional<Boolean> inVillage,
        Optional<Boolean> homeBrewed) {
    // Pass Optional.empty() for any flag that should not constrain the match.
    return VBAdvancements.TAPPED_BARREL.get()
            .createCriterion(new TriggerInstance(Optional.empty(), aged, inVillage, homeBrewed));
}

public record TriggerInstance(Optional<Holder<LootItemCondition>> player, Optional<Boolean> aged,
        Optional<Boolean> inVillage, Optional<Boolean> homeBrewed)
        implements SimpleCriterionTrigger.SimpleInstance {

    /**
     * The JSON key names differ from the record names for two flags (in_village, home_brewed), so
     * data files must use the keys listed here.
     */
    public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            LootItemCondition.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
            Codec.BOOL.optionalFieldOf("aged").forGetter(TriggerInstance::aged),
            Codec.BOOL.optionalFieldOf("in_village").forGetter(TriggerInstance::inVillage),
            Codec.BOOL.optionalFieldOf("home_brewed").forGetter(TriggerInstance::homeBrewed)).apply(inst, TriggerInstance::new));

    /** {@code true} when every present condition is satisfied; absent conditions don't constrain. */
    public boolean matches(boolean wasAged, boolean wasInVillage, boolean wasHomeBrewed) {
        // Each absent flag counts as true, and the checks short-circuit. For example, aged=true
        // with the other two flags empty fails a tap where wasAged is false. It matches any aged
        // tap whatever its village or home-brewed status.
        return this.aged.map(a -> a == wasAged).orElse(true)
                && this.inVillage.map(v -> v == wasInVillage).orElse(true)
                && this.homeBrewed.map(h -> h == wasHomeBrewed).orElse(true);
    }
}
}
