/*
 * Block entity that stores a fixed list of item stacks, one for each of PlacedDrinksBlock.SPOTS
 * spots. Callers read with getItem for a copy or peekItem for the live stack. They write with
 * setItem, which marks the change for saving and pushes it to clients. The same list is saved,
 * synced, and dropped when the block is removed.
 */
package telleria.vineandbarrel.drink;

import telleria.vineandbarrel.barrel.BarrelRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The stacks of a {@link PlacedDrinksBlock}, one per spot, each kept exactly as it was placed.
 * Saved as {@code Items} with a byte {@code Slot} per entry and synced to the client for the
 * renderer. Not a container, so hoppers leave the table alone.
 */
public class PlacedDrinksBlockEntity extends BlockEntity {
    /**
     * The size never changes; empty spots hold ItemStack.EMPTY, never null.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(PlacedDrinksBlock.SPOTS, ItemStack.EMPTY);

    public PlacedDrinksBlockEntity(BlockPos pos, BlockState state) {
        super(BarrelRegistry.PLACED_DRINKS_BE.get(), pos, state);
    }

    /** A copy of the stack in a spot. */
    public ItemStack getItem(int spot) {
        // Changing the returned copy leaves the table as it is; only setItem writes.
        return this.items.get(spot).copy();
    }

    /** The stack in a spot itself, for reading only. */
    public ItemStack peekItem(int spot) {
        // Changing this stack would skip setChanged and the client update, which is why it is for
        // reading only.
        return this.items.get(spot);
    }

    public void setItem(int spot, ItemStack stack) {
        // The stack itself is stored, not a copy, so the caller must not change it afterwards; a
        // spot outside the list throws IndexOutOfBoundsException.
        this.items.set(spot, stack);
        this.setChanged();
        if (this.level != null) {
            // UPDATE_CLIENTS only sends the change to clients; neighbours get no block update.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** How many spots hold a drink. */
    public int count() {
        int count = 0;
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) count++;
        }
        return count;
    }

    /** Whatever is still on the table drops when the block goes. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level instanceof ServerLevel level) {
            // Only on the server; the stacks drop at the block's position.
            Containers.dropContents(level, pos, this.items);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Spots missing from the save are empty.
        this.items.replaceAll(stack -> ItemStack.EMPTY);
        // loadAllItems fills only the slots listed in the save, which is why the list is emptied
        // first.
        ContainerHelper.loadAllItems(input, this.items);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Empty spots are left out of the save.
        ContainerHelper.saveAllItems(output, this.items);
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds the whole saved item list, so the client renderer sees every spot.
        return this.saveCustomOnly(registries);
    }
}
