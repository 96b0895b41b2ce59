/*
 * Changes the villager bed check so a bed held by a blacked-out player is not reported as
 * occupied. Blackout decides who is out; vanilla decides every other case.
 */
package telleria.vineandbarrel.mixin;

import java.util.List;

import telleria.vineandbarrel.tipsy.Blackout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.ValidateNearbyPoi;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ValidateNearbyPoi.class)
public abstract class ValidateNearbyPoiMixin {
	/**
	 * A bed taken by a blacked-out player does not count as occupied, so the villager keeps its claim.
	 */
	@Inject(at = @At("HEAD"), method = "bedIsOccupied", cancellable = true)
	private static void vineandbarrel$borrowedBed(
			ServerLevel level, BlockPos pos, LivingEntity body, CallbackInfoReturnable<Boolean> cir
	) {
		// Searches a box around the bed, grown by one block on each side, for players who are out
		// and whose sleeping position is exactly this bed; players not sleeping give null, which
		// never equals pos.
		List<Player> out = level.getEntitiesOfClass(
			Player.class, new AABB(pos).inflate(1.0), player ->
				Blackout.isOut(player)
						&& pos.equals(player.getSleepingPos().orElse(null))
		);
		// A match returns false and skips vanilla; with no match the vanilla occupancy check runs
		// as usual.
		if (!out.isEmpty()) cir.setReturnValue(false);
	}
}
