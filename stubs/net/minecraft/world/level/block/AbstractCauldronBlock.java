// Stand-in for Minecraft's AbstractCauldronBlock: a cauldron whose item uses go through its CauldronInteraction dispatcher.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public abstract class AbstractCauldronBlock extends Block {
    /** The cauldron's walls, floor and legs. */
    public static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 3, 0, 16, 4, 16),
            Block.box(0, 3, 0, 2, 16, 16), Block.box(14, 3, 0, 16, 16, 16),
            Block.box(2, 3, 0, 14, 16, 2), Block.box(2, 3, 14, 14, 16, 16),
            Block.box(0, 0, 0, 4, 3, 4), Block.box(12, 0, 0, 16, 3, 4),
            Block.box(0, 0, 12, 4, 3, 16), Block.box(12, 0, 12, 16, 3, 16));

    protected final CauldronInteraction.Dispatcher interactions;
    /** Vanilla cauldrons find their dispatcher late, so building Blocks doesn't load the interactions (and Items). */
    private final @Nullable Supplier<CauldronInteraction.Dispatcher> lateInteractions;

    protected AbstractCauldronBlock(BlockBehaviour.Properties properties, CauldronInteraction.Dispatcher interactions) {
        super(properties);
        this.interactions = interactions;
        this.lateInteractions = null;
    }

    AbstractCauldronBlock(BlockBehaviour.Properties properties, Supplier<CauldronInteraction.Dispatcher> interactions) {
        super(properties);
        this.interactions = null;
        this.lateInteractions = interactions;
    }

    private CauldronInteraction.Dispatcher dispatcher() {
        return interactions != null ? interactions : lateInteractions.get();
    }

    public abstract boolean isFull(BlockState state);

    protected double getContentHeight(BlockState state) {
        return 0.0;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hitResult) {
        return dispatcher().get(stack.getItem()).interact(state, level, pos, player, hand, stack);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(Items.CAULDRON);
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }
}
