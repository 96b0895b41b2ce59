// Stand-in for Minecraft's ChunkAccess: a chunk's structure starts and references, and its saved flag.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.jspecify.annotations.Nullable;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
        markUnsaved();
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return java.util.Collections.unmodifiableMap(starts);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        this.starts.clear();
        this.starts.putAll(starts);
        markUnsaved();
    }

    public void addReferenceForStructure(Structure structure, long reference) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(reference);
        markUnsaved();
    }

    public Map<Structure, LongSet> getAllReferences() {
        return java.util.Collections.unmodifiableMap(references);
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        this.references.clear();
        this.references.putAll(references);
        markUnsaved();
    }

    public void markUnsaved() {
        unsaved = true;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public boolean tryMarkSaved() {
        boolean was = unsaved;
        unsaved = false;
        return was;
    }
}
