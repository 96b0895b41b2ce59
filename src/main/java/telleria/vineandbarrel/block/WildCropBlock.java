/*
 * A plant block that grows on dirt or sand, holds a fixed suspicious stew effect, and takes bone
 * meal every time. The stew effect is built once in the constructor from the given effect and
 * length. Bone meal makes up to SPREAD_TRIES random picks in the 3 by 3 by 3 cube around the
 * plant. The same state is copied into the first empty cell where it can survive.
 */
package telleria.vineandbarrel.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SuspiciousEffectHolder;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;


/**
 * A wild plant found in the world: it stands on dirt or sand, gives its effect to suspicious stew
 * like a flower, and bone meal spreads it to the soil around it.
 */
public class WildCropBlock extends VegetationBlock implements BonemealableBlock, SuspiciousEffectHolder {

    /**
     * 12 pixels wide and 13 pixels tall, centred in the cell.
     */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 13.0);
    /** Tries per bone meal to find a free spot next to the plant. */
    private static final int SPREAD_TRIES = 4;

    private final SuspiciousStewEffects stewEffects;

    /** {@code seconds} is how long the effect lasts in suspicious stew. */
    public WildCropBlock(Holder<MobEffect> effect, float seconds, BlockBehaviour.Properties properties) {
        super(properties);
        // Seconds become ticks at 20 per second, rounded down: 7.5 seconds gives 150 ticks, and
        // 0.04 seconds gives 0.
        this.stewEffects = new SuspiciousStewEffects(
                List.of(new SuspiciousStewEffects.Entry(effect, Mth.floor(seconds * 20.0F))));
    }

    @Override
    public SuspiciousStewEffects getSuspiciousEffects() {
        return this.stewEffects;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        // Always a valid target, so bone meal is used up even when no free spot exists.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        return true;
    }

    /** Plants a copy in a free spot within one block, on soil it can stand on. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        for (int i = 0; i < SPREAD_TRIES; i++) {
            // Each offset is -1, 0 or 1, so a try may pick the plant's own cell, which is not
            // empty and fails.
            BlockPos target = pos.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
            // canSurvive checks the block below the target through mayPlaceOn, so a copy only
            // lands above dirt or sand.
            if (level.isEmptyBlock(target) && state.canSurvive(level, target)) {
                // Stops after the first copy; if every try misses, the bone meal does nothing.
                level.setBlock(target, state, Block.UPDATE_ALL);
                return;
            }
        }
    }
}
