package telleria.vineandbarrel.block;

import net.minecraft.world.level.block.HayBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Bale of barley, behaving like vanilla hay.
 */
public class BarleyBaleBlock extends HayBlock {
    /**
     * Properties pass straight through; all hay behaviour comes from the superclass.
     */
    public BarleyBaleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
