/*
 * A vanilla-style crop block whose seed item is barley seeds, taken from the registry.
 */
package telleria.vineandbarrel.block;

import telleria.vineandbarrel.registry.VBItems;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The growing barley crop, planted from barley seeds.
 */
public class BarleyBlock extends CropBlock {
    public BarleyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Vanilla crop code uses this item as the crop's seed, such as for pick-block.
     */
    @Override
    protected ItemLike getBaseSeedId() {
        return VBItems.BARLEY_SEEDS.get();
    }
}
