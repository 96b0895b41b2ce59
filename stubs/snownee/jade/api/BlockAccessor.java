// Stand-in for Jade's BlockAccessor: only what this mod calls.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    @Nullable BlockEntity getBlockEntity();

    BlockPos getPosition();
}
