// Stand-in for Minecraft's ApplyStatusEffectsConsumeEffect: only what this mod calls.
package net.minecraft.world.item.consume_effects;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Gives the consumer copies of the effects, with the given probability. */
public record ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects, float probability) implements ConsumeEffect {
    public ApplyStatusEffectsConsumeEffect(MobEffectInstance effect) {
        this(List.of(effect), 1.0F);
    }

    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity entity) {
        if (probability < 1.0F && entity.getRandom().nextFloat() >= probability) {
            return false;
        }
        boolean applied = false;
        for (MobEffectInstance effect : effects) {
            applied |= entity.addEffect(new MobEffectInstance(effect));
        }
        return applied;
    }
}
