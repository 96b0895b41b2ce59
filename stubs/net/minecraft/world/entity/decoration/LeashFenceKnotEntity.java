// Stand-in for Minecraft's LeashFenceKnotEntity: a knot on a fence.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LeashFenceKnotEntity extends Entity {
    private BlockPos pos = BlockPos.ZERO;

    public LeashFenceKnotEntity(EntityType<? extends LeashFenceKnotEntity> type, Level level) {
        super(type, level);
    }

    public static LeashFenceKnotEntity getOrCreateKnot(Level level, BlockPos pos) {
        for (LeashFenceKnotEntity knot : level.getEntitiesOfClass(LeashFenceKnotEntity.class, new AABB(pos).inflate(0.1))) {
            if (knot.pos.equals(pos)) return knot;
        }
        LeashFenceKnotEntity knot = new LeashFenceKnotEntity(EntityTypes.LEASH_KNOT, level);
        knot.pos = pos.immutable();
        knot.setPos(pos.getX() + 0.5, pos.getY() + 0.375, pos.getZ() + 0.5);
        level.addFreshEntity(knot);
        return knot;
    }

    public boolean survives() {
        return level().getBlockState(pos).is(BlockTags.FENCES);
    }
}
