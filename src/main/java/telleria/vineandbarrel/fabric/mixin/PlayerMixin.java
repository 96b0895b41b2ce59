/*
 * Routes sleep events through TipsyEvents with two hooks on Player. Every call to stopSleepInBed
 * first reports the wake-up along with its two flags. The tick's own call to stopSleepInBed is
 * wrapped so that TipsyEvents.keepsSleeping can suppress it.
 */
package telleria.vineandbarrel.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import telleria.vineandbarrel.tipsy.TipsyEvents;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells the tipsy code when a player leaves a bed, and lets it keep a sleeping player in bed where
 * the player's tick would wake them.
 */
@Mixin(Player.class)
abstract class PlayerMixin {

    @Inject(method = "stopSleepInBed", at = @At("HEAD"))
    private void vineandbarrel$wakeUp(boolean wakeImmediately, boolean updateLevelForSleepingPlayers,
            CallbackInfo ci) {
        // Runs at the head, before any vanilla wake-up work, for every caller of stopSleepInBed,
        // including the tick's call when that call goes through.
        TipsyEvents.onWakeUp((Player) (Object) this, wakeImmediately, updateLevelForSleepingPlayers);
    }

    /**
     * Skips the tick's wake-up call while the tipsy code keeps the player asleep.
     */
    @WrapOperation(method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;stopSleepInBed(ZZ)V"))
    private void vineandbarrel$keepSleeping(Player player, boolean wakeImmediately,
            boolean updateLevelForSleepingPlayers, Operation<Void> original) {
        // While the player is kept sleeping, the tick's call is skipped entirely, so no wake-up
        // report is sent for it either; other callers of stopSleepInBed are not wrapped.
        if (!TipsyEvents.keepsSleeping(player)) {
            original.call(player, wakeImmediately, updateLevelForSleepingPlayers);
        }
    }
}
