// Stand-in for Minecraft's PoolAliasLookup: pool aliases of a jigsaw structure (none here).
package net.minecraft.world.level.levelgen.structure.pools.alias;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

@FunctionalInterface
public interface PoolAliasLookup {
    PoolAliasLookup EMPTY = key -> key;

    ResourceKey<StructureTemplatePool> lookup(ResourceKey<StructureTemplatePool> key);
}
