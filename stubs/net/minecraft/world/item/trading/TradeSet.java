// Stand-in for Minecraft's TradeSet: the trades a villager may draw at one level and how many.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.LootContext;

public record TradeSet(HolderSet<VillagerTrade> trades, int amount) {
    /** {@code {"trades": "#tag" or [ids], "amount": n}}. */
    public static final Codec<TradeSet> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RegistryCodecs.homogeneousList(Registries.VILLAGER_TRADE).fieldOf("trades").forGetter(TradeSet::trades),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("amount").forGetter(TradeSet::amount)).apply(instance, TradeSet::new));

    public int calculateNumberOfTrades(LootContext context) {
        return amount;
    }
}
