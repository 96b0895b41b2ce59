// Stand-in for Minecraft's StructureProcessorType: the processor codecs, dispatched on "processor_type" through Registries.STRUCTURE_PROCESSOR.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;

public final class StructureProcessorType {
    public static final Codec<StructureProcessor> SINGLE_CODEC = BuiltInRegistries.STRUCTURE_PROCESSOR.byNameCodec()
            .dispatch("processor_type", StructureProcessor::codec, StructureProcessorType::self);
    /**
     * Only the object form with a processors field is read here. Minecraft also accepts a bare
     * list of processors.
     */
    public static final Codec<StructureProcessorList> DIRECT_CODEC = SINGLE_CODEC.listOf().fieldOf("processors")
            .codec().xmap(StructureProcessorList::new, StructureProcessorList::list);

    private StructureProcessorType() {
    }

    private static MapCodec<? extends StructureProcessor> self(MapCodec<? extends StructureProcessor> codec) {
        return codec;
    }
}
