/*
 * Handles using a climbing plant's item on a block, with three cases: a trellis, a makeshift
 * support, or anything else. For the first two, the item's own ClimbingBushBlock turns the clicked
 * block into a planted state. That state is checked against the bush's survival rule at the
 * clicked cell, then placed on the server with a sound and a game event. Any other click falls
 * back to ordinary block placement.
 */
package telleria.vineandbarrel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/**
 * Grapes and hops: they plant their bush on soil like any block item, and also root it right into
 * a trellis or a makeshift support standing on soil.
 */
public class ClimbingPlantItem extends BlockItem {

    public ClimbingPlantItem(Block bush, Item.Properties properties) {
        super(bush, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState clicked = level.getBlockState(pos);
        // Precondition: the block given to the constructor is a ClimbingBushBlock, or this cast
        // throws ClassCastException.
        ClimbingBushBlock bush = (ClimbingBushBlock) getBlock();
        BlockState planted = null;
        if (clicked.getBlock() instanceof TrellisBlock) {
            // The bush takes the trellis into its cell; a trellis under water takes nothing.
            planted = clicked.getValue(TrellisBlock.WATERLOGGED) ? null : bush.plantedIn(clicked, level, pos);
        } else if (VineSupports.isMakeshift(clicked)) {
            // A root vine keeps the exact support it grows in.
            planted = bush.vineOn(clicked) == null ? null : bush.supportVine().defaultBlockState();
        } else {
            // Any other clicked block gets normal placement against the clicked face, so soil
            // receives a bush as usual.
            return super.useOn(context);
        }
        // Either way the plant must stand on soil, as the bush would.
        if (planted == null || !bush.defaultBlockState().canSurvive(level, pos)) {
            // FAIL rather than PASS, so the click ends here and nothing else is placed.
            return InteractionResult.FAIL;
        }
        // Only the server changes the world and takes the item; the client just returns SUCCESS so
        // the hand swings.
        if (!level.isClientSide()) {
            plant(level, pos, planted, clicked, context.getPlayer());
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }

    private static void plant(Level level, BlockPos pos, BlockState planted, BlockState support, @Nullable Player player) {
        // A vine on a makeshift support goes through VineOnSupportBlock.place, which receives the
        // clicked support state; any other planted state is set directly.
        if (planted.getBlock() instanceof VineOnSupportBlock) {
            VineOnSupportBlock.place(level, pos, planted, support, true);
        } else {
            level.setBlock(pos, planted, Block.UPDATE_ALL);
        }
        SoundType sound = planted.getSoundType();
        // Follows the usual block placement sound: for a sound type with volume 1.0 and pitch 1.0
        // this plays at volume (1.0 + 1.0) / 2 = 1.0 and pitch 0.8.
        level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
        // The state is read back from the level, so the event reports what the placement actually
        // left in the cell.
        level.gameEvent(GameEvent.BLOCK_PLACE, pos, GameEvent.Context.of(player, level.getBlockState(pos)));
    }
}
