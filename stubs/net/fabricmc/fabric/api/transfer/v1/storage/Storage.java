// Stand-in for Fabric API's Storage: transactional insert and extract of a resource.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> {
    /** How much of maxAmount went in; kept only if the transaction commits. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    /** How much of maxAmount came out; kept only if the transaction commits. */
    long extract(T resource, long maxAmount, TransactionContext transaction);
}
