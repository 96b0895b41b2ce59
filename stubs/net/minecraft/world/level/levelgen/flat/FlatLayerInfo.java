// Stand-in for Minecraft's FlatLayerInfo: a layer of a flat world.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.Block;

public record FlatLayerInfo(int height, Block block) {
    public int getHeight() {
        return height;
    }

    public Block getBlock() {
        return block;
    }
}
