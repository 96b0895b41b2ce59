// Stand-in for Minecraft's WallBannerBlock: a coloured banner hanging on a wall.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class WallBannerBlock extends HorizontalDirectionalBlock {
    private final DyeColor color;

    public WallBannerBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }
}
