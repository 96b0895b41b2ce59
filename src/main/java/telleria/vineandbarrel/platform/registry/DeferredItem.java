/*
 * Gives item registrations a holder typed to the concrete item class, made from the entry's key
 * alone, with nothing added beyond DeferredHolder.
 */
package telleria.vineandbarrel.platform.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * A {@link DeferredHolder} for an item, handed out by {@link DeferredRegister.Items}.
 *
 * @param <T> the concrete item type
 */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {

    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }
}
