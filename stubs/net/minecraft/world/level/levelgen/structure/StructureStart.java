// Stand-in for Minecraft's StructureStart: a placed structure and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import org.jspecify.annotations.Nullable;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null, 0, new PiecesContainer(List.of()));

    private final @Nullable Structure structure;
    private final @Nullable ChunkPos chunkPos;
    private int references;
    private final PiecesContainer pieces;

    public StructureStart(@Nullable Structure structure, @Nullable ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieces.pieces();
    }

    public @Nullable Structure getStructure() {
        return structure;
    }

    /** The union of the pieces' boxes. */
    public BoundingBox getBoundingBox() {
        List<StructurePiece> list = pieces.pieces();
        // An empty start gives a zero box here, while Minecraft throws when asked for the box of a
        // start with no pieces.
        if (list.isEmpty()) return new BoundingBox(0, 0, 0, 0, 0, 0);
        BoundingBox b = list.getFirst().getBoundingBox();
        int x0 = b.minX(), y0 = b.minY(), z0 = b.minZ(), x1 = b.maxX(), y1 = b.maxY(), z1 = b.maxZ();
        for (StructurePiece p : list) {
            BoundingBox q = p.getBoundingBox();
            x0 = Math.min(x0, q.minX()); y0 = Math.min(y0, q.minY()); z0 = Math.min(z0, q.minZ());
            x1 = Math.max(x1, q.maxX()); y1 = Math.max(y1, q.maxY()); z1 = Math.max(z1, q.maxZ());
        }
        return new BoundingBox(x0, y0, z0, x1, y1, z1);
    }
}
