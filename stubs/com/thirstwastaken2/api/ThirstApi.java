// Stand-in for Thirst Was Taken's ThirstApi: only what this mod calls.
package com.thirstwastaken2.api;

import net.minecraft.world.item.ItemStack;

public final class ThirstApi {
    private ThirstApi() {
    }

    /** Thirst and quench a stack restores; this stand-in knows no drinks. */
    public static int[] thirstValues(ItemStack stack) {
        return new int[]{0, 0};
    }

    public static boolean restoresThirst(ItemStack stack) {
        return false;
    }
}
