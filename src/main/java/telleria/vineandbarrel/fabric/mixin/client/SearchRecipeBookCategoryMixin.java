/*
 * Adds a VINEANDBARREL_BREWING constant to SearchRecipeBookCategory and answers its
 * includedCategories call with FabricRecipeBook.searchIncluded(), leaving vanilla constants to the
 * original method.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import java.util.List;

import telleria.vineandbarrel.fabric.FabricRecipeBook;

import net.minecraft.client.gui.screens.recipebook.SearchRecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeBookCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The client pairing of {@link RecipeBookTypeMixin}: a search category for the brewing tab, whose
 * included categories come from {@link FabricRecipeBook}.
 */
@Mixin(SearchRecipeBookCategory.class)
enum SearchRecipeBookCategoryMixin {
    VINEANDBARREL_BREWING;

    /**
     * The added constant is declared with no categories, which is why its list is supplied by the
     * injection below.
     */
    SearchRecipeBookCategoryMixin(RecipeBookCategory... included) {}

    @Inject(method = "includedCategories", at = @At("HEAD"), cancellable = true)
    private void vineandbarrel$brewingCategories(CallbackInfoReturnable<List<RecipeBookCategory>> callback) {
        // Compared by name since the constant exists only at runtime; the cast through Object lets
        // the mixin call name().
        if (((Enum<?>) (Object) this).name().equals("VINEANDBARREL_BREWING")) {
            callback.setReturnValue(FabricRecipeBook.searchIncluded());
        }
    }
}
