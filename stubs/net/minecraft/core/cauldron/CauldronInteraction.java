// Stand-in for Minecraft's CauldronInteraction: only what this mod calls.
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** What using an item on a cauldron does. */
@FunctionalInterface
public interface CauldronInteraction {
    InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    /** A cauldron kind's interactions by item; items without one pass to the empty hand. */
    final class Dispatcher {
        private final Map<Item, CauldronInteraction> byItem = new HashMap<>();

        public Dispatcher() {
        }

        public void put(Item item, CauldronInteraction interaction) {
            byItem.put(item, interaction);
        }

        public CauldronInteraction get(Item item) {
            return byItem.getOrDefault(item, (state, level, pos, player, hand, stack) -> InteractionResult.TRY_WITH_EMPTY_HAND);
        }
    }
}
