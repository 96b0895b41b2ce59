/*
 * Gives block registrations a holder typed to the concrete block class, made from the entry's key
 * alone, with nothing added beyond DeferredHolder.
 */
package telleria.vineandbarrel.platform.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/**
 * A {@link DeferredHolder} for a block, handed out by {@link DeferredRegister.Blocks}.
 *
 * @param <T> the concrete block type
 */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {

    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }
}
