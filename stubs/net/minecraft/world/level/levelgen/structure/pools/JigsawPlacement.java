// Stand-in for Minecraft's JigsawPlacement: lays out a jigsaw structure (plain: nothing is laid out).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public final class JigsawPlacement {
    private JigsawPlacement() {
    }

    public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context,
            Holder<StructureTemplatePool> startPool, Optional<Identifier> startJigsaw, int maxDepth, BlockPos position,
            boolean useExpansionHack, Optional<Heightmap.Types> projectStartToHeightmap, JigsawStructure.MaxDistance maxDistance,
            PoolAliasLookup aliases, DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        // Always empty in this stub, so no jigsaw structure is ever laid out. Minecraft's method
        // builds the pieces outward from the start pool.
        return Optional.empty();
    }
}
