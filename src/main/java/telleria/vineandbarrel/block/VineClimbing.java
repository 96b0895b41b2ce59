package telleria.vineandbarrel.block;

import java.util.Optional;

import telleria.vineandbarrel.tag.VBTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The climbing rules every {@link ClimbingCropBlock} shares.
 *
 * <p>It takes the {@link ClimbingCropBlock} rather than one of its
 * subclasses, so that it does not depend on how the vine is drawn.
 */
public final class VineClimbing {

    /** Tallest a vine may grow, counting the bush itself. */
    public static final int MAX_HEIGHT = 3;

    private VineClimbing() {
    }

    /**
     * Whether the block is tagged as a vine support.
     */
    public static boolean isSupport(BlockState above) {
        return above.is(VBTags.VINE_SUPPORTS);
    }

    /**
     * Whether the block is one of the ropes a vine can grow on.
     */
    public static boolean isRope(BlockState above) {
        return above.is(VBTags.FD_ROPES);
    }

    /**
     * The number of vine segments from {@code pos} downward, plus one if the
     * column ends on the bush.
     */
    public static int heightAt(LevelReader level, BlockPos pos, ClimbingCropBlock block) {
        // Counts downward from pos itself. Two vine segments on a bush give 3. A bare bush at pos
        // gives 1. Any other non-vine at pos gives 0.
        int height = 0;
        BlockPos.MutableBlockPos check = pos.mutable();
        while (true) {
            BlockState state = level.getBlockState(check);
            if (!block.isVine(state)) {
                // The bush counts towards the cap.
                return state.is(block.bushBlock()) ? height + 1 : height;
            }
            height++;
            check.move(0, -1, 0);
        }
    }

    /**
     * Whether a vine may grow upward from {@code pos} this instant.
     */
    public static boolean canClimb(LevelReader level, BlockPos pos, ClimbingCropBlock block) {
        BlockState above = level.getBlockState(pos.above());
        // A bush never grows up into a fence or wall. Only a vine already standing in one may
        // carry on upward.
        if (VineSupports.onlyFromInside(above) && level.getBlockState(pos).is(block.bushBlock())) {
            return false;
        }
        // With MAX_HEIGHT 3, a bush plus one segment (2) may still climb. A bush plus two segments
        // (3) may not. So at most two segments stand above the bush.
        return (isSupport(above) || VineSupports.isMakeshift(above)) && block.vineOn(above) != null
                && heightAt(level, pos, block) < MAX_HEIGHT;
    }

    /**
     * Puts one more segment above {@code pos}, onto the support standing there.
     */
    public static void climb(Level level, BlockPos pos, ClimbingCropBlock block) {
        BlockPos above = pos.above();
        BlockState support = level.getBlockState(above);
        BlockState vine = block.vineOn(support);
        // Supports with no vine form for this plant leave the world untouched.
        if (vine == null) {
            return;
        }
        if (vine.getBlock() instanceof VineOnSupportBlock) {
            // Passes base false. The five-argument overload assumes the support was already
            // standing, so neighbours are not told about a new shape.
            VineOnSupportBlock.place(level, above, vine, support, false);
        } else {
            level.setBlockAndUpdate(above, vine);
        }
    }

    /**
     * Whether a vine at {@code pos} survives: on the plant, within the cap, and
     * with enough light or open sky.
     */
    public static boolean vineCanSurvive(LevelReader level, BlockPos pos, ClimbingCropBlock block) {
        // This uses <= where canClimb uses <, so a column exactly at the cap survives and only a
        // taller one fails.
        return block.isPlant(level.getBlockState(pos.below()))
                && heightAt(level, pos, block) <= MAX_HEIGHT
                && (level.getRawBrightness(pos, 0) >= 8 || level.canSeeSky(pos));
    }

    /**
     * A rope block shaped to its neighbours at {@code pos}: the named rope if it
     * is in the rope tag, otherwise the first block of the tag, otherwise air.
     */
    public static BlockState ropeState(Level level, BlockPos pos) {
        Optional<Holder.Reference<Block>> fdRope = BuiltInRegistries.BLOCK.get(VBTags.FD_ROPE);
        // The named rope is used only if it is itself in the rope tag. An unbound or empty tag
        // ends in air.
        Block rope = fdRope.map(Holder::value)
                .filter(block -> block.defaultBlockState().is(VBTags.FD_ROPES))
                .orElseGet(() -> BuiltInRegistries.BLOCK.get(VBTags.FD_ROPES)
                        .flatMap(set -> set.stream().findFirst())
                        .map(Holder::value)
                        .orElse(Blocks.AIR));
        // The rope is shaped so its connections match the blocks already around pos.
        return Block.updateFromNeighbourShapes(rope.defaultBlockState(), level, pos);
    }
}
