/*
 * Invokers for the bee's private counter of crops grown since pollination, one raising it by one
 * and one reading it.
 */
package telleria.vineandbarrel.mixin;

import net.minecraft.world.entity.animal.bee.Bee;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Bee.class)
public interface BeeAccessor {
    @Invoker("incrementNumCropsGrownSincePollination")
    void vineandbarrel$incrementCropsGrown();

    @Invoker("getCropsGrownSincePollination")
    int vineandbarrel$cropsGrown();
}
