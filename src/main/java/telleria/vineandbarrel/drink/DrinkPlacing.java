package telleria.vineandbarrel.drink;

import telleria.vineandbarrel.barrel.BarrelRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

public final class DrinkPlacing {

    /** Tooltip hint that the item can be placed while sneaking. */
    public static final Component PLACEABLE_SNEAKING = Component.translatable("tooltip.vineandbarrel.placeable_sneaking")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC);

    private DrinkPlacing() {}

    /**
     * Places an empty mug/glass or a drink on top of the clicked block, or adds it to an
     * existing drinks block.
     */
    public static InteractionResult place(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        // Stacks that PlacedDrink.of rejects pass on without touching the world.
        if (PlacedDrink.of(stack) == null) return InteractionResult.PASS;

        // Clicking a drinks block adds to it from any face.
        if (level.getBlockState(clicked).is(BarrelRegistry.PLACED_DRINKS.get())) {
            // addTo returns false when all four spots are taken or an entity is in the way, and
            // then the click passes on.
            return addTo(level, clicked, stack, context.getPlayer(), context.getClickLocation())
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }

        // Otherwise drinks only go on top of the clicked block.
        if (context.getClickedFace() != Direction.UP) return InteractionResult.PASS;

        BlockPos target = clicked.above();
        BlockState existing = level.getBlockState(target);
        if (existing.is(BarrelRegistry.PLACED_DRINKS.get())) {
            return addTo(level, target, stack, context.getPlayer(), context.getClickLocation())
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }

        // Only water source fluid waterlogs the block; flowing water is a different fluid type and
        // gives a dry block.
        BlockState placed = BarrelRegistry.PLACED_DRINKS.get().defaultBlockState()
                .setValue(PlacedDrinksBlock.WATERLOGGED, level.getFluidState(target).getType() == Fluids.WATER);
        if (!existing.canBeReplaced(new BlockPlaceContext(context)) || !placed.canSurvive(level, target)) {
            return InteractionResult.PASS;
        }
        // The first drink goes into the clicked spot.
        PlacedDrink kind = PlacedDrink.of(stack);
        // This state, with only the clicked spot filled, is used just for the obstruction test.
        // Testing the empty state would check the whole 12x12 slab instead of one 4x4 vessel.
        BlockState withItem = placed.setValue(
                PlacedDrinksBlock.SPOT.get(PlacedDrinksBlock.spotAt(target, context.getClickLocation())), kind);
        Player player = context.getPlayer();
        // Refuse if the drink's shape would overlap an entity.
        if (!level.isUnobstructed(withItem, target,
                player == null ? CollisionContext.empty() : CollisionContext.of(player))) return InteractionResult.PASS;
        // The client only predicts success; the server makes the change.
        if (!level.isClientSide()) {
            // Place the empty block first; addTo fills the spot.
            level.setBlock(target, placed, Block.UPDATE_ALL);
            // The block must be set first because the block entity only exists after that. On an
            // empty block the nearest free spot is the clicked one, which matches withItem.
            addTo(level, target, stack, player, context.getClickLocation());
        }
        return InteractionResult.SUCCESS;
    }

    /** Adds one item of the stack to the drinks block at pos, in the free spot nearest to the hit. */
    public static boolean addTo(Level level, BlockPos pos, ItemStack stack, @Nullable Player player, Vec3 hit) {
        PlacedDrink kind = PlacedDrink.of(stack);
        if (kind == null || !(level.getBlockEntity(pos) instanceof PlacedDrinksBlockEntity placed)) return false;

        // This scans the hit spot, then its two neighbours, then the diagonal. slot stays -1 when
        // all four spots are taken.
        int slot = -1;
        for (int candidate : PlacedDrinksBlock.nearestFirst(PlacedDrinksBlock.spotAt(pos, hit))) {
            if (placed.getItem(candidate).isEmpty()) { slot = candidate; break; }
        }
        if (slot < 0) return false;
        BlockState grown = level.getBlockState(pos).setValue(PlacedDrinksBlock.SPOT.get(slot), kind);
        // Refuse if the grown shape would overlap an entity.
        if (!level.isUnobstructed(grown, pos, player == null ? CollisionContext.empty() : CollisionContext.of(player))) {
            return false;
        }
        // The checks above run on both sides, so the client returns the same answer the server
        // acts on.
        if (!level.isClientSide()) {
            level.setBlock(pos, grown, Block.UPDATE_ALL);
            // Store a one-item copy before consume shrinks the held stack, which may leave it
            // empty.
            placed.setItem(slot, stack.copyWithCount(1));
            stack.consume(1, player);
            if (kind.isMug()) {
                level.playSound(null, pos, SoundEvents.DECORATED_POT_HIT, SoundSource.BLOCKS, 0.8f, 1.0f);
            } else {
                level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.8f, 1.3f);
            }
            level.gameEvent(player, GameEvent.BLOCK_PLACE, pos);
        }
        return true;
    }
}
