// Stand-in for Minecraft's PlacedFeature: a configured feature with its placement; placing is plain.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    /** Feature placement is not part of the stand-in: nothing is placed. */
    public boolean place(ServerLevelAccessor level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // The game returns whether anything was placed.
        return false;
    }
}
