package telleria.vineandbarrel.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/**
 * Whether a bush shares its cell with a {@link TrellisBlock trellis}, and
 * along which axis that trellis runs.
 */
public enum BushTrellis implements StringRepresentable {
    /** Not trellised — a plain terrain-planted bush. */
    NONE("none", null),
    X("x", Direction.Axis.X),
    Z("z", Direction.Axis.Z);

    private final String name;
    /**
     * Null only for NONE. X and Z carry their own axis.
     */
    private final Direction.@Nullable Axis axis;

    BushTrellis(String name, Direction.@Nullable Axis axis) {
        this.name = name;
        this.axis = axis;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Null means no trellis. Callers fall back to the support above, or to X.
     */
    public Direction.@Nullable Axis axis() {
        return axis;
    }

    /** The value for an {@code axis}-aligned trellis. */
    public static BushTrellis of(Direction.Axis axis) {
        // Any axis other than X, including Y, maps to Z.
        return axis == Direction.Axis.X ? X : Z;
    }
}
