// Stand-in for Minecraft's HopperBlockEntity: 5 slots; each transfer moves one item down its FACING and pulls one from above, then waits 8 ticks.
package net.minecraft.world.level.block.entity;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/**
 * Neighbours are reached through Fabric's sided item storage first (as Fabric API makes the game's
 * hoppers do), then as a plain Container. Dropped item entities are not picked up.
 */
public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    public static final int MOVE_ITEM_SPEED = 8;

    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        cooldownTime = input.getIntOr("TransferCooldown", -1);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("TransferCooldown", cooldownTime);
    }

    /** The hopper's tick: counts down its cooldown, then pushes and pulls one item each. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        hopper.cooldownTime--;
        if (hopper.cooldownTime > 0) return;
        hopper.cooldownTime = 0;
        if (level.isClientSide() || state.hasProperty(HopperBlock.ENABLED) && !state.getValue(HopperBlock.ENABLED)) return;
        Direction facing = state.hasProperty(HopperBlock.FACING) ? state.getValue(HopperBlock.FACING) : Direction.DOWN;
        // In the game, a hopper that fills an empty hopper also resets the receiver's cooldown (to
        // 8, or 7 depending on which ticked first); this stub never touches the receiver's
        // cooldown.
        boolean moved = hopper.eject(level, pos.relative(facing), facing.getOpposite());
        moved |= hopper.suckIn(level, pos.above());
        if (moved) {
            hopper.cooldownTime = MOVE_ITEM_SPEED;
            hopper.setChanged();
        }
    }

    private boolean eject(Level level, BlockPos target, Direction side) {
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, target, side);
        // The plain Container fallback here checks only canPlaceItem; the game also honours
        // WorldlyContainer sided slots and canPlaceItemThroughFace.
        Container container = storage == null && level.getBlockEntity(target) instanceof Container c && c != this ? c : null;
        if (storage == null && container == null) return false;
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) continue;
            if (storage != null) {
                try (Transaction transaction = Transaction.openOuter()) {
                    if (storage.insert(ItemVariant.of(stack), 1, transaction) == 1) {
                        transaction.commit();
                        stack.shrink(1);
                        return true;
                    }
                }
            } else if (addOne(container, stack)) {
                stack.shrink(1);
                container.setChanged();
                return true;
            }
        }
        return false;
    }

    private boolean suckIn(Level level, BlockPos above) {
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, above, Direction.DOWN);
        if (storage instanceof SlottedStorage<ItemVariant> slotted) {
            for (int i = 0; i < slotted.getSlotCount(); i++) {
                SingleSlotStorage<ItemVariant> slot = slotted.getSlot(i);
                if (slot.isResourceBlank() || slot.getAmount() <= 0) continue;
                ItemStack one = slot.getResource().toStack(1);
                if (!canAccept(one)) continue;
                try (Transaction transaction = Transaction.openOuter()) {
                    if (slot.extract(slot.getResource(), 1, transaction) == 1) {
                        transaction.commit();
                        addOne(this, one);
                        return true;
                    }
                }
            }
            return false;
        }
        // The game pulls only from the slots a WorldlyContainer exposes downward and checks
        // canTakeItemThroughFace; this stub takes from any slot and shrinks the stack directly,
        // without calling removeItem.
        if (storage == null && level.getBlockEntity(above) instanceof Container container && container != this) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (stack.isEmpty() || !canAccept(stack.copyWithCount(1))) continue;
                addOne(this, stack);
                stack.shrink(1);
                container.setChanged();
                return true;
            }
        }
        return false;
    }

    private boolean canAccept(ItemStack one) {
        for (ItemStack stack : items) {
            if (stack.isEmpty() || ItemStack.isSameItemSameComponents(stack, one) && stack.getCount() < stack.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /** Puts one of {@code stack}'s items into the first slot of {@code container} that takes it. */
    private static boolean addOne(@Nullable Container container, ItemStack stack) {
        if (container == null) return false;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack in = container.getItem(i);
            if (!container.canPlaceItem(i, stack)) continue;
            if (in.isEmpty()) {
                container.setItem(i, stack.copyWithCount(1));
                return true;
            }
            if (ItemStack.isSameItemSameComponents(in, stack) && in.getCount() < container.getMaxStackSize(in)) {
                in.grow(1);
                return true;
            }
        }
        return false;
    }
}
