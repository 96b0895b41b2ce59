// Stand-in for Minecraft's Containers: only what this mod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops stacks into the world as item entities. */
public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        for (ItemStack stack : items) {
            dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        }
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (!stack.isEmpty()) {
            // One entity per whole stack at the given point, with a fixed upward speed; Minecraft
            // splits the stack into smaller random-sized entities with random offsets and speeds.
            level.addFreshEntity(new ItemEntity(level, x, y, z, stack.copy(), 0.0, 0.2, 0.0));
        }
    }
}
