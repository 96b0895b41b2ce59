// Stand-in for Minecraft's WallHangingSignBlock: a hanging sign (only its class here; no sign entity is made).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class WallHangingSignBlock extends Block {
    public WallHangingSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
