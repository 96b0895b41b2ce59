// Stand-in for Fabric API's ItemVariant: an item with its components, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);

    /** A one-item stack of this variant, never handed out. */
    private final ItemStack prototype;

    private ItemVariant(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    /** The stack's item and components; the count is ignored. */
    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    public boolean isBlank() {
        return prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    /** Same item and components as the stack. */
    public boolean matches(ItemStack stack) {
        return isBlank() ? stack.isEmpty() : ItemStack.isSameItemSameComponents(prototype, stack);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isBlank() || count <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant other && (isBlank() ? other.isBlank() : other.matches(prototype));
    }

    @Override
    public int hashCode() {
        return isBlank() ? 0 : ItemStack.hashItemAndComponents(prototype);
    }

    @Override
    public String toString() {
        return "ItemVariant[" + (isBlank() ? "blank" : prototype.toString()) + "]";
    }
}
