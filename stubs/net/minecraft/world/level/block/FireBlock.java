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

    /** The vanilla odds for the flammable blocks of the stand-in's Blocks (run once Blocks is built). */
    public static void bootStrap() {
        FireBlock fire = (FireBlock) Blocks.FIRE;
        for (Block wood : new Block[] {Blocks.OAK_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.ACACIA_PLANKS, Blocks.OAK_SLAB,
                Blocks.SPRUCE_SLAB, Blocks.SPRUCE_STAIRS, Blocks.DARK_OAK_STAIRS, Blocks.OAK_FENCE, Blocks.SPRUCE_FENCE,
                Blocks.BIRCH_FENCE, Blocks.OAK_FENCE_GATE, Blocks.COMPOSTER}) {
            fire.setFlammable(wood, 5, 20);
        }
        fire.setFlammable(Blocks.OAK_LOG, 5, 5);
        fire.setFlammable(Blocks.HAY_BLOCK, 60, 20);
        fire.setFlammable(Blocks.MOSS_CARPET, 5, 100);
        for (Block plant : new Block[] {Blocks.TALL_GRASS, Blocks.SWEET_BERRY_BUSH, Blocks.DANDELION, Blocks.POPPY,
                Blocks.ALLIUM, Blocks.AZURE_BLUET, Blocks.RED_TULIP, Blocks.ORANGE_TULIP, Blocks.WHITE_TULIP, Blocks.PINK_TULIP,
                Blocks.OXEYE_DAISY, Blocks.CORNFLOWER, Blocks.LILY_OF_THE_VALLEY, Blocks.WITHER_ROSE}) {
            fire.setFlammable(plant, 60, 100);
        }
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
        // Only AGE is registered, unlike Minecraft's fire, which also has NORTH, EAST, SOUTH, WEST
        // and UP for the faces it climbs.
        builder.add(AGE);
    }
}
