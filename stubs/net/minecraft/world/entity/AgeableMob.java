// Stand-in for Minecraft's AgeableMob: a mob that can be a baby.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    /**
     * Ages on every tick and on both sides here, while Minecraft moves the age toward zero in
     * aiStep on the server only.
     */
    @Override
    public void tick() {
        super.tick();
        if (age < 0) age++;
        else if (age > 0) age--;
    }
}
