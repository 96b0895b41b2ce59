// Stand-in for Minecraft's PathNavigation: paths are straight lines to the target (no real pathfinding).
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import org.jspecify.annotations.Nullable;

public class PathNavigation {
    protected final Mob mob;
    protected @Nullable Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** A two-node path from the mob to the target, reaching it. */
    public @Nullable Path createPath(BlockPos target, int accuracy) {
        // Ignores accuracy and terrain and always reaches the target, where the game pathfinds and
        // may fail.
        Node start = new Node(mob.blockPosition().getX(), mob.blockPosition().getY(), mob.blockPosition().getZ());
        Node end = new Node(target.getX(), target.getY(), target.getZ());
        return new Path(List.of(start, end), target, true);
    }

    public @Nullable Path createPath(Set<BlockPos> targets, int accuracy) {
        // Takes the first target in iteration order, whatever the game's search would pick.
        return targets.isEmpty() ? null : createPath(targets.iterator().next(), accuracy);
    }

    public @Nullable Path createPath(Entity target, int accuracy) {
        return createPath(target.blockPosition(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity target, double speed) {
        return moveTo(createPath(target, 1), speed);
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        return path != null;
    }

    public @Nullable Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }
}
