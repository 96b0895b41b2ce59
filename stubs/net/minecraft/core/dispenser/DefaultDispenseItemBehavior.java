// Stand-in for Minecraft's DefaultDispenseItemBehavior: only what this mod calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;

/** Throws one item out of the dispenser's front. */
public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override
    public final ItemStack dispense(BlockSource source, ItemStack stack) {
        // Vanilla also plays the dispense sound and animation after execute; this stub doesn't.
        return execute(source, stack);
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        spawnItem(source, stack.split(1));
        return stack;
    }

    /** Uses one item; the remainder goes into the dispenser, or is thrown out if it doesn't fit. */
    protected ItemStack consumeWithRemainder(BlockSource source, ItemStack stack, ItemStack remainder) {
        stack.shrink(1);
        if (stack.isEmpty()) {
            return remainder;
        }
        ItemStack rest = insert(source.blockEntity(), remainder.copy());
        if (!rest.isEmpty()) {
            spawnItem(source, rest);
        }
        return stack;
    }

    private static ItemStack insert(Container container, ItemStack stack) {
        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = container.getItem(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), container.getMaxStackSize(slot) - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                    container.setChanged();
                }
            }
        }
        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            if (container.getItem(i).isEmpty()) {
                container.setItem(i, stack.split(Math.min(stack.getCount(), container.getMaxStackSize(stack))));
            }
        }
        return stack;
    }

    private static void spawnItem(BlockSource source, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        BlockPos front = source.pos().relative(facing);
        Level level = source.level();
        // The item starts at the center of the front block with a fixed speed of 0.2; vanilla
        // starts it just outside the face and adds random spread.
        level.addFreshEntity(new ItemEntity(level, front.getX() + 0.5, front.getY() + 0.5, front.getZ() + 0.5, stack,
                facing.getStepX() * 0.2, facing.getStepY() * 0.2, facing.getStepZ() * 0.2));
    }
}
