// Stand-in for Fabric API's SingleStackStorage: one item slot backed by an ItemStack, with rollback.
package net.fabricmc.fabric.api.transfer.v1.item.base;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.item.ItemStack;

public abstract class SingleStackStorage extends SnapshotParticipant<ItemStack> implements SingleSlotStorage<ItemVariant> {
    protected abstract ItemStack getStack();

    /** Also called to restore a snapshot when a transaction is aborted. */
    protected abstract void setStack(ItemStack stack);

    protected boolean canInsert(ItemVariant variant) {
        return true;
    }

    protected boolean canExtract(ItemVariant variant) {
        return true;
    }

    protected int getCapacity(ItemVariant variant) {
        return variant.toStack().getMaxStackSize();
    }

    @Override
    public boolean isResourceBlank() {
        return getStack().isEmpty();
    }

    @Override
    public ItemVariant getResource() {
        return ItemVariant.of(getStack());
    }

    @Override
    public long getAmount() {
        return getStack().getCount();
    }

    @Override
    public long getCapacity() {
        return getCapacity(getResource());
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        check(resource, maxAmount);
        ItemStack current = getStack();
        if ((current.isEmpty() || resource.matches(current)) && canInsert(resource)) {
            int inserted = (int) Math.min(maxAmount, getCapacity(resource) - current.getCount());
            if (inserted > 0) {
                updateSnapshots(transaction);
                current = getStack();
                if (current.isEmpty()) {
                    current = resource.toStack(inserted);
                } else {
                    current.grow(inserted);
                }
                setStack(current);
                return inserted;
            }
        }
        return 0;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        check(resource, maxAmount);
        ItemStack current = getStack();
        if (!current.isEmpty() && resource.matches(current) && canExtract(resource)) {
            int extracted = (int) Math.min(current.getCount(), maxAmount);
            if (extracted > 0) {
                updateSnapshots(transaction);
                current = getStack();
                current.shrink(extracted);
                setStack(current);
                return extracted;
            }
        }
        return 0;
    }

    private static void check(ItemVariant resource, long maxAmount) {
        if (resource.isBlank()) throw new IllegalArgumentException("Blank item variant");
        if (maxAmount < 0) throw new IllegalArgumentException("Negative amount " + maxAmount);
    }

    @Override
    protected ItemStack createSnapshot() {
        // This stub snapshots a copy and grows or shrinks the live stack in place; Fabric API
        // swaps in a copy and keeps the original stack object as the snapshot, so an abort puts
        // that object back.
        return getStack().copy();
    }

    @Override
    protected void readSnapshot(ItemStack snapshot) {
        setStack(snapshot);
    }
}
