package telleria.vineandbarrel.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What stands in the cell immediately above the bush, which decides the
 * look of the bush's foliage.
 */
public enum BushSupport implements StringRepresentable {
    /** Nothing the bush can climb. */
    NONE("none"),
    /** X-aligned trellis (or vine on trellis): foliage flattens along X. */
    TRELLIS_X("trellis_x"),
    /** Z-aligned trellis (or vine on trellis): foliage flattens along Z. */
    TRELLIS_Z("trellis_z"),
    /** A rope, or the rope vine. */
    ROPE("rope"),
    /** A makeshift support looking along X: foliage faces X. */
    FACES_X("faces_x"),
    /** A makeshift support looking along Z: foliage faces Z. */
    FACES_Z("faces_z"),
    /** A makeshift support with the cross look. */
    CROSS("cross");

    private final String name;

    BushSupport(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Classifies the cell above a bush of {@code crop} — the canonical
     * support rules for the whole bush family.
     */
    public static BushSupport of(ClimbingCropBlock crop, BlockState above) {
        // Both a trellis and the crop's trellis vine must carry TrellisBlock.AXIS, or getValue
        // throws.
        if (above.getBlock() instanceof TrellisBlock || above.is(crop.trellisVine())) {
            return above.getValue(TrellisBlock.AXIS) == Direction.Axis.X
                ? TRELLIS_X : TRELLIS_Z;
        }
        // Ropes are checked after trellises, so a block that matches both counts as a trellis.
        if (VineClimbing.isRope(above) || above.is(crop.ropeVine())) return ROPE;
        // Makeshift supports only count when they can be reached from outside.
        SupportLook look = above.is(crop.supportVine()) ? above.getValue(VineOnSupportBlock.LOOK)
            : (VineSupports.isMakeshift(above) && !VineSupports.onlyFromInside(above))
                ? VineSupports.lookOf(above) : null;
        if (look != null) {
            // This switch covers every SupportLook with no default, so a new look will not compile
            // until it is mapped here.
            return switch (look) {
                case CROSS -> CROSS;
                case THIN_X, WIDE_X -> FACES_X;
                case THIN_Z, WIDE_Z -> FACES_Z;
            };
        }
        return NONE;
    }
}
