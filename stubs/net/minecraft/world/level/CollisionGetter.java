// Stand-in for Minecraft's CollisionGetter: collision checks against block shapes and the world border.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public interface CollisionGetter extends BlockGetter {
    WorldBorder getWorldBorder();

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /** True when no block collision shape overlaps the box. */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        // Checks block shapes only; Minecraft's version also counts entity collisions and the
        // world border.
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.floor(box.maxX - 1e-7), y1 = (int) Math.floor(box.maxY - 1e-7), z1 = (int) Math.floor(box.maxZ - 1e-7);
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos, context);
                    for (AABB part : shape.toAabbs()) {
                        if (part.move(pos).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    /** Entities are not checked: only whether the shape fits inside the world border. */
    default boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        return getWorldBorder().isWithinBounds(pos);
    }

    default boolean containsAnyLiquid(AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (!getFluidState(new BlockPos(x, y, z)).isEmpty()) return true;
                }
            }
        }
        return false;
    }
}
