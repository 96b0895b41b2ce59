// Stand-in for Minecraft's TradeSets: the vanilla trade set keys and the registration helper.
package net.minecraft.world.item.trading;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class TradeSets {
    public static final ResourceKey<TradeSet> FARMER_LEVEL_1 = key("farmer/level_1");
    public static final ResourceKey<TradeSet> FARMER_LEVEL_2 = key("farmer/level_2");
    public static final ResourceKey<TradeSet> FARMER_LEVEL_3 = key("farmer/level_3");
    public static final ResourceKey<TradeSet> FARMER_LEVEL_4 = key("farmer/level_4");
    public static final ResourceKey<TradeSet> FARMER_LEVEL_5 = key("farmer/level_5");
    public static final ResourceKey<TradeSet> WANDERING_TRADER_COMMON = key("wandering_trader/common");

    private TradeSets() {
    }

    private static ResourceKey<TradeSet> key(String path) {
        return ResourceKey.create(Registries.TRADE_SET, Identifier.withDefaultNamespace(path));
    }

    /** Registers a set that draws two trades from the tag. */
    public static void register(BootstrapContext<TradeSet> context, ResourceKey<TradeSet> key, TagKey<VillagerTrade> trades) {
        context.register(key, new TradeSet(context.lookup(Registries.VILLAGER_TRADE).getOrThrow(trades), 2));
    }
}
