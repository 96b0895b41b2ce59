// Stand-in for Minecraft's FireBlock: fire with its AGE and the table of how readily blocks catch and burn (fire does not spread here).
package net.minecraft.world.level.block;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FireBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    private final Object2IntOpenHashMap<Block> igniteOdds = new Object2IntOpenHashMap<>();
    private final Object2IntOpenHashMap<Block> burnOdds = new Object2IntOpenHashMap<>();

    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    public void setFlammable(Block block, int igniteOdds, int burnOdds) {
        this.igniteOdds.put(block, igniteOdds);
        this.burnOdds.put(block, burnOdds);
    }

    /** 0 for waterlogged blocks, as water keeps them from catching. */
    public int getIgniteOdds(BlockState state) {
        return waterlogged(state) ? 0 : igniteOdds.getInt(state.getBlock());
    }

    public int getBurnOdds(BlockState state) {
        return waterlogged(state) ? 0 : burnOdds.getInt(state.getBlock());
    }

    private static boolean waterlogged(BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }
}
