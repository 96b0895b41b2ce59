// Stand-in for Minecraft's VillagerTrade: a trade template that makes an offer when its merchant predicate holds.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import org.jspecify.annotations.Nullable;

public record VillagerTrade(TradeCost wants, Optional<TradeCost> additionalWants, ItemStackTemplate gives, int maxUses,
                            int xp, float priceMultiplier, Optional<LootItemCondition> merchantPredicate,
                            List<Holder<LootItemFunction>> givenItemModifiers) {
    public static Builder builder(TradeCost wants, ItemStackTemplate gives, int maxUses, int xp, float priceMultiplier) {
        return new Builder(wants, gives, maxUses, xp, priceMultiplier);
    }

    /** The offer for the merchant in the context, or null when the merchant predicate fails. */
    public @Nullable MerchantOffer getOffer(LootContext context) {
        if (merchantPredicate.isPresent() && !merchantPredicate.get().test(context)) return null;
        ItemStack result = gives.create();
        for (Holder<LootItemFunction> modifier : givenItemModifiers) result = modifier.value().apply(result, context);
        return new MerchantOffer(wants.toStack(), additionalWants.map(TradeCost::toStack).orElse(ItemStack.EMPTY), result,
                maxUses, xp, priceMultiplier);
    }

    public static final class Builder {
        private final TradeCost wants;
        private final ItemStackTemplate gives;
        private final int maxUses;
        private final int xp;
        private final float priceMultiplier;
        private Optional<TradeCost> additionalWants = Optional.empty();
        private Optional<LootItemCondition> merchantPredicate = Optional.empty();
        private final List<Holder<LootItemFunction>> modifiers = new ArrayList<>();

        private Builder(TradeCost wants, ItemStackTemplate gives, int maxUses, int xp, float priceMultiplier) {
            this.wants = wants;
            this.gives = gives;
            this.maxUses = maxUses;
            this.xp = xp;
            this.priceMultiplier = priceMultiplier;
        }

        public Builder additionalWants(TradeCost cost) {
            this.additionalWants = Optional.of(cost);
            return this;
        }

        public Builder merchantPredicate(LootItemCondition predicate) {
            this.merchantPredicate = Optional.of(predicate);
            return this;
        }

        @SafeVarargs
        public final Builder addModifiers(Holder<? extends LootItemFunction>... modifiers) {
            for (Holder<? extends LootItemFunction> m : modifiers) {
                @SuppressWarnings("unchecked")
                Holder<LootItemFunction> cast = (Holder<LootItemFunction>) m;
                this.modifiers.add(cast);
            }
            return this;
        }

        public VillagerTrade build() {
            return new VillagerTrade(wants, additionalWants, gives, maxUses, xp, priceMultiplier, merchantPredicate,
                    List.copyOf(modifiers));
        }
    }
}
