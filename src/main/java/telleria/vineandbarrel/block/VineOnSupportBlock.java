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
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A vine growing on a support block.
 *
 * <p>The support itself is kept in a {@link VineSupportBlockEntity}; its shape
 * and collision are the support's, and the support is put back when the vine
 * goes away.
 */
public class VineOnSupportBlock extends ClimbingCropBlock implements EntityBlock, PlayerDestroyHook {

    /** Whether this segment stands directly on the ground rather than on the plant. */
    public static final BooleanProperty BASE = BooleanProperty.create("base");

    /** How the vine is drawn, derived from the support's connections. */
    public static final EnumProperty<SupportLook> LOOK = EnumProperty.create("look",
            SupportLook.class);

    /**
     * Two 2-pixel-thick full-height planes crossing at the block's centre, one along X and one
     * along Z.
     */
    private static final VoxelShape LEAVES_CROSS = Shapes.or(
            Block.box(0, 0, 7, 16, 16, 9),
            Block.box(7, 0, 0, 9, 16, 16));
    /** The shape of a freshly planted base segment. */
    private static final VoxelShape SHOOT = Block.column(10.0, 0.0, 8.0);

    // Resolved lazily so the bush need not be registered before this block.
    private final Supplier<? extends ClimbingBushBlock> bush;

    /**
     * @param bush        the bush this vine belongs to
     * @param produce     what the vine yields
     * @param harvestLoot the loot table used on harvest
     */
    public VineOnSupportBlock(BlockBehaviour.Properties properties, Supplier<? extends ClimbingBushBlock> bush,
            Supplier<? extends Item> produce, ResourceKey<LootTable> harvestLoot) {
        super(properties, produce, harvestLoot);
        this.bush = bush;
        this.registerDefaultState(this.defaultBlockState()
                .setValue(BASE, false)
                .setValue(LOOK, SupportLook.CROSS));
    }

    @Override
    public ClimbingBushBlock bushBlock() {
        // Read on every call, never cached, so the bush may be registered after this block.
        return this.bush.get();
    }

    /** Places the vine over a support that is already standing at {@code pos}. */
    public static void place(Level level, BlockPos pos, BlockState vine, BlockState support, boolean base) {
        place(level, pos, vine, support, base, true);
    }

