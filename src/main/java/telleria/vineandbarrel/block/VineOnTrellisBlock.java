/*
 * A trellis variant of the supported vine that carries the trellis's own AXIS, so it can turn back
 * into a trellis in the same orientation. support() builds that trellis from the stored supplier.
 * The collision keeps the thin lattice panel while the outline widens to cover the leaves.
 */
package telleria.vineandbarrel.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A vine growing on a trellis; whenever the vine goes, the trellis stays. */
public class VineOnTrellisBlock extends SupportedVineBlock {
    /** The trellis's own axis property, so a vine lies in the plane of the lattice it replaced. */
    public static final EnumProperty<Direction.Axis> AXIS = TrellisBlock.AXIS;

    /** Leaves on both faces of the lattice, 6 pixels across it. */
    private static final VoxelShape LEAVES_X = Block.box(0, 0, 5, 16, 16, 11);
    /**
     * LEAVES_X covers Z from 5 to 11 around the panel's 7 to 9, so the leaves stick out 2 pixels
     * on each side.
     */
    private static final VoxelShape LEAVES_Z = Block.box(5, 0, 0, 11, 16, 16);

    // Resolved lazily so the trellis need not be registered before this block.
    private final Supplier<? extends Block> trellis;

    public VineOnTrellisBlock(BlockBehaviour.Properties properties, Supplier<? extends ClimbingBushBlock> bush,
            Supplier<? extends Block> trellis, Supplier<? extends Item> produce, ResourceKey<LootTable> harvestLoot) {
        super(properties, bush, produce, harvestLoot);
        this.trellis = trellis;
        // Builds on the default the parent constructor registered, so the parent's properties keep
        // their values and AXIS starts on X.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    /** The bare trellis this vine grows on, along the given axis. */
    public BlockState trellisState(Direction.Axis axis) {
        // Precondition: the supplied block has TrellisBlock.AXIS, or setValue throws; every other
        // property takes that block's default.
        return this.trellis.get().defaultBlockState().setValue(TrellisBlock.AXIS, axis);
    }

    @Override
    protected BlockState support(BlockState vine, Level level, BlockPos pos) {
        // Example: a vine with AXIS Z gives back a trellis along Z.
        return trellisState(vine.getValue(AXIS));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.Z ? LEAVES_Z : LEAVES_X;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entities bump into only the thin lattice, not the wider leaves shown as the outline.
        return TrellisBlock.panel(state.getValue(AXIS));
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Like the bare trellis, it is never a path for mobs.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return TrellisBlock.turned(state, rotation);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first and AXIS on top, so every state has both.
        super.createBlockStateDefinition(builder);
        builder.add(AXIS);
    }
}
