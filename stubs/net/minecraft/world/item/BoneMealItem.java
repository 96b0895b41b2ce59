// Stand-in for Minecraft's BoneMealItem: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only the static helper is here; the game's BoneMealItem is an Item subclass.
 */
public final class BoneMealItem {
    private BoneMealItem() {
    }

    /** Applies bone meal to a bonemealable block: true (and one item used) when the block took it. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock block)
                || !block.isValidBonemealTarget(level, pos, state, BonemealSource.INTERACTION)) {
            return false;
        }
        if (level instanceof ServerLevel server) {
            if (block.isBonemealSuccess(level, level.getRandom(), pos, state, BonemealSource.INTERACTION)) {
                block.performBonemeal(server, level.getRandom(), pos, state, BonemealSource.INTERACTION);
            }
            stack.shrink(1);
        }
        return true;
    }
}
