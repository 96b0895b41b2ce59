// Stand-in for Minecraft's Animal: food and love mode from being fed.
package net.minecraft.world.entity.animal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void setInLove(Player player) {
        // Ignores the player; the game records them as the cause of the love.
        inLove = 600;
    }

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    /** Feeding food to a grown animal that can breed puts it in love and uses one item. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isFood(stack)) {
            if (!level().isClientSide() && getAge() == 0 && canFallInLove()) {
                if (!player.hasInfiniteMaterials()) stack.shrink(1);
                setInLove(player);
                return InteractionResult.SUCCESS_SERVER;
            }
            // A fed baby here uses the item but does not grow, where the game ages it up.
            if (isBaby()) {
                if (!player.hasInfiniteMaterials()) stack.shrink(1);
                return InteractionResult.SUCCESS;
            }
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void tick() {
        super.tick();
        if (inLove > 0) inLove--;
    }
}
