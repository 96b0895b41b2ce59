// Stand-in for Spice of Life: Onion's config (the type of SOLOnion.CONFIG): only what this mod calls.
package team.creative.solonion.common;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SOLOnionConfig {
    /** How much eating the stack adds to the player's food diversity; this stand-in tracks none. */
    public double getDiversity(Player player, ItemStack stack) {
        return 0.0;
    }
}
