// Stand-in for Fabric API's ModelModifier: callbacks that may wrap or replace baked models.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelModifier {
    private ModelModifier() {
    }

    @FunctionalInterface
    public interface AfterBakeBlock {
        /** Returns the model to use for the state: the given one or a replacement. */
        BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

        interface Context {
            BlockState state();
        }
    }
}
