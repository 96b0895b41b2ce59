// Stand-in for Minecraft's BlockGetter: read access to block states and block entities, plus build height and ray clips.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public interface BlockGetter {
    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    /**
     * Fixed overworld build limits in this stub; in Minecraft each level takes them from its
     * dimension type.
     */
    default int getMinY() {
        return -64;
    }

    default int getHeight() {
        return 384;
    }

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    /** Walks the segment in small steps and returns the first block shape it hits (fluids are ignored). */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        // Samples points 0.05 blocks apart rather than stepping through every block the ray
        // crosses as Minecraft does.
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(delta.scale((double) i / steps)));
            if (pos.equals(last)) continue;
            last = pos;
            VoxelShape shape = context.getBlockShape(getBlockState(pos), this, pos);
            BlockHitResult hit = shape.clip(from, to, pos);
            if (hit != null) return hit;
        }
        return BlockHitResult.miss(to, Direction.UP,
                BlockPos.containing(to));
    }
}
