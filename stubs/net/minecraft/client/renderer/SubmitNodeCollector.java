// Stand-in for Minecraft's SubmitNodeCollector: takes what a frame will draw (every submit does nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every submit here is an empty default, so nothing is recorded; in Minecraft the collector stores
 * each submission to draw with the frame.
 */
public interface SubmitNodeCollector {
    SubmitNodeCollector NONE = new SubmitNodeCollector() {
    };

    default void submitMovingBlock(PoseStack pose, MovingBlockRenderState state) {
    }

    default void submitMovingBlock(PoseStack pose, MovingBlockRenderState state, int outlineColor) {
    }

    default void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType renderType, int color, float width,
            boolean seeThrough) {
    }

    default void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    default void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int lightCoords, int color, int backgroundColor, int outlineColor) {
    }

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
