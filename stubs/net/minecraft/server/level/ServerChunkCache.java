// Stand-in for Minecraft's ServerChunkCache: chunks (made on first use), the generator and the light engine.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import org.jspecify.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final ChunkGenerator generator =
            new ChunkGenerator(new FixedBiomeSource(Holder.direct(new Biome(0.8F, Biome.Precipitation.RAIN)))) {
            };
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int x, int z) {
        // Makes an empty chunk on first request and never drops it, unlike the game, which loads
        // or generates chunks through its chunk map and unloads them again.
        return chunks.computeIfAbsent(ChunkPos.pack(x, z), k -> new LevelChunk(level, new ChunkPos(x, z)));
    }

    /** The chunk if it has been used already (a loaded chunk), else null. */
    public @Nullable LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.pack(x, z));
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.pack(x, z));
    }

    public Collection<LevelChunk> loadedChunks() {
        return java.util.List.copyOf(chunks.values());
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public RandomState randomState() {
        return randomState;
    }
}
