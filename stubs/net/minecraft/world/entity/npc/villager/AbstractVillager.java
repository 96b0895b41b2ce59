// Stand-in for Minecraft's AbstractVillager: a trader with an inventory, offers drawn from trade sets and an unhappy counter.
package net.minecraft.world.entity.npc.villager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import org.jspecify.annotations.Nullable;

public abstract class AbstractVillager extends AgeableMob {
    private final SimpleContainer inventory = new SimpleContainer(8);
    /** Null until first asked for on the server. */
    protected @Nullable MerchantOffers offers;
    /**
     * A plain field here, where the game keeps this counter in synced entity data.
     */
    private int unhappyCounter;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    /** The offers; on the server they are drawn from the trader's trade sets the first time. */
    public MerchantOffers getOffers() {
        // On the client this returns empty offers, where the game throws an IllegalStateException.
        if (offers == null) {
            offers = new MerchantOffers();
            if (level() instanceof ServerLevel server) updateTrades(server);
        }
        return offers;
    }

    /** Adds the offers of the trader's current trade sets to {@link #offers}. */
    protected abstract void updateTrades(ServerLevel level);

    /** Draws the set's number of trades at random (this trader's random), leaving out those that make no offer for it. */
    protected void addOffersFromTradeSet(ServerLevel level, MerchantOffers to, ResourceKey<TradeSet> key) {
        TradeSet set = level.registryAccess().lookupOrThrow(Registries.TRADE_SET).getValue(key);
        if (set == null) return;
        LootContext context = new LootContext.Builder(new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED, Unit.INSTANCE)
                .create(LootContextParamSets.VILLAGER_TRADE)).withOptionalRandomSource(getRandom()).create(Optional.empty());
        List<Holder<VillagerTrade>> left = new ArrayList<>(set.trades().contents());
        for (int wanted = set.calculateNumberOfTrades(context); wanted > 0 && !left.isEmpty(); ) {
            MerchantOffer offer = left.remove(getRandom().nextInt(left.size())).value().getOffer(context);
            if (offer != null) {
                to.add(offer);
                wanted--;
            }
        }
    }

    public int getUnhappyCounter() {
        return unhappyCounter;
    }

    public void setUnhappyCounter(int unhappyCounter) {
        this.unhappyCounter = unhappyCounter;
    }

    @Override
    public void tick() {
        super.tick();
        if (unhappyCounter > 0) unhappyCounter--;
    }
}
