/*
 * Models a liquid cauldron whose LEVEL property runs from 1 to 4, with the liquid set by the
 * bottle and bucket suppliers it is built with. The level drives the content height, the collision
 * shape for entities inside and the comparator signal. The public lowerFillLevel drops one level,
 * and below level 1 it turns the block back into a vanilla empty cauldron; both the extinguish
 * callback and bottle taking call it. Each instance owns its own interaction dispatcher, which
 * starts empty and is filled from outside through interactions().
 */
package telleria.vineandbarrel.cauldron;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.InsideBlockEffectType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A cauldron holding a liquid with 1-4 fill levels, parameterised by the bottle
 * and bucket it dispenses, so one class covers every fluid. Burning entities
 * standing in it are extinguished, using up one level of the liquid.
 */
public class BaseCauldronBlock extends AbstractCauldronBlock {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 4;
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", MIN_LEVEL, MAX_LEVEL);

    /**
     * One collision shape per level, indexed by level minus one: entry i adds a column up to
     * contentPixels(i + 1) on top of the plain cauldron shape, so level 1 reaches 6 pixels and
     * level 4 reaches 15.
     */
    private static final VoxelShape[] FILLED_SHAPES = Util.make(() -> Block.boxes(
            MAX_LEVEL - 1,
            level -> Shapes.or(AbstractCauldronBlock.SHAPE, Block.column(12.0, 4.0, contentPixels(level + 1)))));

    /**
     * Suppliers are kept and resolved on every bottle() or bucket() call rather than once in the
     * constructor.
     */
    private final Supplier<? extends Item> bottle;
    private final Supplier<? extends Item> bucket;

    public BaseCauldronBlock(BlockBehaviour.Properties properties, Supplier<? extends Item> bottle,
                             Supplier<? extends Item> bucket) {
        // A new dispatcher per block, so each liquid keeps its own item-to-interaction map; it
        // stays empty until someone fills it through interactions().
        super(properties, new CauldronInteraction.Dispatcher());
        this.bottle = bottle;
        this.bucket = bucket;
        registerDefaultState(stateDefinition.any().setValue(LEVEL, MIN_LEVEL));
    }

    public CauldronInteraction.Dispatcher interactions() {
        return interactions;
    }

    public Item bottle() {
        return bottle.get();
    }

    public Item bucket() {
        return bucket.get();
    }

    /** Content height, in pixels, for a fill level. */
    private static double contentPixels(int level) {
        // Level 1 gives 6 pixels and each further level adds 3, so level 4 gives 15 of the block's
        // 16.
        return 3.0 + 3.0 * level;
    }

    @Override
    public boolean isFull(BlockState state) {
        return state.getValue(LEVEL) == MAX_LEVEL;
    }

    @Override
    protected double getContentHeight(BlockState state) {
        // Converted to a fraction of the block: level 2 gives 9 / 16 = 0.5625.
        return contentPixels(state.getValue(LEVEL)) / 16.0;
    }

    @Override
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                                       Entity entity) {
        // LEVEL is 1 to 4, so the index stays within the four shapes built above.
        return FILLED_SHAPES[state.getValue(LEVEL) - 1];
    }

    // Extinguish burning entities standing in the liquid; on the server this lowers the fill level.
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (level instanceof ServerLevel serverLevel) {
            // An immutable copy is captured because the callback runs later, when a mutable
            // position passed in could already point elsewhere.
            BlockPos at = pos.immutable();
            effectApplier.runBefore(InsideBlockEffectType.EXTINGUISH, burning -> {
                // Only a burning entity that may interact here drains the cauldron, and the
                // lowering starts from the state seen when the entity entered.
                if (burning.isOnFire() && burning.mayInteract(serverLevel, at)) {
                    lowerFillLevel(state, level, at);
                }
            });
        }
        effectApplier.apply(InsideBlockEffectType.EXTINGUISH);
    }

    /**
     * Works only on states that carry LEVEL. Level 3 becomes level 2, while level 1 becomes
     * Blocks.CAULDRON instead of an invalid level 0.
     */
    public static void lowerFillLevel(BlockState state, Level level, BlockPos pos) {
        int lower = state.getValue(LEVEL) - 1;
        BlockState lowered = lower == 0
                ? Blocks.CAULDRON.defaultBlockState()
                : state.setValue(LEVEL, lower);
        level.setBlockAndUpdate(pos, lowered);
        // The game event carries the new state, so listeners see what the block became.
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(lowered));
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return state.getValue(LEVEL);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Pick-block yields the ordinary cauldron item whatever the liquid.
        return new ItemStack(Items.CAULDRON);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LEVEL is the only property, so each of these cauldrons has exactly four states.
        builder.add(LEVEL);
    }
}
