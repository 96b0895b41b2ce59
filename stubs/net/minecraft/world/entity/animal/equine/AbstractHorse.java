// Stand-in for Minecraft's AbstractHorse: eating food heals it.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** Wheat heals 2, a hay block 20; true when the food was eaten. */
    protected boolean handleEating(Player player, ItemStack stack) {
        // Only wheat and hay count here; the game also feeds apples, sugar and golden carrots, and
        // grows babies too.
        float heal = stack.is(Items.WHEAT) ? 2.0F : stack.is(Items.HAY_BLOCK) ? 20.0F : 0.0F;
        if (heal <= 0.0F || getHealth() >= getMaxHealth()) return false;
        heal(heal);
        return true;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty() && handleEating(player, stack)) {
            if (!player.hasInfiniteMaterials()) stack.shrink(1);
            return InteractionResult.SUCCESS_SERVER;
        }
        return super.mobInteract(player, hand);
    }
}
