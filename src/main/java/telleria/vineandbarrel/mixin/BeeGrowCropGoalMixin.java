/*
 * Hooks the bee's crop-growing goal so that, on some ticks, BeeGrowth also gets a turn with the
 * goal's bee.
 */
package telleria.vineandbarrel.mixin;

import telleria.vineandbarrel.entity.BeeGrowth;

import net.minecraft.world.entity.animal.bee.Bee;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.entity.animal.bee.Bee$BeeGrowCropGoal")
public abstract class BeeGrowCropGoalMixin {
    /**
     * The enclosing Bee instance of this inner goal class, used for its random source and passed
     * to BeeGrowth.
     */
    @Shadow @Final Bee this$0;

    /**
     * Runs at the head of every goal tick, before and independent of the vanilla growing logic.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void vineandbarrel$growClimbingCrops(CallbackInfo ci) {
        // One chance in fifteen per tick for the bee to grow climbing crops as well.
        if (this.this$0.getRandom().nextInt(15) == 0) {
            BeeGrowth.grow(this.this$0);
        }
    }
}
