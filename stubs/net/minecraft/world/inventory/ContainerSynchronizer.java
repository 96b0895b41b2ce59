// Stand-in for Minecraft's ContainerSynchronizer: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

/** Sends a menu's changes to the other side. */
public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] dataSlots);

    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);

    RemoteSlot createSlot();
}
