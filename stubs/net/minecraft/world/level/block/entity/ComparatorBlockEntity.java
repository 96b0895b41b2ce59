// Stand-in for Minecraft's ComparatorBlockEntity: reads the comparator signal of the block it faces, when asked.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ComparatorBlockEntity extends BlockEntity {
    public ComparatorBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.COMPARATOR, pos, state);
    }

    /** The analog signal of the block in front (the side the comparator faces); 0 without a level. */
    public int getOutputSignal() {
        if (level == null) return 0;
        BlockState self = level.getBlockState(worldPosition);
        if (!self.hasProperty(ComparatorBlock.FACING)) return 0;
        Direction facing = self.getValue(ComparatorBlock.FACING);
        BlockPos input = worldPosition.relative(facing);
        BlockState source = level.getBlockState(input);
        return source.hasAnalogOutputSignal() ? source.getAnalogOutputSignal(level, input, facing.getOpposite()) : 0;
    }
}
