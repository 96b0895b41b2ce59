// Stand-in for Minecraft's TradeSet: the trades a villager may draw at one level and how many.
package net.minecraft.world.item.trading;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.storage.loot.LootContext;

public record TradeSet(HolderSet<VillagerTrade> trades, int amount) {
    public int calculateNumberOfTrades(LootContext context) {
        return amount;
    }
}
