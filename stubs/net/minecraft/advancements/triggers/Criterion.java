// Stand-in for Minecraft's Criterion: a trigger with the conditions it must meet.
package net.minecraft.advancements.triggers;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
}
