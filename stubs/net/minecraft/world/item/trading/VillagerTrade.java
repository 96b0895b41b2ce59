// Stand-in for Minecraft's VillagerTrade: a trade template that makes an offer when its merchant predicate holds.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import org.jspecify.annotations.Nullable;

public record VillagerTrade(TradeCost wants, Optional<TradeCost> additionalWants, ItemStackTemplate gives, int maxUses,
                            int xp, float priceMultiplier, Optional<LootItemCondition> merchantPredicate,
                            List<Holder<LootItemFunction>> givenItemModifiers) {
    /** A loot function written inline, {@code {"function": type, ...}}, read by its type's codec from the loot function types. */
    private static final Codec<Holder<LootItemFunction>> MODIFIER = BuiltInRegistries.LOOT_FUNCTION_TYPE.byNameCodec()
            .<LootItemFunction>dispatch("function", LootItemFunction::codec, codec -> codec).xmap(Holder::direct, Holder::value);

    /** The fields the mod's generated trades (data/<ns>/villager_trade) are written with. */
    public static final Codec<VillagerTrade> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            TradeCost.CODEC.fieldOf("wants").forGetter(VillagerTrade::wants),
            TradeCost.CODEC.optionalFieldOf("additional_wants").forGetter(VillagerTrade::additionalWants),
            ItemStackTemplate.CODEC.fieldOf("gives").forGetter(VillagerTrade::gives),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("max_uses").forGetter(VillagerTrade::maxUses),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("xp").forGetter(VillagerTrade::xp),
            Codec.FLOAT.fieldOf("reputation_discount").forGetter(VillagerTrade::priceMultiplier),
            LootItemCondition.CODEC.xmap(Holder::value, Holder::direct).optionalFieldOf("merchant_predicate")
                    .forGetter(VillagerTrade::merchantPredicate),
            MODIFIER.listOf().optionalFieldOf("given_item_modifiers", List.of()).forGetter(VillagerTrade::givenItemModifiers))
            .apply(instance, VillagerTrade::new));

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
