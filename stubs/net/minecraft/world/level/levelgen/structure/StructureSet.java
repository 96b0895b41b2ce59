// Stand-in for Minecraft's StructureSet: a set of structures placed together (plain).
package net.minecraft.world.level.levelgen.structure;

public final class StructureSet {
}
