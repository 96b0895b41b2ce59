// Stand-in for Fabric API's OxidizableBlocksRegistry: puts waxing pairs and weathering stages into vanilla's maps.
package net.fabricmc.fabric.api.registry;

import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;

public final class OxidizableBlocksRegistry {
    private OxidizableBlocksRegistry() {
    }

    /** Honeycomb turns unwaxed into waxed; an axe (HoneycombItem.WAX_OFF_BY_BLOCK) turns it back. */
    public static void registerWaxable(Block unwaxed, Block waxed) {
        HoneycombItem.WAXABLES.get().put(unwaxed, waxed);
    }

    /** Weathering turns less into more (WeatheringCopper.getNext). */
    public static void registerNextStage(Block less, Block more) {
        WeatheringCopper.NEXT_BY_BLOCK.get().put(less, more);
    }
}
