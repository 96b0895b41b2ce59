package telleria.vineandbarrel.block;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import telleria.vineandbarrel.tag.VBTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * What a vine can climb, and how it looks on a support.
 *
 * <p>Also keeps a short-lived stash of supports, valid only within the game
 * tick they were stashed in.
 */
public final class VineSupports {

    /**
     * Half the support's thickness, in pixels, above which a flat support
     * counts as wide.
     */
    private static final double THIN_HALF_WIDTH = 2.5;

    private VineSupports() {
    }

    /**
     * Supports stashed per level and position. Weak, so unloaded levels are
     * not kept alive.
     */
    private static final Map<Level, Map<BlockPos, Stashed>> STASH = new WeakHashMap<>();

    public static final boolean ENABLED = true;

    /**
     * Whether a block is a makeshift support: tagged as such, not already a
     * vine, without a block entity, and upright if it has an axis.
     */
    public static boolean isMakeshift(BlockState above) {
        // The vine stores only the support's BlockState, so a block entity's data would have
        // nowhere to go. Axis blocks count only when standing upright.
        return above.is(VBTags.MAKESHIFT_VINE_SUPPORTS)
                && !(above.getBlock() instanceof VineOnSupportBlock)
                && !above.hasBlockEntity()
                && (!above.hasProperty(BlockStateProperties.AXIS) || above.getValue(BlockStateProperties.AXIS) == Direction.Axis.Y);
    }

    /**
     * Whether {@code above} is a fence or a wall.
     */
    public static boolean onlyFromInside(BlockState above) {
        return above.is(BlockTags.FENCES) || above.is(BlockTags.WALLS);
    }

    /**
     * Remembers {@code support} at {@code pos} for the current game tick,
     * dropping entries from earlier ticks.
     */
    static void stash(Level level, BlockPos pos, BlockState support) {
        // The stash is pruned on every write, so each level holds at most the current tick's
        // entries.
        Map<BlockPos, Stashed> entries = STASH.computeIfAbsent(level, l -> new HashMap<>());
        long now = level.getGameTime();
        entries.values().removeIf(entry -> entry.gameTime() != now);
        // The pos is made immutable because callers may pass a mutable position they move later.
        entries.put(pos.immutable(), new Stashed(support, now));
    }

    /**
     * Removes and returns the support stashed at {@code pos}, if it was stashed
     * in the current game tick.
     */
    static @Nullable BlockState takeStash(Level level, BlockPos pos) {
        Map<BlockPos, Stashed> entries = STASH.get(level);
        Stashed entry = entries == null ? null : entries.remove(pos);
        // An entry from an earlier tick is still removed, but null is returned for it.
        return entry != null && entry.gameTime() == level.getGameTime() ? entry.support() : null;
    }

    private record Stashed(BlockState support, long gameTime) {
    }

    /**
     * The support a vine at {@code pos} grows on, or {@code null} if there is
     * no vine there.
     */
    public static @Nullable BlockState supportAt(BlockGetter level, BlockPos pos) {
        // This is also null for a vine entity that has no support stored.
        return level.getBlockEntity(pos) instanceof VineSupportBlockEntity vine ? vine.support() : null;
    }

    /**
     * The block as its neighbours should see it: a vine's support in place of
     * the vine, otherwise the block itself.
     */
    public static BlockState appearance(BlockGetter level, BlockPos pos, BlockState existing) {
        if (existing.getBlock() instanceof VineOnSupportBlock) {
            BlockState support = supportAt(level, pos);
            if (support != null) {
                return support;
            }
        }
        return existing;
    }

    /**
     * The look for a vine on {@code support}: a cross unless the support
     * connects along exactly one axis.
     */
    public static SupportLook lookOf(BlockState support) {
        boolean xGo = connected(support, Direction.EAST) || connected(support, Direction.WEST);
        boolean zGo = connected(support, Direction.NORTH) || connected(support, Direction.SOUTH);
        // Connections on both axes, as at a corner, or on neither, give a cross. A fence joined
        // only east and west faces along X.
        if (xGo == zGo) {
            return SupportLook.CROSS;
        }
        return SupportLook.faces(isWide(support, xGo), xGo);
    }

    private static boolean connected(BlockState state, Direction side) {
        for (Property<?> property : state.getProperties()) {
            // The property must be named exactly after the side, as in "east". Fences use
            // booleans, and walls count any WallSide but NONE.
            if (!property.getName().equals(side.getSerializedName())) {
                continue;
            }
            Object value = state.getValue(property);
            return Boolean.TRUE.equals(value) || (value instanceof WallSide wall && wall != WallSide.NONE);
        }
        return false;
    }

    /**
     * Whether the support is thicker than {@link #THIN_HALF_WIDTH} across the
     * axis it runs along.
     */
    private static boolean isWide(BlockState support, boolean xGo) {
        // The shape is measured at the origin of an empty getter, so the result does not depend on
        // the real neighbours.
        VoxelShape shape = support.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        if (shape.isEmpty()) {
            return false;
        }
        AABB bounds = shape.bounds();
        double depth = xGo ? bounds.maxZ - bounds.minZ : bounds.maxX - bounds.minX;
        // The depth is in block units. 0.25 gives 4 pixels and a half-width of 2, which is thin.
        // 0.375 gives 6 pixels and a half-width of 3, which is wide.
        return depth * 16 / 2 > THIN_HALF_WIDTH;
    }

}
