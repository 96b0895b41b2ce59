// Stand-in for Jade's Accessor (what the player looks at): only what this mod calls.
package snownee.jade.api;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface Accessor<T extends HitResult> {
    Level getLevel();

    T getHitResult();
}
