package telleria.vineandbarrel.kettle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

/**
 * One block of a multiblock brew kettle: its shape and the part's coordinates
 * within the unrotated footprint. Its id is the index into the canonical list
 * of all parts.
 */
public record KettlePart(KettleShape shape, int x, int y, int z) {
    /** Every part of every multiblock shape, ordered by shape, then x, then y, then z. */
    private static final List<KettlePart> ALL = new ArrayList<>();

    static {
        // Ids are list indices, so they follow this loop order and the enum order. SINGLE has no
        // parts, so BIG takes ids 0 to 7 and GREAT takes 8 to 34. Reordering the loops or the
        // shapes renumbers every id.
        for (KettleShape shape : KettleShape.values()) {
            if (shape == KettleShape.SINGLE) continue;
            for (int x = 0; x < shape.size(); x++)
                for (int y = 0; y < shape.height(); y++)
                    for (int z = 0; z < shape.size(); z++)
                        ALL.add(new KettlePart(shape, x, y, z));
        }
    }

    /**
     * With BIG and GREAT this is 8 + 27 = 35.
     */
    public static int count() { return ALL.size(); }

    /**
     * Valid ids are 0 to count() - 1; any other id throws.
     */
    public static KettlePart byId(int id) { return ALL.get(id); }

    /**
     * This is the live list that ids index into, so callers must not modify it.
     */
    public static List<KettlePart> all() { return ALL; }

    public static int id(KettleShape shape, int x, int y, int z) {
        // Linear search by record equality. Returns -1 for SINGLE or for coordinates outside the
        // shape.
        return ALL.indexOf(new KettlePart(shape, x, y, z));
    }

    /**
     * Returns -1 if this part was built outside the canonical list, for example with a SINGLE
     * shape.
     */
    public int id() { return ALL.indexOf(this); }

    /** The part at the footprint's origin corner. */
    public boolean isController() { return x == 0 && y == 0 && z == 0; }

    /** Whether this part is in the bottom layer. */
    public boolean isBottom() { return y == 0; }

    /** Whether this is the shape's chimney part. */
    public boolean isChimney() { return this.equals(chimney(shape)); }

    /** The part carrying the liquid gauge. */
    public boolean isGauge() {
        return shape == KettleShape.BIG
            ? x == 1 && y == 0 && z == 0
            : x == 2 && y == 1 && z == 0;
    }

    /** The chimney part: top layer, centered for the great shape, at the origin column otherwise. */
    public static KettlePart chimney(KettleShape shape) {
        // BIG gives (0, 1, 0) and GREAT gives (1, 2, 1).
        int c = shape == KettleShape.GREAT ? 1 : 0;
        return new KettlePart(shape, c, shape.height() - 1, c);
    }

    /** This part mirrored along the x axis. */
    public KettlePart mirrored() {
        // For GREAT, x = 0 becomes 2 and x = 1 stays 1.
        return new KettlePart(shape, shape.size() - 1 - x, y, z);
    }

    public static BlockPos offset(Direction facing, int x, int y, int z) {
        // Rotation is about the origin, so (0, 0, 0), the controller, never moves. For EAST
        // (CLOCKWISE_90), (1, 0, 0) becomes (0, 0, 1).
        return new BlockPos(x, y, z).rotate(rotation(facing));
    }

    /** The controller's position, for a part found at `pos` in a footprint facing `facing`. */
    public BlockPos controllerFrom(BlockPos pos, Direction facing) {
        // Inverse of positions(): the controller is the part's position minus its rotated offset.
        return pos.subtract(offset(facing, x, y, z));
    }

    /** Rotation applied to the canonical footprint for the given facing. */
    public static Rotation rotation(Direction facing) {
        // NORTH, UP and DOWN all fall to NONE, so the canonical footprint is the north-facing one.
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** All footprint positions for a kettle of this shape with its controller at `controller`, facing `facing`. */
    public static List<BlockPos> positions(KettleShape shape, BlockPos controller, Direction facing) {
        // Iterates y, then z, then x. An index in this list is therefore not a part id, which is
        // ordered x, y, z.
        List<BlockPos> positions = new ArrayList<>(shape.blocks());
        for (int y = 0; y < shape.height(); y++)
            for (int z = 0; z < shape.size(); z++)
                for (int x = 0; x < shape.size(); x++)
                    positions.add(controller.offset(offset(facing, x, y, z)));
        return positions;
    }
}
