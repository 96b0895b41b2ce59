// Stand-in for Minecraft's RemoteSlot: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** What the remote side is known to hold in a slot. */
public interface RemoteSlot {
    /** Tracks nothing: always taken as up to date. */
    RemoteSlot PLACEHOLDER = new RemoteSlot() {
        @Override
        public void force(ItemStack stack) {
        }

        @Override
        public boolean matches(ItemStack stack) {
            return true;
        }
    };

    void force(ItemStack stack);

    boolean matches(ItemStack stack);
}
