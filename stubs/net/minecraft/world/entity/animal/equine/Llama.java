// Stand-in for Minecraft's Llama: its own eating (wheat heals 2, a hay block 10).
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Llama extends AbstractHorse {
    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean handleEating(Player player, ItemStack stack) {
        // Only heals; the game's llama also grows babies and lets a hay block start love.
        float heal = stack.is(Items.WHEAT) ? 2.0F : stack.is(Items.HAY_BLOCK) ? 10.0F : 0.0F;
        if (heal <= 0.0F || getHealth() >= getMaxHealth()) return false;
        heal(heal);
        return true;
    }
}
