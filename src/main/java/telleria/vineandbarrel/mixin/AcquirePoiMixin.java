/*
 * Steps in after the vanilla point-of-interest path search has finished, only for villagers. When
 * that result is missing or cannot reach, it takes each tavern keeper job site in turn and asks
 * TavernKeeper for a way to its kettle. The first such way is rebuilt into a path aimed at the job
 * site and marked as reached.
 */
package telleria.vineandbarrel.mixin;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import telleria.vineandbarrel.world.village.TavernKeeper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.AcquirePoi;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AcquirePoi.class)
public abstract class AcquirePoiMixin {
	/**
	 * When a villager finds no reachable path to the tavern keeper's job site, it is given the way to
	 * the kettle instead, marked as reaching the job site.
	 */
	@Inject(method = "findPathToPois", at = @At("RETURN"), cancellable = true)
	private static void vineandbarrel$besideAKettle(
		Mob body, Set<Pair<Holder<PoiType>, BlockPos>> pois, CallbackInfoReturnable<Path> cir
	) {
		Path found = cir.getReturnValue();
		// Reads as "not a villager, or a path exists and reaches", so reachable vanilla results
		// are kept and other mobs are never changed.
		if (!(body instanceof Villager) || found != null && found.canReach()) return;
		for (Pair<Holder<PoiType>, BlockPos> poi : pois) {
			if (!poi.getFirst().is(TavernKeeper.JOB_SITE)) continue;
			Path way = TavernKeeper.wayToKettle(body, poi.getSecond());
			if (way == null) continue;
			List<Node> nodes = new ArrayList<>();
			for (int i = 0; i < way.getNodeCount(); i++) {
				nodes.add(way.getNode(i));
			}
			// The target is the job site and the reached flag is true, so AcquirePoi accepts the
			// site even though the nodes lead to the kettle.
			cir.setReturnValue(new Path(nodes, poi.getSecond(), true));
			// Later job sites are not tried once one yields a way.
			return;
		}
	}
}
