// Stand-in for Minecraft's DispenseItemBehavior: only what this mod calls.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

/** What a dispenser does with an item; returns the stack it keeps. */
public interface DispenseItemBehavior {
    ItemStack dispense(BlockSource source, ItemStack stack);
}
