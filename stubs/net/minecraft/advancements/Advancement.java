// Stand-in for Minecraft's Advancement: parent, display, rewards, criteria and requirements.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display, AdvancementRewards rewards,
        Map<String, Criterion<?>> criteria, List<List<String>> requirements) {

    public static class Builder {
        private Optional<Identifier> parent = Optional.empty();
        private @Nullable DisplayInfo display;
        private AdvancementRewards rewards = AdvancementRewards.EMPTY;
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        private @Nullable List<List<String>> requirements;

        public static Builder advancement() {
            return new Builder();
        }

        public Builder parent(AdvancementHolder parent) {
            this.parent = Optional.of(parent.id());
            return this;
        }

        public Builder parent(Identifier parent) {
            this.parent = Optional.of(parent);
            return this;
        }

        public Builder display(ItemLike icon, Component title, Component description, @Nullable Identifier background,
                AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            this.display = new DisplayInfo(icon.asItem(), title, description, Optional.ofNullable(background), type,
                    showToast, announceChat, hidden);
            return this;
        }

        public Builder display(ItemLike icon, Component title, Component description, AdvancementType type,
                boolean showToast, boolean announceChat, boolean hidden) {
            return display(icon, title, description, null, type, showToast, announceChat, hidden);
        }

        public Builder rootDisplay(ItemLike icon, Component title, Component description, Identifier background,
                AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            return display(icon, title, description, background, type, showToast, announceChat, hidden);
        }

        public Builder rewards(AdvancementRewards.Builder rewards) {
            this.rewards = rewards.build();
            return this;
        }

        public Builder rewards(AdvancementRewards rewards) {
            this.rewards = rewards;
            return this;
        }

        public Builder addCriterion(String name, Criterion<?> criterion) {
            // A repeated name silently replaces the earlier criterion here, whereas Minecraft's
            // builder throws IllegalArgumentException for a duplicate criterion name.
            criteria.put(name, criterion);
            return this;
        }

        public Builder requirements(List<List<String>> requirements) {
            this.requirements = requirements;
            return this;
        }

        public AdvancementHolder build(Identifier id) {
            List<List<String>> reqs = requirements;
            if (reqs == null) {
                reqs = new ArrayList<>();
                for (String name : criteria.keySet()) reqs.add(List.of(name));
            }
            return new AdvancementHolder(id, new Advancement(parent, Optional.ofNullable(display), rewards,
                    java.util.Collections.unmodifiableMap(new LinkedHashMap<>(criteria)), List.copyOf(reqs)));
        }

        public AdvancementHolder save(BootstrapContext<Advancement> output, String id) {
            AdvancementHolder holder = build(Identifier.parse(id));
            output.register(ResourceKey.create(Registries.ADVANCEMENT, holder.id()), holder.value());
            return holder;
        }
    }
}
