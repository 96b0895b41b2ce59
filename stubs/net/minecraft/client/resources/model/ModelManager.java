// Stand-in for Minecraft's ModelManager: baked models (none are baked in the stand-in).
package net.minecraft.client.resources.model;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import org.jspecify.annotations.Nullable;

public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    /** Fabric's extra models, by key (none are loaded). */
    public <T> @Nullable T getModel(ExtraModelKey<T> key) {
        return null;
    }
}
