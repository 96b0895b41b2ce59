package telleria.vineandbarrel.inventory;

import java.util.function.Function;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A fixed-size store of item stacks. Every slot holds at most one stack, bounded by a per-slot
 * {@linkplain #getCapacity(int, ItemStack) capacity}.
 *
 * <p>The same instance serves as a vanilla {@link Container} and backs the {@link MenuSlot handles}
 * of menus. Automation goes through {@link #automationView(Function)}. Persistence uses
 * {@link #serialize} and {@link #deserialize}.</p>
 */
public class ItemSlots implements Container {
    public static final String VALUE_IO_KEY = "stacks";

    private final NonNullList<ItemStack> stacks;
    private @Nullable Object automationView;

    public ItemSlots(int size) {
        stacks = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public int size() {
        return stacks.size();
    }

    public ItemStack getStack(int index) {
        return stacks.get(index);
    }

    public ItemStack copyStack(int index) {
        return stacks.get(index).copy();
    }

    public int getAmount(int index) {
        return stacks.get(index).getCount();
    }

    /**
     * Stores a copy of {@code stack} (never {@code stack} itself) and then
     * {@linkplain #onContentsChanged notifies} the subclass.
     */
    public void set(int index, ItemStack stack) {
        // Stores the shared EMPTY instance for any empty input. stacks.set returns the previous
        // occupant, which is what the listener receives.
        onContentsChanged(index, stacks.set(index, stack.isEmpty() ? ItemStack.EMPTY : stack.copy()));
    }

    /**
     * Slot whitelist; admits anything by default. Subclasses with typed slots override.
     */
    public boolean isValid(int index, ItemStack stack) {
        return true;
    }

    /**
     * Upper bound on how much {@code stack} may occupy the slot at {@code index}. Capped at 99 even
     * for stacks that would stack higher on their own. Empty stacks report the 99 cap.
     */
    public int getCapacity(int index, ItemStack stack) {
        // For example, a stack whose max size is 16 gets 16, and one that claims 128 gets 99.
        return stack.isEmpty() ? 99 : Math.min(stack.getMaxStackSize(), 99);
    }

    /**
     * {@link #getCapacity(int, ItemStack)}, except that a non-empty stack the slot doesn't
     * {@linkplain #isValid accept} gets a capacity of 0.
     */
    public int getCapacityAsInt(int index, ItemStack stack) {
        // Only a non-empty stack is run through isValid; an empty stack always falls through to
        // the 99 cap.
        if (!stack.isEmpty() && !isValid(index, stack)) {
            return 0;
        }
        return getCapacity(index, stack);
    }

    /**
     * Fired after the slot at {@code index} has been replaced, with the previous occupant
     * ({@code -1} and an empty stack when the whole container is marked changed).
     */
    protected void onContentsChanged(int index, ItemStack previousContents) {
    }

    /**
     * Verbatim write: stores {@code stack} itself, without copying and without notifying.
     */
    public void setQuietly(int index, ItemStack stack) {
        stacks.set(index, stack);
    }

    /**
     * Manually fires {@link #onContentsChanged} with the previous occupant, for callers mutating
     * state in place rather than through {@link #set}.
     */
    public void notifyChanged(int index, ItemStack previousContents) {
        onContentsChanged(index, previousContents);
    }

    /**
     * Lazily creates and caches one automation view per inventory instance, built by the passed
     * factory on first access.
     */
    public <T> T automationView(Function<ItemSlots, T> factory) {
        if (automationView == null) {
            automationView = factory.apply(this);
        }
        // The cache holds one object regardless of factory. Later calls ignore their factory and
        // return the first view, so every caller must ask for the same view type.
        return (T) automationView;
    }

    /**
     * Writes every slot as one list keyed {@value #VALUE_IO_KEY}, empty slots included, so a round
     * trip preserves slot indices.
     */
    public void serialize(ValueOutput output) {
        output.store(VALUE_IO_KEY, ItemStack.OPTIONAL_CODEC.listOf(), stacks);
    }

    /**
     * Reads the inventory back from {@link #serialize} output. Slots missing from the saved list
     * come back empty, as do saved items that don't parse; entries beyond {@link #size()} are
     * dropped.
     */
    public void deserialize(ValueInput input) {
        var loaded = input.childrenListOrEmpty(VALUE_IO_KEY);
        int slot = 0;
        for (var entry : loaded) {
            // Entries past the last slot are logged once and dropped instead of overrunning the
            // list.
            if (slot >= stacks.size()) {
                VineAndBarrel.LOGGER.warn(
                        "Ignoring saved items beyond slot {} (inventory has {} slots)", slot, stacks.size());
                break;
            }
            // A missing or unreadable entry still takes its index as an empty slot, so later
            // entries keep their positions.
            stacks.set(slot++, entry.read(ItemStack.MAP_CODEC).orElse(ItemStack.EMPTY));
        }
        // Clears slots the save didn't cover, so contents from before the load can't survive it.
        while (slot < stacks.size()) {
            stacks.set(slot++, ItemStack.EMPTY);
        }
    }

    @Override
    public int getContainerSize() {
        return size();
    }

    @Override
    public boolean isEmpty() {
        return stacks.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return stacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        var existing = stacks.get(slot);
        // Returns without notifying when there is nothing to take.
        if (existing.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }

        // Copy first because split shrinks the live stack in place. With 10 items and amount 3,
        // the slot keeps 7 and the listener sees the old 10.
        var previous = existing.copy();
        var removed = existing.split(amount);
        onContentsChanged(slot, previous);
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        var previous = stacks.set(slot, ItemStack.EMPTY);
        onContentsChanged(slot, previous);
        return previous;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Unlike set, this keeps the caller's instance as is, and the listener gets the replaced
        // stack.
        onContentsChanged(slot, stacks.set(slot, stack));
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return isValid(slot, stack);
    }

    @Override
    public void setChanged() {
        // Index -1 with an empty stack means the whole container changed.
        onContentsChanged(-1, ItemStack.EMPTY);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        // Goes through set so each slot fires its own notification.
        for (int slot = 0; slot < stacks.size(); slot++) {
            set(slot, ItemStack.EMPTY);
        }
    }

    /**
     * Menu handle into an {@link ItemSlots}: whitelists placements through
     * {@link ItemSlots#isValid} and clamps its maximum size to {@link ItemSlots#getCapacity}.
     */
    public static class MenuSlot extends Slot {
        private final ItemSlots slots;

        public MenuSlot(ItemSlots slots, int index, int x, int y) {
            super(slots, index, x, y);
            this.slots = slots;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return slots.isValid(getContainerSlot(), stack);
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // Caps at both the item's own maximum and the slot's capacity, whichever is lower.
            return Math.min(stack.getMaxStackSize(), slots.getCapacity(getContainerSlot(), stack));
        }
    }
}
