// Stand-in for Minecraft's StructurePoolElement: a piece a jigsaw pool can place; CODEC writes single elements.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * CODEC reads any element_type here, even an unknown one, as a single element. Minecraft looks the
 * type up in its element type registry and rejects unknown ones.
 */
public abstract class StructurePoolElement {
    /** Only single elements exist in the stand-in, under their vanilla type id. */
    public static final Codec<StructurePoolElement> CODEC = Codec.STRING.dispatch("element_type",
            e -> "minecraft:single_pool_element", type -> SinglePoolElement.CODEC);

    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public StructureTemplatePool.Projection getProjection() {
        return projection;
    }

    public abstract BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos position, Rotation rotation);

    public abstract boolean place(StructureTemplateManager templates, ServerLevelAccessor level, StructureManager structures,
            ChunkGenerator generator, BlockPos position, BlockPos referencePos, Rotation rotation, BoundingBox box,
            RandomSource random, LiquidSettings liquidSettings, boolean keepJigsaws);
}
