// Stand-in for Minecraft's ChunkPos: a chunk's x and z.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos);
    }

    public static ChunkPos containing(Position pos) {
        return new ChunkPos((int) Math.floor(pos.x()) >> 4, (int) Math.floor(pos.z()) >> 4);
    }

    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public long pack() {
        return pack(x, z);
    }

}
