// Stand-in for Minecraft's DismountHelper: finds a free spot to get off at.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public final class DismountHelper {
    private DismountHelper() {
    }

    /** The spot on the block's floor where the entity type's box fits without collision, or null. */
    public static @Nullable Vec3 findSafeDismountLocation(EntityType<?> type, CollisionGetter level, BlockPos pos, boolean checkDangerous) {
        if (checkDangerous && type.isBlockDangerous(level.getBlockState(pos))) return null;
        double floor = pos.getY();
        net.minecraft.world.phys.shapes.VoxelShape below = level.getBlockState(pos).getCollisionShape(level, pos);
        if (!below.isEmpty()) floor = pos.getY() + below.max(net.minecraft.core.Direction.Axis.Y);
        Vec3 spot = new Vec3(pos.getX() + 0.5, floor, pos.getZ() + 0.5);
        AABB box = type.getDimensions().makeBoundingBox(spot);
        return level.noCollision(box) ? spot : null;
    }

}
