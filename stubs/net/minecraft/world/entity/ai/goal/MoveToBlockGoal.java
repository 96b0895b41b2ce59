// Stand-in for Minecraft's MoveToBlockGoal: finds a valid block near the mob and counts ticks toward it (no pathfinding).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.LevelReader;

public abstract class MoveToBlockGoal extends Goal {
    protected final PathfinderMob mob;
    public final double speedModifier;
    protected int nextStartTick;
    protected int tryTicks;
    private int maxStayTicks;
    protected BlockPos blockPos = BlockPos.ZERO;
    private boolean reachedTarget;
    private final int searchRange;
    private final int verticalSearchRange;
    protected int verticalSearchStart;

    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange) {
        this(mob, speedModifier, searchRange, 1);
    }

    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange, int verticalSearchRange) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.searchRange = searchRange;
        this.verticalSearchRange = verticalSearchRange;
        setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (nextStartTick > 0) {
            nextStartTick--;
            return false;
        }
        // The full wait of 200 to 399 ticks is used here, while Minecraft passes it through the
        // goal's reduced tick delay, which halves it.
        nextStartTick = 200 + mob.getRandom().nextInt(200);
        return findNearestBlock();
    }

    @Override
    public boolean canContinueToUse() {
        return tryTicks >= -maxStayTicks && tryTicks <= 1200 && isValidTarget(mob.level(), blockPos);
    }

    @Override
    public void start() {
        moveMobToBlock();
        tryTicks = 0;
        maxStayTicks = mob.getRandom().nextInt(mob.getRandom().nextInt(1200) + 1200) + 1200;
    }

    protected void moveMobToBlock() {
        mob.getNavigation().moveTo(blockPos.getX() + 0.5, blockPos.getY() + 1, blockPos.getZ() + 0.5, speedModifier);
    }

    public double acceptedDistance() {
        return 1.0;
    }

    protected BlockPos getMoveToTarget() {
        return blockPos.above();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        BlockPos target = getMoveToTarget();
        if (!target.closerToCenterThan(mob.position(), acceptedDistance())) {
            reachedTarget = false;
            tryTicks++;
            if (shouldRecalculatePath()) moveMobToBlock();
        } else {
            reachedTarget = true;
            tryTicks--;
        }
    }

    public boolean shouldRecalculatePath() {
        return tryTicks % 40 == 0;
    }

    protected boolean isReachedTarget() {
        return reachedTarget;
    }

    /** The nearest valid block within the search ranges, by distance to the mob. */
    protected boolean findNearestBlock() {
        // Every block in the box is scanned and the closest by squared distance wins, whereas
        // Minecraft searches outward and takes the first valid block that also lies within the
        // mob's home area.
        BlockPos origin = mob.blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dy = verticalSearchStart - 1; dy <= verticalSearchRange; dy++) {
            for (int dx = -searchRange; dx <= searchRange; dx++) {
                for (int dz = -searchRange; dz <= searchRange; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    double distance = pos.distSqr(origin);
                    if (distance < bestDistance && isValidTarget(mob.level(), pos)) {
                        best = pos;
                        bestDistance = distance;
                    }
                }
            }
        }
        if (best == null) return false;
        blockPos = best;
        return true;
    }

    protected abstract boolean isValidTarget(LevelReader level, BlockPos pos);
}
