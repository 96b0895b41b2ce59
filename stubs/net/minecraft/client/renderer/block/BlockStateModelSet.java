// Stand-in for Minecraft's BlockStateModelSet: the baked model of each block state (none are baked here).
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public @Nullable BlockStateModel get(BlockState state) {
        return models.get(state);
    }

    public void put(BlockState state, BlockStateModel model) {
        models.put(state, model);
    }
}
