/*
 * Injects into LivingEntity.completeUsingItem at its call to ItemStack.finishUsingItem and passes
 * the entity and its current use stack to TipsyEvents.onFinishUsingItem. The callback runs every
 * time that call is reached and never cancels it.
 */
package telleria.vineandbarrel.fabric.mixin;

import telleria.vineandbarrel.tipsy.TipsyEvents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the item an entity finishes using to the tipsy code, just before the item's own use finishes.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityMixin {

    /**
     * The entity's stack in use, shadowed so the callback can read it directly.
     */
    @Shadow protected ItemStack useItem;

    @Inject(method = "completeUsingItem",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/ItemStack;finishUsingItem("
                            + "Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;)"
                            + "Lnet/minecraft/world/item/ItemStack;"))
    private void vineandbarrel$finishUsingItem(CallbackInfo ci) {
        // Called before finishUsingItem, so the stack still holds the item being used up.
        TipsyEvents.onFinishUsingItem((LivingEntity) (Object) this, useItem);
    }
}
