/*
 * A block holding up to MAX_SERVINGS servings in its SERVINGS state. A bowl used on it gives the
 * player one serving item and lowers the count by one. At zero, any click, with or without an
 * item, destroys the block with drops through clear(). The shape shrinks from pot to plate at
 * zero, and comparators read the count. The block pops off when the block below can no longer hold
 * it.
 */
package telleria.vineandbarrel.compat.farmersdelight;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A feast in its pot: each bowl used on it takes one serving, until only the plate of leftovers is
 * left, which the next click clears away. Drops come from its loot table (a whole feast itself, a
 * served one a bone).
 */
public class FeastBlock extends Block {
    public static final int MAX_SERVINGS = 4;
    /**
     * Range 0 to 4: 4 is a fresh feast, 0 the leftovers.
     */
    public static final IntegerProperty SERVINGS = IntegerProperty.create("servings", 0, MAX_SERVINGS);

    private static final VoxelShape PLATE = Block.box(1.0, 0.0, 1.0, 15.0, 2.0, 15.0);
    private static final VoxelShape POT = Block.box(2.0, 0.0, 2.0, 14.0, 8.0, 14.0);

    /**
     * Resolved each time a serving is made, so the item only has to exist by the first bowl.
     */
    private final Supplier<? extends Item> serving;

    public FeastBlock(BlockBehaviour.Properties properties, Supplier<? extends Item> serving) {
        super(properties);
        this.serving = serving;
        // Placed feasts start full.
        registerDefaultState(this.stateDefinition.any().setValue(SERVINGS, MAX_SERVINGS));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        int servings = state.getValue(SERVINGS);
        if (servings == 0) {
            // Checked before the bowl test, so at zero any held item clears the leftovers instead
            // of being placed.
            return clear(level, pos);
        }
        // Only a bowl serves; an empty hand falls through to useWithoutItem, anything else passes
        // on so a held block is placed as usual.
        if (!stack.is(Items.BOWL)) {
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            ItemStack meal = new ItemStack(this.serving.get());
            player.awardStat(Stats.ITEM_USED.get(stack.getItem()));
            // consume leaves the stack unchanged for players with infinite materials, so creative
            // players keep their bowls.
            stack.consume(1, player);
            // With a full inventory the serving drops at the player.
            if (!player.getInventory().add(meal)) {
                player.drop(meal, false, Prediction.SERVER_ONLY);
            }
            // Example: a full feast and one bowl leave 3 servings; the fourth bowl leaves 0 and
            // switches the shape to the plate.
            level.setBlock(pos, state.setValue(SERVINGS, servings - 1), Block.UPDATE_ALL);
            level.playSound(null, pos, FDCompat.FEAST_SERVE.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        // SUCCESS on both sides, so the client swings the arm while only the server changes the
        // world.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                BlockHitResult hit) {
        // An empty hand serves nothing, so the click goes on to the off hand.
        return state.getValue(SERVINGS) == 0 ? clear(level, pos) : InteractionResult.PASS;
    }

    /** Clears away the leftovers; the loot table drops what is left of them. */
    private static InteractionResult clear(Level level, BlockPos pos) {
        if (!level.isClientSide()) {
            // The true flag asks for drops, which the loot table picks from the current state.
            level.destroyBlock(pos, true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The block below must be able to support the centre of its top face.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Without its support the feast snaps off.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            // Only a change below is checked, since canSurvive looks only at that block.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Zero servings gives the flat 2-pixel plate; any other count gives the 8-pixel pot.
        return state.getValue(SERVINGS) == 0 ? PLATE : POT;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Lets comparators read this block.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // One signal level per serving left.
        return state.getValue(SERVINGS);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SERVINGS);
    }
}
