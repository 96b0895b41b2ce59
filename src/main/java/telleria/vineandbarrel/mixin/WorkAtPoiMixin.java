package telleria.vineandbarrel.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import telleria.vineandbarrel.world.village.TavernKeeper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.entity.ai.behavior.WorkAtPoi;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(WorkAtPoi.class)
public abstract class WorkAtPoiMixin {
	/**
	 * For a tavern keeper at its job site, {@link TavernKeeper#reaches} decides whether it is close
	 * enough to work; everyone else keeps the vanilla distance check.
	 */
	@WrapOperation(method = {"checkExtraStartConditions", "canStillUse"}, at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/core/BlockPos;closerToCenterThan(Lnet/minecraft/core/Position;D)Z"
	))
	private boolean vineandbarrel$atHisKettle(
		BlockPos site, Position at, double reach, Operation<Boolean> original,
		@Local(argsOnly = true) Villager body
	) {
		// Applies to both the start check and the continue check, so the keeper neither starts nor
		// stops on the vanilla distance.
		if (TavernKeeper.isKeeper(body)
			&& TavernKeeper.isJobSite(body.level().getBlockState(site))) {
			// The vanilla reach value is ignored here, and TavernKeeper.reaches alone decides.
			return TavernKeeper.reaches(body.level(), site, at);
		}
		// Non-keepers, and keepers whose site block is not a tavern job site, get the vanilla
		// check with the original reach.
		return original.call(site, at, reach);
	}
}
