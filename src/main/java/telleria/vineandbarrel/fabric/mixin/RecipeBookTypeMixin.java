package telleria.vineandbarrel.fabric.mixin;

import net.minecraft.world.inventory.RecipeBookType;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Adds the brewing recipe book type beside the vanilla ones.
 */
@Mixin(RecipeBookType.class)
enum RecipeBookTypeMixin {
    /**
     * Other code finds this constant by the name "VINEANDBARREL_BREWING", so renaming it breaks
     * those checks.
     */
    VINEANDBARREL_BREWING
}
