// Stand-in for Minecraft's StructureProcessorList: a shared list of processors (the mod replaces its list).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

public class StructureProcessorList {
    /** Mutable as the mod's access widener makes it: the mod reassigns it. */
    public List<StructureProcessor> list;

    public StructureProcessorList(List<StructureProcessor> list) {
        this.list = list;
    }

    public List<StructureProcessor> list() {
        return list;
    }

    @Override
    public String toString() {
        return "ProcessorList[" + list + "]";
    }
}
