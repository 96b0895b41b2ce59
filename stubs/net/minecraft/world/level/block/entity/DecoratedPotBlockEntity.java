// Stand-in for Minecraft's DecoratedPotBlockEntity: the (empty) block entity of a decorated pot.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DecoratedPotBlockEntity extends BlockEntity {
    /**
     * The game's decorated pot holds sherd decorations and one item stack; this stub holds
     * nothing.
     */
    public DecoratedPotBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.DECORATED_POT, pos, state);
    }
}
