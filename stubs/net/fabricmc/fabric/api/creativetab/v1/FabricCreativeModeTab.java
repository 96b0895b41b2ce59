// Stand-in for Fabric API's FabricCreativeModeTab: a builder for a mod's creative tab.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {
    }

    /** Fabric places mod tabs on its extra pages itself, so row and column do not matter here. */
    public static CreativeModeTab.Builder builder() {
        return CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0);
    }
}
