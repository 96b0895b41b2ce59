// Stand-in for Minecraft's BlockItem: only what this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** An item that places its block. */
public class BlockItem extends Item {
    /** The item of each block, filled as block items are made (Block.asItem reads it through byBlock). */
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** The item that places this block, or AIR. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Places the block where the context says, consuming one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(context);
        Level level = context.getLevel();
        // Only survival is checked here; the game's BlockItem also refuses a state whose shape
        // would collide with entities.
        if (state == null || !state.canSurvive(level, context.getClickedPos())) {
            return InteractionResult.FAIL;
        }
        if (!level.setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        // As the game does: the item's components go to the new block entity, then the block hears
        // who placed it.
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(context.getClickedPos());
        BlockEntity entity = level.getBlockEntity(context.getClickedPos());
        if (entity != null) {
            entity.applyComponentsFromItemStack(stack);
        }
        placed.getBlock().setPlacedBy(level, context.getClickedPos(), placed, context.getPlayer(), stack);
        // No place sound, game event or advancement trigger here, unlike the game's BlockItem.
        stack.consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }

    protected @Nullable BlockState getPlacementState(BlockPlaceContext context) {
        return block.getStateForPlacement(context);
    }
}
