// Stand-in for Minecraft's ChestBlockEntity: a chest's block entity: 27 slots, often filled from a loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * The game's chest also counts openers and animates its lid; this stub does neither.
     */
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state, 27);
    }
}
