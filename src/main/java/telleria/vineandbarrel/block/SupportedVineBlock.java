/*
 * Base for vine blocks that sit in the cell of a support, where the subclass's support() decides
 * which block to give back. Survival is delegated to VineClimbing. A failed check after a
 * neighbour change or a placement only schedules a tick, and tick() then drops the fruit and sets
 * the support. A player break, and removal that leaves air or fire, each restore the support on
 * their own path.
 */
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A vine that replaced the support it climbs (a rope or a trellis). Whenever the vine goes (broken,
 * cut off from its plant, burnt or blown up) the support comes back in its place and only the
 * fruit drops.
 */
abstract class SupportedVineBlock extends ClimbingCropBlock implements PlayerDestroyHook {

    // Resolved lazily so the bush need not be registered before this block.
    private final Supplier<? extends ClimbingBushBlock> bush;

    protected SupportedVineBlock(BlockBehaviour.Properties properties, Supplier<? extends ClimbingBushBlock> bush,
            Supplier<? extends Item> produce, ResourceKey<LootTable> harvestLoot) {
        super(properties, produce, harvestLoot);
        this.bush = bush;
    }

    /** The support the vine gives back at {@code pos}. */
    protected abstract BlockState support(BlockState vine, Level level, BlockPos pos);

    @Override
    public ClimbingBushBlock bushBlock() {
        // Resolved on every call, so the bush only has to exist by the time the vine first asks
        // for it.
        return this.bush.get();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The state is ignored; whether the vine may stay depends only on the position and this
        // block, as VineClimbing judges.
        return VineClimbing.vineCanSurvive(level, pos, this);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Removal is left to the scheduled tick rather than done inside the shape update.
        if (!state.canSurvive(level, pos)) {
            // A one-tick delay; returning the unchanged state keeps the vine in place until tick()
            // runs.
            ticks.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moveByPiston) {
        super.onPlace(state, level, pos, oldState, moveByPiston);
        // A vine pushed away from its plant checks itself on the next tick.
        if (!oldState.is(this) && !level.isClientSide()) {
            // Only when the block really changes to this one: a state change within the same vine
            // does not schedule a check, and the client never schedules one.
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Re-checked at tick time because the neighbours may have changed again since the tick was
        // scheduled; a vine that can stay is left untouched.
        if (state.canSurvive(level, pos)) {
            return;
        }
        // The vine can no longer stay: drop its fruit and give the support back.
        Block.dropResources(state, level, pos, level.getBlockEntity(pos));
        level.levelEvent(2014, pos, Block.getId(state));
        // The support replaces the vine directly, so the cell holds neither air nor fire and
        // affectNeighborsAfterRemoval does not restore it a second time.
        level.setBlock(pos, support(state, level, pos), Block.UPDATE_ALL);
    }

    /**
     * Breaking the vine breaks only it; the support is put back. The break itself is the player's
     * one destroy event, so nothing here destroys the block again.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack tool, boolean canHarvest, FluidState fluidState) {
        // The vine is swapped for the support instead of being removed, and the method returns
        // whether the swap took; on the client the immediate flag shows the change at once.
        return level.setBlock(pos, support(state, level, pos), level.isClientSide() ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // The parent's neighbour effects run first, after the vine has already left the cell.
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        // Blown up or burnt: the support comes back into the empty or burning cell.
        BlockState now = level.getBlockState(pos);
        // Skips piston moves and any cell that already holds something else, such as a support set
        // by tick() or onDestroyedByPlayer, so the support is added only where the vine left
        // nothing or fire.
        if (!moved && (now.isAir() || now.is(BlockTags.FIRE))) {
            level.setBlock(pos, support(state, level, pos), Block.UPDATE_ALL);
        }
    }
}
