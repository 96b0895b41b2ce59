// Stand-in for Minecraft's SinglePoolElement: a pool element of one template with its processors.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class SinglePoolElement extends StructurePoolElement {
    /** A registered list is written by its id, a direct one with its processors. */
    private static final Codec<Holder<StructureProcessorList>> PROCESSORS = Codec.either(Identifier.CODEC, StructureProcessorType.DIRECT_CODEC)
            .comapFlatMap(either -> either.map(
                    id -> DataResult.<Holder<StructureProcessorList>>error(() -> "processor list ids are not read by the stand-in: " + id),
                    list -> DataResult.success(Holder.direct(list))),
                    holder -> holder.unwrapKey().<Either<Identifier, StructureProcessorList>>map(k -> Either.left(k.identifier()))
                            .orElseGet(() -> Either.right(holder.value())));

    /**
     * A processor list given by id fails to decode in this stub, because PROCESSORS reads only
     * direct lists. Minecraft resolves the id through its processor list registry.
     */
    public static final MapCodec<SinglePoolElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("location").forGetter(SinglePoolElement::getTemplateLocation),
            PROCESSORS.fieldOf("processors").forGetter(e -> e.processors),
            StructureTemplatePool.Projection.CODEC.fieldOf("projection").forGetter(StructurePoolElement::getProjection),
            LiquidSettings.CODEC.optionalFieldOf("override_liquid_settings").forGetter(e -> e.overrideLiquidSettings)
    ).apply(i, SinglePoolElement::new));

    protected final Identifier template;
    protected final Holder<StructureProcessorList> processors;
    protected final Optional<LiquidSettings> overrideLiquidSettings;

    protected SinglePoolElement(Identifier template, Holder<StructureProcessorList> processors,
            StructureTemplatePool.Projection projection, Optional<LiquidSettings> overrideLiquidSettings) {
        super(projection);
        this.template = template;
        this.processors = processors;
        this.overrideLiquidSettings = overrideLiquidSettings;
    }

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(String id,
            Holder<StructureProcessorList> processors, LiquidSettings liquidSettings) {
        return projection -> new SinglePoolElement(Identifier.parse(id), processors, projection, Optional.of(liquidSettings));
    }

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(String id, Holder<StructureProcessorList> processors) {
        return projection -> new SinglePoolElement(Identifier.parse(id), processors, projection, Optional.empty());
    }

    public Identifier getTemplateLocation() {
        return template;
    }

    public Holder<StructureProcessorList> getProcessors() {
        return processors;
    }

    @Override
    public BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos position, Rotation rotation) {
        Vec3i size = templates.get(template).map(StructureTemplate::getSize).orElse(Vec3i.ZERO);
        BlockPos far = StructureTemplate.transform(new BlockPos(Math.max(size.getX() - 1, 0), Math.max(size.getY() - 1, 0),
                Math.max(size.getZ() - 1, 0)), Mirror.NONE, rotation, BlockPos.ZERO);
        return BoundingBox.fromCorners(position, position.offset(far));
    }

    /** Places the template with this element's processors; the stand-in's templates are empty, so this is plain. */
    @Override
    public boolean place(StructureTemplateManager templates, ServerLevelAccessor level, StructureManager structures,
            ChunkGenerator generator, BlockPos position, BlockPos referencePos, Rotation rotation, BoundingBox box,
            RandomSource random, LiquidSettings liquidSettings, boolean keepJigsaws) {
        Optional<StructureTemplate> t = templates.get(template);
        if (t.isEmpty()) return false;
        // In this stub keepJigsaws is ignored and only this element's processors are added.
        // Minecraft's element also marks the shape as known and adds a structure-block ignore
        // processor, a jigsaw replacement processor unless keepJigsaws is set, and the
        // projection's processors.
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation).setBoundingBox(box)
                .setLiquidSettings(overrideLiquidSettings.orElse(liquidSettings));
        processors.value().list().forEach(settings::addProcessor);
        return t.get().placeInWorld(level, position, referencePos, settings, random, 18);
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
