package telleria.vineandbarrel.kettle;

import java.util.List;

/**
 * The shapes a brew kettle can take, by edge length in blocks.
 * SINGLE is the one-block kettle; the others are multiblock cubes.
 */
public enum KettleShape {
    /**
     * Only BIG and GREAT get parts in KettlePart's list; SINGLE has none.
     */
    SINGLE(1),
    BIG(2),
    GREAT(3);

    /** Multiblock shapes in order of decreasing size. */
    public static final List<KettleShape> BIGGEST_FIRST = List.of(BIG);

    private final int size;

    KettleShape(int size) {
        this.size = size;
    }

    /** Edge length in blocks. */
    public int size() {
        return size;
    }

    /** Height in blocks, equal to the edge length. */
    public int height() {
        return this.size;
    }

    /** Total blocks, chimney included. */
    public int blocks() {
        // GREAT gives 3 * 3 * 3 = 27 blocks, of which 9 are in the bottom layer.
        return this.size * this.size * this.size;
    }

    /** Blocks in the bottom layer. */
    public int bottomBlocks() {
        return this.size * this.size;
    }

    /** Shape id such as "2x2x2". */
    public String id() {
        // BIG gives "2x2x2".
        return this.size + "x" + this.size + "x" + this.size;
    }
}
