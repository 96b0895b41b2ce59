/*
 * A rope variant of the supported vine. It gives back whatever rope state VineClimbing builds for
 * its position, and shows a thick column as its outline. Survival, ticking and restoring the rope
 * all come from SupportedVineBlock.
 */
package telleria.vineandbarrel.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A vine wound around a rope; whenever the vine goes, the rope it replaced comes back. */
public class VineOnRopeBlock extends SupportedVineBlock {
    /** The leaves wound round the rope. */
    private static final VoxelShape WOUND = Block.column(12.0, 0.0, 16.0);

    public VineOnRopeBlock(BlockBehaviour.Properties properties, Supplier<? extends ClimbingBushBlock> bush,
            Supplier<? extends Item> produce, ResourceKey<LootTable> harvestLoot) {
        super(properties, bush, produce, harvestLoot);
    }

    @Override
    protected BlockState support(BlockState vine, Level level, BlockPos pos) {
        // The rope state is built from the position each time; this vine has no state of its own
        // describing the rope it replaced.
        return VineClimbing.ropeState(level, pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A 12-pixel-wide column over the full height, the same in every state.
        return WOUND;
    }
}
