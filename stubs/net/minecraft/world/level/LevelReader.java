// Stand-in for Minecraft's LevelReader: read access to a level (blocks, light, chunks, registries).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter, CollisionGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();

    DimensionType dimensionType();

    /** Light is not simulated: blocks open to the sky have full light, the rest the light the blocks emit. */
    default int getRawBrightness(BlockPos pos, int darkening) {
        return Math.max(canSeeSky(pos) ? 15 - darkening : 0, getBrightness(LightLayer.BLOCK, pos));
    }

    default int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int light = getBlockState(pos).getLightEmission();
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            // Block light reaches only one block here, weakened by one: a neighbour emitting 14
            // gives 13, and two blocks away gives nothing. The game spreads it further, falling by
            // one per block.
            light = Math.max(light, getBlockState(pos.relative(d)).getLightEmission() - 1);
        }
        return Math.max(0, light);
    }

    /** True when no block with a collision shape or a fluid stands above. */
    default boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            net.minecraft.world.level.block.state.BlockState state = getBlockState(at);
            if (!state.isAir() && (state.canOcclude() || !state.getFluidState().isEmpty())) return false;
        }
        return true;
    }

    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    default boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        // Always true here; the game checks that every chunk between the corners is loaded.
        return true;
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
        return registryAccess().lookupOrThrow(registry);
    }
}
