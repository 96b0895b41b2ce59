// Stand-in for Fabric API's Transaction: per-thread nested transactions; closing without commit rolls back.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements AutoCloseable, TransactionContext {
    /** The open transactions of each thread, outer first. */
    private static final ThreadLocal<List<Transaction>> OPEN = ThreadLocal.withInitial(ArrayList::new);

    private final List<Transaction> stack;
    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    /** Only used on the outer transaction. */
    private final List<OuterCloseCallback> outerCloseCallbacks = new ArrayList<>();
    private boolean open = true;
    private boolean closing;

    private Transaction(List<Transaction> stack, int depth) {
        this.stack = stack;
        this.depth = depth;
    }

    /** Opens the outer transaction of this thread; fails when one is already open here. */
    public static Transaction openOuter() {
        List<Transaction> stack = OPEN.get();
        if (!stack.isEmpty()) {
            throw new IllegalStateException("A transaction is already open on this thread; use openNested");
        }
        Transaction transaction = new Transaction(stack, 0);
        stack.add(transaction);
        return transaction;
    }

    /** Whether this thread has an open transaction. */
    public static boolean isOpen() {
        return !OPEN.get().isEmpty();
    }

    @Override
    public Transaction openNested() {
        checkCurrent();
        Transaction nested = new Transaction(stack, depth + 1);
        stack.add(nested);
        return nested;
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public TransactionContext getOpenTransaction(int depth) {
        if (depth < 0 || depth >= stack.size()) throw new IndexOutOfBoundsException("No open transaction at depth " + depth);
        return stack.get(depth);
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        if (!open) throw new IllegalStateException("The transaction is closed");
        closeCallbacks.add(callback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback callback) {
        if (!open) throw new IllegalStateException("The transaction is closed");
        stack.get(0).outerCloseCallbacks.add(callback);
    }

    /** Keeps the changes made in this transaction (for the outer one: for good). */
    public void commit() {
        close(Result.COMMITTED);
    }

    /** Rolls back the changes made in this transaction and the ones nested in it. */
    public void abort() {
        close(Result.ABORTED);
    }

    /** Aborts unless already committed or aborted. */
    @Override
    public void close() {
        if (open && !closing) abort();
    }

    private void checkCurrent() {
        if (!open || closing) throw new IllegalStateException("The transaction is closed");
        if (OPEN.get() != stack) throw new IllegalStateException("The transaction belongs to another thread");
        if (stack.get(stack.size() - 1) != this) throw new IllegalStateException("A nested transaction is still open");
    }

    private void close(Result result) {
        checkCurrent();
        closing = true;
        for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
            closeCallbacks.get(i).onClose(this, result);
        }
        open = false;
        stack.remove(stack.size() - 1);
        if (depth == 0) {
            // Callbacks may add more callbacks while they run.
            for (int i = 0; i < outerCloseCallbacks.size(); i++) {
                outerCloseCallbacks.get(i).afterOuterClose(result);
            }
        }
    }
}
