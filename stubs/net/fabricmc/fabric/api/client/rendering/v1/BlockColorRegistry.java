// Stand-in for Fabric API's BlockColorRegistry: records the tint sources given per block.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

public final class BlockColorRegistry {
    private static final Map<Block, List<BlockTintSource>> TINTS = new ConcurrentHashMap<>();

    private BlockColorRegistry() {
    }

    public static void register(List<BlockTintSource> tints, Block... blocks) {
        for (Block block : blocks) TINTS.put(block, List.copyOf(tints));
    }

    /** Stand-in only: the tint sources registered for the block, or null. */
    public static @Nullable List<BlockTintSource> get(Block block) {
        return TINTS.get(block);
    }
}
