// Stand-in for Minecraft's ComposterBlock: takes compostable items, adding a LEVEL by chance (no bone meal output here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;
import org.jspecify.annotations.Nullable;

public class ComposterBlock extends Block {
    public static final int READY = 8;
    public static final int MAX_LEVEL = 7;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_COMPOSTER;

    public ComposterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    /** The chance that one item adds a layer, from the item's compostable component; 0 when it has none. */
    public static float chanceOf(ItemStack stack) {
        ResourceKey<ContextIntProvider> compostable = stack.get(DataComponents.COMPOSTABLE);
        if (compostable == null) return 0.0F;
        if (compostable.equals(ContextIntProviders.COMPOSTABLE_LOW)) return 0.3F;
        if (compostable.equals(ContextIntProviders.COMPOSTABLE_MEDIUM)) return 0.5F;
        if (compostable.equals(ContextIntProviders.COMPOSTABLE_MEDIUM_HIGH)) return 0.65F;
        return 0.85F;
    }

    /** Puts one compostable item in (using it up) and returns the composter's state afterwards. */
    public static BlockState insertItem(@Nullable Entity user, BlockState state, ServerLevel level, ItemStack stack, BlockPos pos) {
        int layers = state.getValue(LEVEL);
        float chance = chanceOf(stack);
        if (layers >= MAX_LEVEL || chance <= 0.0F) return state;
        stack.shrink(1);
        if ((layers != 0 || chance <= 0.0F) && level.getRandom().nextDouble() >= chance) return state;
        // Nothing is scheduled on reaching MAX_LEVEL here, so LEVEL never becomes READY, unlike
        // Minecraft, whose composter moves on to READY after a delay.
        BlockState added = state.setValue(LEVEL, layers + 1);
        level.setBlock(pos, added, UPDATE_ALL);
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(user, added));
        return added;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
                                        net.minecraft.core.Direction direction) {
        return state.getValue(LEVEL);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
