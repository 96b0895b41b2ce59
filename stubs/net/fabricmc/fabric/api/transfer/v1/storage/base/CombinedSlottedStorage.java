// Stand-in for Fabric API's CombinedSlottedStorage: slots offered to in order.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public class CombinedSlottedStorage<T, S extends SingleSlotStorage<T>> implements SlottedStorage<T> {
    public final List<S> parts;

    public CombinedSlottedStorage(List<S> parts) {
        this.parts = parts;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        if (maxAmount < 0) throw new IllegalArgumentException("Negative amount " + maxAmount);
        long moved = 0;
        for (S part : parts) {
            if (moved >= maxAmount) break;
            moved += part.insert(resource, maxAmount - moved, transaction);
        }
        return moved;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        if (maxAmount < 0) throw new IllegalArgumentException("Negative amount " + maxAmount);
        long moved = 0;
        for (S part : parts) {
            if (moved >= maxAmount) break;
            moved += part.extract(resource, maxAmount - moved, transaction);
        }
        return moved;
    }

    @Override
    public int getSlotCount() {
        return parts.size();
    }

    @Override
    public SingleSlotStorage<T> getSlot(int slot) {
        return parts.get(slot);
    }
}
