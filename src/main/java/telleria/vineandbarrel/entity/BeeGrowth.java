package telleria.vineandbarrel.entity;

import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.mixin.BeeAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Honey bees growing the vines they fly over.
 */
public final class BeeGrowth {
    /**
     * Passed as the data argument of level event 2011 at each grown position.
     */
    public static final int GROWTH_PARTICLES = 15;

    private BeeGrowth() {
    }

    /**
     * Grows the bee-growable crops one and two blocks below the bee, each by one stage.
     *
     * @return the last grown position, or {@code null} if no crop in reach had a stage to grow to
     */
    public static @Nullable BlockPos grow(Bee bee) {
        Level level = bee.level();
        BlockPos grown = null;
        // Checks one block below, then two below. Both crops can grow in the same call.
        for (int up = 1; up <= 2; up++) {
            BlockPos pos = bee.blockPosition().below(up);
            BlockState state = level.getBlockState(pos);
            if (!state.is(BlockTags.BEE_GROWABLES)) {
                continue;
            }
            BlockState next = ClimbingCropBlock.beeGrowState(state);
            // beeGrowState gives null when the crop has no stage a bee may grow it to; such a crop
            // is skipped without the event or the counter.
            if (next == null) {
                continue; // no further stage for a bee to grow
            }
            level.levelEvent(2011, pos, GROWTH_PARTICLES);
            level.setBlockAndUpdate(pos, next);
            ((BeeAccessor) bee).vineandbarrel$incrementCropsGrown();
            // When both crops grow, the one two blocks below is the position returned.
            grown = pos;
        }
        return grown;
    }
}
