// Stand-in for Minecraft's CriterionTrigger: a kind of advancement criterion.
package net.minecraft.advancements.triggers;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();

    default Criterion<T> createCriterion(T instance) {
        return new Criterion<>(this, instance);
    }
}
