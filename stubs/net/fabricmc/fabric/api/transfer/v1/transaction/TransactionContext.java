// Stand-in for Fabric API's TransactionContext: an open transaction as seen by the storages working in it.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** Opens a transaction inside this one; this must be the innermost open transaction. */
    Transaction openNested();

    /** 0 for the outer transaction, 1 for one nested in it, and so on. */
    int nestingDepth();

    /** The open transaction at that depth, from 0 up to nestingDepth(). */
    TransactionContext getOpenTransaction(int depth);

    /** Called when this transaction closes; callbacks run last registered first. */
    void addCloseCallback(CloseCallback callback);

    /** Called after the outer transaction has closed. */
    void addOuterCloseCallback(OuterCloseCallback callback);

    enum Result {
        ABORTED,
        COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }

        public boolean wasCommitted() {
            return this == COMMITTED;
        }
    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }
}
