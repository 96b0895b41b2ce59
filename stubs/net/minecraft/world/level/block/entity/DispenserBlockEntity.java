// Stand-in for Minecraft's DispenserBlockEntity: a dispenser's block entity: 9 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * This stub lacks the game's random pick of a filled slot for dispensing.
     */
    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.DISPENSER, pos, state, 9);
    }
}
