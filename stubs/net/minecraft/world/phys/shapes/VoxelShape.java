// Stand-in for Minecraft's VoxelShape: a shape kept as a plain list of boxes (no voxel merging).
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return boxes.stream().reduce(AABB::minmax).orElseThrow();
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : axis.choose(bounds().minX, bounds().minY, bounds().minZ);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : axis.choose(bounds().maxX, bounds().maxY, bounds().maxZ);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    public VoxelShape optimize() {
        return this;
    }

    /** The nearest hit of the segment from..to on this shape placed at pos, or null. */
    public @Nullable BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB box : boxes) {
            AABB placed = box.move(pos);
            Optional<Vec3> hit = placed.clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < bestDist) {
                bestDist = from.distanceToSqr(hit.get());
                // When the segment starts inside a box, the hit lands at from, with inside set and
                // the face nearest to from. Minecraft instead reports a point just past from, with
                // the face turned against the ray.
                best = new BlockHitResult(hit.get(), face(placed, hit.get()), pos, placed.contains(from));
            }
        }
        return best;
    }

    private static Direction face(AABB b, Vec3 p) {
        double[] gaps = {p.y - b.minY, b.maxY - p.y, p.z - b.minZ, b.maxZ - p.z, p.x - b.minX, b.maxX - p.x};
        int best = 0;
        for (int i = 1; i < gaps.length; i++) {
            if (Math.abs(gaps[i]) < Math.abs(gaps[best])) best = i;
        }
        return Direction.values()[best];
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
