/*
 * Gives each RecipeBookSettings a private slot for the brewing tab's TypeSettings, exposed through
 * FabricRecipeBook.BrewingSettings. When the type is VINEANDBARREL_BREWING, it diverts the vanilla
 * getSettings and updateSettings calls to that slot. The copy and replaceFrom hooks carry the slot
 * between instances. The static initializer hook wraps MAP_CODEC with
 * FabricRecipeBook.withBrewing.
 */
package telleria.vineandbarrel.fabric.mixin;

import com.mojang.serialization.MapCodec;

import java.util.function.UnaryOperator;

import telleria.vineandbarrel.fabric.FabricRecipeBook;

import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.world.inventory.RecipeBookType;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stores the brewing tab's recipe book settings beside the vanilla ones, and wraps {@code MAP_CODEC}
 * so they are saved with the player.
 */
@Mixin(RecipeBookSettings.class)
abstract class RecipeBookSettingsMixin implements FabricRecipeBook.BrewingSettings {

    @Shadow @Final @Mutable public static MapCodec<RecipeBookSettings> MAP_CODEC;

    /**
     * Null until something sets or updates it; knownBrewing returns it as is, while the lookup
     * paths read through vineandbarrel$brewing().
     */
    @Unique private RecipeBookSettings.@Nullable TypeSettings vineandbarrel$brewing;

    @Override
    public RecipeBookSettings.@Nullable TypeSettings vineandbarrel$knownBrewing() {
        return vineandbarrel$brewing;
    }

    @Override
    public void vineandbarrel$setBrewing(RecipeBookSettings.@Nullable TypeSettings settings) {
        vineandbarrel$brewing = settings;
    }

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void vineandbarrel$savedWithThePlayer(CallbackInfo ci) {
        // Runs at the tail of the static initializer, after vanilla has built MAP_CODEC, so there
        // is a codec to wrap.
        MAP_CODEC = FabricRecipeBook.withBrewing(MAP_CODEC);
    }

    // The brewing type has no vanilla settings of its own, so its lookups route through this mixin.

    @Inject(method = "getSettings", at = @At("HEAD"), cancellable = true)
    private void vineandbarrel$getBrewing(RecipeBookType type,
            CallbackInfoReturnable<RecipeBookSettings.TypeSettings> callback) {
        // Matches by name because the added constant is not a field the code can reference.
        if (type.name().equals("VINEANDBARREL_BREWING")) {
            callback.setReturnValue(vineandbarrel$brewing());
        }
    }

    @Inject(method = "updateSettings", at = @At("HEAD"), cancellable = true)
    private void vineandbarrel$updateBrewing(RecipeBookType type, UnaryOperator<RecipeBookSettings.TypeSettings> update,
            CallbackInfo ci) {
        if (type.name().equals("VINEANDBARREL_BREWING")) {
            vineandbarrel$brewing = update.apply(vineandbarrel$brewing());
            // Cancelling keeps vanilla updateSettings from also handling the brewing type.
            ci.cancel();
        }
    }

    @Inject(method = "copy", at = @At("RETURN"))
    private void vineandbarrel$copyBrewing(CallbackInfoReturnable<RecipeBookSettings> callback) {
        ((FabricRecipeBook.BrewingSettings) callback.getReturnValue()).vineandbarrel$setBrewing(vineandbarrel$brewing);
    }

    @Inject(method = "replaceFrom", at = @At("TAIL"))
    private void vineandbarrel$replaceBrewing(RecipeBookSettings other, CallbackInfo ci) {
        RecipeBookSettings.TypeSettings theirs = ((FabricRecipeBook.BrewingSettings) other).vineandbarrel$knownBrewing();
        // A null on the other side keeps this instance's value instead of clearing it.
        if (theirs != null) vineandbarrel$brewing = theirs;
    }
}
