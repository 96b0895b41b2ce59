// Stand-in for Minecraft's ExperienceOrb: an entity holding an experience value.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Spawns orbs worth the points at the position. */
    public static void award(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, int points) {
        // One orb gets all the points, while Minecraft splits them over several orbs.
        if (points > 0) level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, points));
    }

    public int getValue() {
        return value;
    }
}
