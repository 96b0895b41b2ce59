// Stand-in for Minecraft's ServerPlayerGameMode: the player's game mode, breaking blocks and using items on blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        // Only the mode and the abilities change: no previous game mode is recorded and nothing is
        // sent to clients, as the game does.
        gameModeForPlayer = gameType;
        gameType.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public boolean isCreative() {
        return player.gameMode() == GameType.CREATIVE;
    }

    /** Breaks the block as the player: playerWillDestroy, removal, then drops with the held tool unless creative. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState adjusted = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (isCreative()) return true;
        ItemStack tool = player.getMainHandItem();
        ItemStack toolCopy = tool.copy();
        boolean canHarvest = player.hasCorrectToolForDrops(adjusted);
        // The held tool is neither damaged nor told of the mined block, and playerDestroy is
        // skipped, so there are no mining stats or exhaustion as in the game: only the drops come
        // out, through dropResources with a copy of the tool.
        if (removed && canHarvest) Block.dropResources(adjusted, level, pos, blockEntity, player, toolCopy);
        return true;
    }

    /** Uses the stack on the block the way the game does: block first (unless sneaking with items), then the item. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (player.isSpectator()) return InteractionResult.PASS;
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean suppress = player.isSecondaryUseActive() && holding;
        if (!suppress) {
            InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (player.hasInfiniteMaterials()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }
}
