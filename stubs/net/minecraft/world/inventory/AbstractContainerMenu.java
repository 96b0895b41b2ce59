// Stand-in for Minecraft's AbstractContainerMenu: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/**
 * A menu: slots over containers, the stack carried by the cursor, and synced numbers. Left/right
 * clicks, shift-clicks and shift-click moves behave as in the game; changes go to the synchronizer.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndexes = new ArrayList<>();
    private final List<Integer> dataSent = new ArrayList<>();
    private final List<RemoteSlot> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private @Nullable ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(synchronizer == null ? RemoteSlot.PLACEHOLDER : synchronizer.createSlot());
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndexes.add(i);
            dataSent.add(0);
        }
    }

    private int dataValue(int id) {
        return dataSources.get(id).get(dataIndexes.get(id));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        remoteSlots.replaceAll(ignored -> synchronizer.createSlot());
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        List<ItemStack> items = new ArrayList<>(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            items.add(stack.copy());
            remoteSlots.get(i).force(stack);
        }
        remoteCarried = carried.copy();
        int[] data = new int[dataSources.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataValue(i);
            dataSent.set(i, data[i]);
        }
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, items, carried.copy(), data);
        }
    }

    /** Sends what changed since the last call: slot stacks, the carried stack and data values. */
    public void broadcastChanges() {
        // No slot listeners are told of changes here; Minecraft's menus also report them to
        // listeners added with addSlotListener.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            RemoteSlot remote = remoteSlots.get(i);
            if (!remote.matches(stack)) {
                remote.force(stack);
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, stack.copy());
                }
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
        for (int i = 0; i < dataSources.size(); i++) {
            int value = dataValue(i);
            if (value != dataSent.get(i)) {
                dataSent.set(i, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, i, value);
                }
            }
        }
    }

    /** A click on a slot: PICKUP (button 0 left, 1 right) or QUICK_MOVE (shift-click). */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Any input other than QUICK_MOVE is handled as PICKUP here; Minecraft also handles swaps,
        // clones, throws, drags and double-click gathering.
        if (input == ContainerInput.QUICK_MOVE) {
            if (slotId < 0) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0) {
            return;
        }
        // Minecraft first lets the carried or slot item take over the click, as bundles do; this
        // stub skips that.
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        ItemStack held = getCarried();
        if (inSlot.isEmpty()) {
            if (!held.isEmpty()) {
                setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (held.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(count, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    setCarried(stack);
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(held)) {
                if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                    setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
                } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                    setCarried(inSlot);
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                Optional<ItemStack> taken = slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player);
                taken.ifPresent(stack -> {
                    held.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        slot.setChanged();
    }

    /** Gives the carried stack back to the player when the menu closes. */
    public void removed(Player player) {
        // Runs on either side here; Minecraft gives the carried stack back only for a server
        // player.
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * Moves the stack into slots [start, end): first onto matching stacks, then into the first empty
     * slot that takes it; the stack shrinks by what moved. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        int i = backwards ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (backwards ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int total = target.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(target);
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += backwards ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = backwards ? end - 1 : start;
            while (backwards ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += backwards ? -1 : 1;
            }
        }
        return moved;
    }
}
