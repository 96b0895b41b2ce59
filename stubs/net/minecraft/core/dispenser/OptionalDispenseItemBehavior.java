// Stand-in for Minecraft's OptionalDispenseItemBehavior: only what this mod calls.
package net.minecraft.core.dispenser;

/** A behavior that may fail; execute sets whether it succeeded. */
public abstract class OptionalDispenseItemBehavior extends DefaultDispenseItemBehavior {
    /**
     * Nothing in this stub reads it; vanilla chooses the dispense or the fail sound by it.
     */
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
