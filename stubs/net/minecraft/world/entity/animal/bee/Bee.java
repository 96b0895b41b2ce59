// Stand-in for Minecraft's Bee.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** Implements the mod's BeeAccessor, as the accessor mixin makes the game's Bee do (the stand-in applies no mixins). */
public class Bee extends Animal implements telleria.vineandbarrel.mixin.BeeAccessor {
    private int numCropsGrownSincePollination;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    private void incrementNumCropsGrownSincePollination() {
        numCropsGrownSincePollination++;
    }

    private int getCropsGrownSincePollination() {
        return numCropsGrownSincePollination;
    }

    @Override
    public void vineandbarrel$incrementCropsGrown() {
        incrementNumCropsGrownSincePollination();
    }

    @Override
    public int vineandbarrel$cropsGrown() {
        return getCropsGrownSincePollination();
    }
}
