// Stand-in for Fabric API's SimpleUnbakedExtraModel: an extra block state model made of one model file, maybe turned.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Only keeps the model id and rotation for toString, and nothing bakes them, unlike Fabric API's
 * class.
 */
public final class SimpleUnbakedExtraModel<T> implements UnbakedExtraModel<T> {
    private final Identifier model;
    private final @Nullable BlockModelRotation rotation;

    private SimpleUnbakedExtraModel(Identifier model, @Nullable BlockModelRotation rotation) {
        this.model = model;
        this.rotation = rotation;
    }

    public static SimpleUnbakedExtraModel<BlockStateModel> blockStateModel(Identifier model) {
        return new SimpleUnbakedExtraModel<>(model, null);
    }

    public static SimpleUnbakedExtraModel<BlockStateModel> blockStateModel(Identifier model, BlockModelRotation rotation) {
        return new SimpleUnbakedExtraModel<>(model, rotation);
    }

    @Override
    public String toString() {
        return "SimpleUnbakedExtraModel[" + model + (rotation != null ? ", " + rotation : "") + "]";
    }
}
