// Stand-in for Minecraft's MenuProvider: only what this mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jspecify.annotations.Nullable;

public interface MenuProvider {
    Component getDisplayName();

    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
