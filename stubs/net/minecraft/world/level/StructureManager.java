// Stand-in for Minecraft's StructureManager: finds the structure starts stored in the level's chunks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    /** The first start of a structure in the tag with a piece containing pos, or INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        Registry<Structure> registry = level.registryAccess().lookup(Registries.STRUCTURE).orElse(null);
        for (LevelChunk chunk : level.getChunkSource().loadedChunks()) {
            for (StructureStart start : chunk.getAllStarts().values()) {
                Structure structure = start.getStructure();
                if (structure == null || !start.isValid()) continue;
                // Without a structure registry the tag is not checked here and any start counts,
                // unlike the game.
                if (registry != null && !registry.wrapAsHolder(structure).is(tag)) continue;
                for (StructurePiece piece : start.getPieces()) {
                    if (piece.getBoundingBox().isInside(pos)) return start;
                }
            }
        }
        return StructureStart.INVALID_START;
    }
}
