// Stand-in for Minecraft's CauldronBlock: the empty cauldron.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CauldronBlock extends AbstractCauldronBlock {
    CauldronBlock(BlockBehaviour.Properties properties, Supplier<CauldronInteraction.Dispatcher> interactions) {
        super(properties, interactions);
    }

    @Override
    public boolean isFull(BlockState state) {
        return false;
    }
}
