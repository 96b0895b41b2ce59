// Stand-in for Minecraft's ItemUtils: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    /** Uses one of the held items and hands over the result: in the hand if the stack ran out, else to the inventory. */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result) {
        if (player.hasInfiniteMaterials()) {
            if (!player.getInventory().contains(result)) {
                player.getInventory().add(result);
            }
            return held;
        }
        held.consume(1, player);
        if (held.isEmpty()) {
            return result;
        }
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        return held;
    }
}
