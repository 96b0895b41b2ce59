// Stand-in for Minecraft's HoneycombItem: only what this mod calls.
package net.minecraft.world.item;

import com.google.common.base.Suppliers;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;

/**
 * Not an Item here; the game's HoneycombItem is one.
 */
public final class HoneycombItem {
    /** Unwaxed block to waxed block; empty here, filled by whoever registers waxable pairs. */
    public static final Supplier<BiMap<Block, Block>> WAXABLES = Suppliers.memoize(HashBiMap::create);
    /** Waxed block to unwaxed block: the inverse view of WAXABLES. */
    public static final Supplier<BiMap<Block, Block>> WAX_OFF_BY_BLOCK = Suppliers.memoize(() -> WAXABLES.get().inverse());

    private HoneycombItem() {
    }
}
