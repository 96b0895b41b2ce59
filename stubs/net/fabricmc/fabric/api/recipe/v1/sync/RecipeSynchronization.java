// Stand-in for Fabric API's RecipeSynchronization: records the recipe serializers whose recipes go to clients.
package net.fabricmc.fabric.api.recipe.v1.sync;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.item.crafting.RecipeSerializer;

public final class RecipeSynchronization {
    private static final Set<RecipeSerializer<?>> SERIALIZERS = Collections.synchronizedSet(new LinkedHashSet<>());

    private RecipeSynchronization() {
    }

    public static void synchronizeRecipeSerializer(RecipeSerializer<?> serializer) {
        SERIALIZERS.add(serializer);
    }

    /** Stand-in only: whether recipes of this serializer are sent to clients. */
    public static boolean isSynchronized(RecipeSerializer<?> serializer) {
        return SERIALIZERS.contains(serializer);
    }
}
