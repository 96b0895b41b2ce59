// Stand-in for Fabric API's SingleSlotStorage: a storage of one slot.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;

public interface SingleSlotStorage<T> extends Storage<T>, StorageView<T> {
}
