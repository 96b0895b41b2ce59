/*
 * Declares a single callback that receives the block state, level, position, player, tool, harvest
 * flag and fluid state when a player destroys a block, and returns a boolean.
 */
package telleria.vineandbarrel.platform.hooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Platform hook called when a player destroys a block.
 */
public interface PlayerDestroyHook {
    boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack tool, boolean canHarvest, FluidState fluidState);
}
