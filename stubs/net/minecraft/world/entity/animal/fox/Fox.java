// Stand-in for Minecraft's Fox: sitting and sleeping flags.
package net.minecraft.world.entity.animal.fox;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    private boolean sitting;
    private boolean sleeping;

    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ItemTags.FOX_FOOD);
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }

    /**
     * Always false here because nothing sets it, whereas Minecraft's Fox reads a synced entity
     * flag.
     */
    @Override
    public boolean isSleeping() {
        return sleeping;
    }

}
