// Stand-in for Minecraft's StructureTemplateManager: template lookup (the stand-in loads no NBT templates).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    /**
     * Always empty here, while Minecraft's manager loads the template from resources or saved
     * files.
     */
    public Optional<StructureTemplate> get(Identifier id) {
        return Optional.empty();
    }
}
