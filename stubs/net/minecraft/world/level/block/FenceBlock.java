// Stand-in for Minecraft's FenceBlock: joins other fences, gates in line and sturdy faces.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(BlockBehaviour.Properties properties) {
        super(4.0, 4.0, 16.0, properties);
    }

    @Override
    protected boolean connectsTo(BlockState neighbour, boolean sturdyFace, Direction direction) {
        if (neighbour.getBlock() instanceof FenceBlock) {
            // Nether brick fences join only each other.
            return (neighbour.getBlock() == Blocks.NETHER_BRICK_FENCE) == (this == Blocks.NETHER_BRICK_FENCE);
        }
        if (neighbour.getBlock() instanceof FenceGateBlock) {
            return neighbour.getValue(FenceGateBlock.FACING).getAxis() != direction.getAxis();
        }
        // Any sturdy face joins, whereas Minecraft excludes some blocks such as leaves and shulker
        // boxes.
        return sturdyFace;
    }
}
