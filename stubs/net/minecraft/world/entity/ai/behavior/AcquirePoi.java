// Stand-in for Minecraft's AcquirePoi: only the path search toward candidate POIs (straight paths here).
package net.minecraft.world.entity.ai.behavior;

import com.mojang.datafixers.util.Pair;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.pathfinder.Path;
import org.jspecify.annotations.Nullable;

public final class AcquirePoi {
    private AcquirePoi() {
    }

    public static @Nullable Path findPathToPois(Mob body, Set<Pair<Holder<PoiType>, BlockPos>> pois) {
        if (pois.isEmpty()) return null;
        BlockPos nearest = null;
        for (Pair<Holder<PoiType>, BlockPos> poi : pois) {
            // The nearest candidate by straight-line distance is chosen, whereas Minecraft asks
            // navigation for one path toward all candidate positions at once.
            if (nearest == null || poi.getSecond().distSqr(body.blockPosition()) < nearest.distSqr(body.blockPosition())) {
                nearest = poi.getSecond();
            }
        }
        return body.getNavigation().createPath(nearest, pois.iterator().next().getFirst().value().validRange());
    }
}
