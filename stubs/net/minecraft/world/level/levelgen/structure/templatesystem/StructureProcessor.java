// Stand-in for Minecraft's StructureProcessor: changes template blocks as they are placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import org.jspecify.annotations.Nullable;

public interface StructureProcessor {
    /** Returns the block to place instead of {@code info}, or null to place nothing. */
    default StructureTemplate.@Nullable StructureBlockInfo processBlock(LevelReader level, BlockPos targetPosition,
            BlockPos referencePos, BlockPos templateRelativePos, StructureTemplate.StructureBlockInfo info,
            StructurePlaceSettings settings) {
        return info;
    }

    /** Runs once over every block of the placement after {@link #processBlock}. */
    default List<StructureTemplate.StructureBlockInfo> finalizeProcessing(ServerLevelAccessor level, BlockPos position,
            BlockPos referencePos, List<StructureTemplate.StructureBlockInfo> original,
            List<StructureTemplate.StructureBlockInfo> processed, StructurePlaceSettings settings) {
        return processed;
    }

    MapCodec<? extends StructureProcessor> codec();
}
