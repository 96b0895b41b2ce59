// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block-entity renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    record Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, Font font) {
    }
}
