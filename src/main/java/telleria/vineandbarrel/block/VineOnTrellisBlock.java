package telleria.vineandbarrel.block;

import java.util.function.Supplier;

import telleria.vineandbarrel.platform.hooks.PlayerDestroyHook;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A vine growing on a trellis. The trellis stays whenever the vine goes: broken, cut off from its
 * plant, burnt or blown up, only the fruit drops.
 */
public class VineOnTrellisBlock extends ClimbingCropBlock implements PlayerDestroyHook {
    /** The trellis's own axis property, so a vine lies in the plane of the lattice it replaced. */
    public static final EnumProperty<Direction.Axis> AXIS = TrellisBlock.AXIS;

    /** Leaves on both faces of the lattice, 6 pixels across it. */
    private static final VoxelShape LEAVES_X = Block.box(0, 0, 5, 16, 16, 11);
    private static final VoxelShape LEAVES_Z = Block.box(5, 0, 0, 11, 16, 16);

    // Resolved lazily so the bush and trellis need not be registered before this block.
    private final Supplier<? extends ClimbingBushBlock> bush;
    private final Supplier<? extends Block> trellis;

    public VineOnTrellisBlock(BlockBehaviour.Properties properties, Supplier<? extends ClimbingBushBlock> bush,
            Supplier<? extends Block> trellis, Supplier<? extends Item> produce, ResourceKey<LootTable> harvestLoot) {
        super(properties, produce, harvestLoot);
        this.bush = bush;
        this.trellis = trellis;
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    public ClimbingBushBlock bushBlock() {
        return this.bush.get();
    }

    /** The bare trellis this vine grows on, along the given axis. */
    public BlockState trellisState(Direction.Axis axis) {
        return this.trellis.get().defaultBlockState().setValue(TrellisBlock.AXIS, axis);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return VineClimbing.vineCanSurvive(level, pos, this);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Removal is left to the scheduled tick rather than done inside the shape update.
        if (!state.canSurvive(level, pos)) {
            ticks.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moveByPiston) {
        super.onPlace(state, level, pos, oldState, moveByPiston);
        // A vine pushed away from its plant checks itself on the next tick.
        if (!oldState.is(this) && !level.isClientSide()) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.canSurvive(level, pos)) {
            return;
        }
        // The vine can no longer stay: drop its fruit and leave the trellis behind.
        Block.dropResources(state, level, pos, level.getBlockEntity(pos));
        level.levelEvent(2014, pos, Block.getId(state));
        level.setBlock(pos, trellisState(state.getValue(AXIS)), Block.UPDATE_ALL);
    }

    /** Breaking the vine breaks only it; the trellis is left standing. */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack tool, boolean canHarvest, FluidState fluidState) {
        return level.setBlock(pos, trellisState(state.getValue(AXIS)), level.isClientSide() ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        // Blown up or burnt: the trellis comes back into the empty or burning cell.
        BlockState now = level.getBlockState(pos);
        if (!moved && (now.isAir() || now.is(BlockTags.FIRE))) {
            level.setBlock(pos, trellisState(state.getValue(AXIS)), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.Z ? LEAVES_Z : LEAVES_X;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return TrellisBlock.panel(state.getValue(AXIS));
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only quarter turns swap the axis.
        if (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90) {
            return state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS);
    }
}
