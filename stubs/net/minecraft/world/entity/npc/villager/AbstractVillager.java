// Stand-in for Minecraft's AbstractVillager: a trader with an inventory, offers and an unhappy counter.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    private final SimpleContainer inventory = new SimpleContainer(8);
    protected MerchantOffers offers = new MerchantOffers();
    private int unhappyCounter;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    public MerchantOffers getOffers() {
        return offers;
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