    /**
     * @param supportWasThere whether the support already stood at {@code pos};
     *                        if not, the neighbours are told about the new shape
     */
    public static void place(Level level, BlockPos pos, BlockState vine, BlockState support, boolean base,
            boolean supportWasThere) {
        BlockState placed = vine.setValue(LOOK, VineSupports.lookOf(support)).setValue(BASE, base);
        // UPDATE_KNOWN_SHAPE keeps neighbours from reshaping here. When the support is new, that
        // update is sent explicitly below.
        level.setBlock(pos, placed, Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        // The support is set only after setBlock. Until then supportAt may return null, and the
        // shape and collision methods fall back for that case.
        if (level.getBlockEntity(pos) instanceof VineSupportBlockEntity entity) {
            entity.setSupport(support);
        }
        if (!supportWasThere) {
            placed.updateNeighbourShapes(level, pos, Block.UPDATE_ALL);
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VineSupportBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        BlockState support = VineSupports.supportAt(level, pos);
        // A base segment at age 0 draws as a shoot, merged with the support's shape if there is
        // one.
        if (state.getValue(BASE) && state.getValue(AGE) == 0) {
            return support == null ? SHOOT : Shapes.or(support.getShape(level, pos, context), SHOOT);
        }
        if (support == null) {
            return LEAVES_CROSS;
        }
        VoxelShape shape = support.getShape(level, pos, context);
        // The support's shape always wins. The leaf cross is added only for supports SupportLeaves
        // marks as crossed.
        return SupportLeaves.crossed(support) ? Shapes.or(shape, LEAVES_CROSS) : shape;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        BlockState support = VineSupports.supportAt(level, pos);
        // Collision comes only from the support. Without one the vine can be walked through.
        return support == null ? Shapes.empty() : support.getCollisionShape(level, pos, context);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A base segment depends only on the ground below. Others need the plant below and the
        // climbing rules.
        if (state.getValue(BASE)) {
            BlockPos below = pos.below();
            return mayPlaceOn(level.getBlockState(below), level, below);
        }
        return VineClimbing.vineCanSurvive(level, pos, this);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        BlockState result = state;
        if (direction == Direction.DOWN) {
            // A segment not resting on the plant is a base segment.
            result = state.setValue(BASE, !this.isPlant(neighbour));
        } else if (!level.isClientSide()
                && level.getBlockEntity(pos) instanceof VineSupportBlockEntity entity
                && entity.support() != null) {
            BlockState support = entity.support();
            // Let the stored support react to the neighbour as it would on its own,
            // seeing neighbouring vines as their supports.
            BlockState followed = support.updateShape(level, ticks, pos, direction, neighbourPos,
                    VineSupports.appearance(level, neighbourPos, neighbour), random);
            // A reshape that would turn the support into another block is ignored. The tick
            // scheduled after an accepted change passes the new shape on to the neighbours.
            if (followed != support && followed.is(support.getBlock())) {
                entity.setSupport(followed);
                result = state.setValue(LOOK, VineSupports.lookOf(followed));
                ticks.scheduleTick(pos, this, 1);
            }
        }
        // Removal is left to the scheduled tick rather than done inside the shape update.
        if (!result.canSurvive(level, pos)) {
            ticks.scheduleTick(pos, this, 1);
        }
        return result;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moveByPiston) {
        super.onPlace(state, level, pos, oldState, moveByPiston);
        // Only a real placement schedules the tick that settles the support's shape. A state
        // change of this same block does not.
        if (!oldState.is(this) && !level.isClientSide()) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.canSurvive(level, pos)) {
            if (level.getBlockEntity(pos) instanceof VineSupportBlockEntity entity
                    && entity.support() != null) {
                BlockState support = entity.support();
                // This reshapes against the actual neighbours, catching changes that arrived while
                // no shape update reached this block.
                BlockState followed = Block.updateFromNeighbourShapes(support, level, pos);
                if (followed != support && followed.is(support.getBlock())) {
                    entity.setSupport(followed);
                    level.setBlock(pos, state.setValue(LOOK, VineSupports.lookOf(followed)), UPDATE_KNOWN_SHAPE | UPDATE_CLIENTS);
                }
                // The state is read again because the setBlock above may have replaced it.
                level.getBlockState(pos).updateNeighbourShapes(level, pos, Block.UPDATE_ALL);
            }
            return;
        }
        // The vine can no longer stay: drop it and leave the support behind.
        BlockState support = VineSupports.supportAt(level, pos);
        Block.dropResources(state, level, pos, level.getBlockEntity(pos));
        level.levelEvent(2014, pos, Block.getId(state));
        // standing turns a missing support into air.
        level.setBlock(pos, standing(support, level, pos), Block.UPDATE_ALL);
    }

    /**
     * Breaking the vine breaks only it; the support is put back in its place.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack stack, boolean canHarvest, FluidState fluid) {
        BlockState support = VineSupports.supportAt(level, pos);
        // With no stored support, the block of the given fluid state takes the spot.
        return level.setBlock(pos, support != null ? standing(support, level, pos) : fluid.createLegacyBlock(), level.isClientSide() ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        // Restore a support stashed this tick if the spot was left empty or burning.
        BlockState remembered = VineSupports.takeStash(level, pos);
        BlockState now = level.getBlockState(pos);
        // A support is restored only after a removal not caused by movement, and only into an
        // empty or burning spot.
        if (remembered != null && !moved && (now.isAir() || now.is(BlockTags.FIRE))) {
            level.setBlock(pos, standing(remembered, level, pos), Block.UPDATE_ALL);
        }
    }

    /**
     * The support shaped to its neighbours, or air if there is none.
     */
    private static BlockState standing(@Nullable BlockState support, LevelAccessor level, BlockPos pos) {
        return support == null ? Blocks.AIR.defaultBlockState() : Block.updateFromNeighbourShapes(support, level, pos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only quarter turns swap the look. A half turn or no turn leaves it as it was.
        if (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90) {
            return state.setValue(LOOK, state.getValue(LOOK).turned());
        }
        return state;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BASE, LOOK);
    }

}
