// Stand-in for Minecraft's EntitySpawnReason.
package net.minecraft.world.entity;

/**
 * Has fewer values than Minecraft's enum, which also includes BUCKET and PATROL.
 */
public enum EntitySpawnReason {
    NATURAL,
    CHUNK_GENERATION,
    SPAWNER,
    STRUCTURE,
    BREEDING,
    MOB_SUMMONED,
    COMMAND,
    SPAWN_ITEM_USE,
    EVENT,
    CONVERSION,
    TRIGGERED,
    LOAD,
    DIMENSION_TRAVEL
}
