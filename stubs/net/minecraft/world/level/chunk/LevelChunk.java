// Stand-in for Minecraft's LevelChunk: a view on the level's blocks of one chunk, plus its structure data.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEventListenerRegistry;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<Integer, GameEventListenerRegistry> listeners = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** The block entities whose position lies in this chunk. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // Builds a new filtered map on each call, whereas Minecraft returns the chunk's own stored
        // map.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.getAllBlockEntities()) {
            BlockPos pos = be.getBlockPos();
            if (pos.getX() >> 4 == chunkPos.x() && pos.getZ() >> 4 == chunkPos.z()) out.put(pos, be);
        }
        return out;
    }

    public java.util.Collection<GameEventListenerRegistry> listenerRegistries() {
        return java.util.List.copyOf(listeners.values());
    }

    public GameEventListenerRegistry getListenerRegistry(int sectionY) {
        // The cast fails for a non-server level, where Minecraft returns a registry that does
        // nothing.
        return listeners.computeIfAbsent(sectionY, y -> new GameEventListenerRegistry((ServerLevel) level));
    }
}
