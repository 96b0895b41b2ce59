/*
 * Wraps the removeBlock call inside ServerPlayerGameMode.destroyBlock. A block implementing
 * PlayerDestroyHook gets the state, level, position, breaking player, main-hand item, whether that
 * tool is correct for drops, and the fluid at the position. Its boolean then replaces
 * removeBlock's result. All other blocks fall through to the original call unchanged.
 */
package telleria.vineandbarrel.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import telleria.vineandbarrel.platform.hooks.PlayerDestroyHook;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets blocks that implement {@link PlayerDestroyHook} do their own removal when a player breaks them.
 */
@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {

    /**
     * The player doing the breaking, shadowed so it can be handed to the hook.
     */
    @Shadow @Final protected ServerPlayer player;

    @WrapOperation(method = "destroyBlock",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;"
                            + "removeBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private boolean vineandbarrel$destroyedByPlayer(ServerLevel level, BlockPos pos, boolean movedByPiston,
            Operation<Boolean> original) {
        // The state still in the level is the one the hook removes; other blocks are removed as usual.
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof PlayerDestroyHook hook) {
            // The hook's return value is what destroyBlock sees as removeBlock's result.
            // movedByPiston is dropped on this path, and vanilla removal does not run.
            return hook.onDestroyedByPlayer(state, level, pos, player, player.getMainHandItem(),
                    player.hasCorrectToolForDrops(state), level.getFluidState(pos));
        }
        return original.call(level, pos, movedByPiston);
    }
}
