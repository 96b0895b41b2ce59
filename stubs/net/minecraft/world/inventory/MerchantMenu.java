// Stand-in for Minecraft's MerchantMenu: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The trading screen's menu (no slots here). */
public class MerchantMenu extends AbstractContainerMenu {
    public MerchantMenu(int containerId) {
        super(null, containerId);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Always true; the game's checks the player still trades.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
