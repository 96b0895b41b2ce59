// Stand-in for Minecraft's IronBarsBlock: bars and glass panes, joining each other, walls and sturdy faces.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(2.0, 2.0, 16.0, properties);
    }

    @Override
    protected boolean connectsTo(BlockState neighbour, boolean sturdyFace, Direction direction) {
        // Any sturdy face joins, whereas Minecraft excludes leaves, shulker boxes and similar
        // blocks.
        return neighbour.getBlock() instanceof IronBarsBlock || neighbour.getBlock() instanceof WallBlock || sturdyFace;
    }
}
