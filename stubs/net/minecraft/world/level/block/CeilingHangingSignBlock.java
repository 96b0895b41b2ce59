// Stand-in for Minecraft's CeilingHangingSignBlock: a hanging sign (only its class here; no sign entity is made).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CeilingHangingSignBlock extends Block {
    public CeilingHangingSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
