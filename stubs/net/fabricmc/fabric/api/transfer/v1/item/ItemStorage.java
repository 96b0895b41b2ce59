// Stand-in for Fabric API's ItemStorage: the sided item storage lookup for blocks.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class ItemStorage {
    private ItemStorage() {
    }

    /** Context: the side the storage is accessed from, or null for no particular side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final BlockApiLookup<Storage<ItemVariant>, @Nullable Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), (Class) Storage.class, Direction.class);
}
