// Stand-in for Jade's JadeRayTraceCallback: only what this mod calls.
package snownee.jade.api.callback;

import net.minecraft.world.phys.HitResult;
import org.jspecify.annotations.Nullable;
import snownee.jade.api.Accessor;

@FunctionalInterface
public interface JadeRayTraceCallback {
    /** The accessor to show for a hit; null shows nothing. */
    @Nullable Accessor<?> onRayTrace(HitResult hitResult, @Nullable Accessor<?> accessor, @Nullable Accessor<?> originalAccessor);
}
