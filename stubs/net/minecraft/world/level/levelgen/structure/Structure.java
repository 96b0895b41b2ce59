// Stand-in for Minecraft's Structure: a structure type with its generation context and stub (plain).
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    /**
     * Always empty in this stub. In Minecraft this method is abstract, and each structure type
     * finds its own start point.
     */
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            Climate.Sampler sampler, RandomState randomState, StructureTemplateManager structureTemplateManager, long seed,
            ChunkPos chunkPos, BlockGetter heightAccessor, Predicate<Holder<Biome>> validBiome) {
    }

    public static final class GenerationStub {
        private final BlockPos position;
        private final StructurePiecesBuilder builder = new StructurePiecesBuilder();

        public GenerationStub(BlockPos position) {
            this.position = position;
        }

        public BlockPos position() {
            return position;
        }

        public StructurePiecesBuilder getPiecesBuilder() {
            return builder;
        }
    }
}
