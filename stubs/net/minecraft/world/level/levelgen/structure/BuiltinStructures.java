// Stand-in for Minecraft's BuiltinStructures: the vanilla structure keys the mod names.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltinStructures {
    public static final ResourceKey<Structure> VILLAGE_PLAINS =
            ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("village_plains"));

    private BuiltinStructures() {
    }
}
