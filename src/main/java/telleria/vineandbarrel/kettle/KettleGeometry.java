package telleria.vineandbarrel.kettle;

/**
 * The vertical measures of a kettle and its chimney.
 *
 * <p>One unit is 1/16 of a block.</p>
 */
public final class KettleGeometry {

    /** The top of a chimney piece, measured from the bottom of its block. */
    public static final double PIECE_TOP = 25.75;

    /**
     * The top of the kettle body. {@code SINGLE} is 9 units tall; larger tiers grow a whole block per size.
     */
    public static double bodyTop(KettleShape shape) {
        // Example: size 2 gives 16 × 2 − 6 = 26 units, size 3 gives 42.
        return shape == KettleShape.SINGLE ? 9.0 : 16.0 * shape.size() - 6.0;
    }

    /** The top of the hood, 3.5 units above the body. */
    public static double hoodTop(KettleShape shape) {
        return bodyTop(shape) + 3.5;
    }

    /** The chimney's half-width for a kettle of the given size. */
    public static double chimneyHalfWidth(int size) {
        // Any size other than 1 or 2, including zero or negative, gets the widest chimney.
        return switch (size) {
            case 1 -> 2.0;
            case 2 -> 2.5;
            default -> 3.0;
        };
    }

    /** The top of the kettle's own chimney: {@code 16 × size + 8}, plus the 1.75 lid. */
    public static double chimneyTop(KettleShape shape) {
        // Example: size 2 gives 32 + 8 + 1.75 = 41.75 units.
        return 16.0 * shape.size() + 8.0 + 1.75;
    }

    private KettleGeometry() {
    }
}
