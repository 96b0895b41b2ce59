// Stand-in for Minecraft's Inventory: 36 item slots (the first nine the hotbar), then the armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public void setSelectedItem(ItemStack stack) {
        items.set(selected, stack);
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT.length;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        int e = slot - INVENTORY_SIZE;
        return e < EQUIPMENT.length ? player.getItemBySlot(EQUIPMENT[e]) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else if (slot - INVENTORY_SIZE < EQUIPMENT.length) player.setItemSlot(EQUIPMENT[slot - INVENTORY_SIZE], stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Does nothing here; Minecraft's inventory counts its changes.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Always true here; Minecraft's turns false once its player is removed or is more than 8
     * blocks away.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    /** Merges into matching stacks (selected slot first), then empty slots; the stack shrinks by what fit. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            if (!items.get(slot).isEmpty()) return false;
            items.set(slot, stack.copy());
            stack.setCount(0);
            return true;
        }
        int[] order = new int[INVENTORY_SIZE];
        order[0] = selected;
        for (int i = 0, j = 1; i < INVENTORY_SIZE; i++) if (i != selected) order[j++] = i;
        // The off hand is never topped up here; Minecraft tries it right after the selected slot.
        for (int i : order) {
            ItemStack there = items.get(i);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int room = Math.min(getMaxStackSize(there), there.getMaxStackSize()) - there.getCount();
                int move = Math.min(room, stack.getCount());
                if (move > 0) {
                    there.grow(move);
                    stack.shrink(move);
                    if (stack.isEmpty()) return true;
                }
            }
        }
        for (int i : order) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(i, stack.split(move));
                if (stack.isEmpty()) return true;
            }
        }
        // Minecraft reports success and empties the stack for a player with infinite materials
        // even when it did not all fit.
        return false;
    }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    public boolean contains(ItemStack wanted) {
        return contains(stack -> !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, wanted));
    }

    public boolean contains(TagKey<Item> tag) {
        return contains(stack -> !stack.isEmpty() && stack.is(tag));
    }

    public boolean contains(Predicate<ItemStack> test) {
        for (int i = 0; i < getContainerSize(); i++) if (test.test(getItem(i))) return true;
        return false;
    }

}
