// Stand-in for Minecraft's WorldBorder: a fixed square border.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WorldBorder {
    /**
     * Fixed here; the game's border can be moved and resized.
     */
    private final double size = 5.999997E7;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ());
    }

    public boolean isWithinBounds(Vec3 pos) {
        return isWithinBounds(pos.x, pos.z);
    }

    public boolean isWithinBounds(AABB box) {
        return isWithinBounds(box.minX, box.minZ) && isWithinBounds(box.maxX, box.maxZ);
    }

    public boolean isWithinBounds(double x, double z) {
        return Math.abs(x) < size / 2 && Math.abs(z) < size / 2;
    }
}
