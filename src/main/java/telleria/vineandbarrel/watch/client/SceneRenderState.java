/*
 * Carries everything one scene frame needs from the screen to the picture-in-picture renderer: the
 * player, orbit angles and zoom, the target rectangle, a scale, an optional outlined block and a
 * clip area. The view-taking constructor copies the view's yaw, pitch and zoom as plain floats, so
 * later turns of that view leave a submitted state unchanged.
 */
package telleria.vineandbarrel.watch.client;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/** A captured snapshot of one scene: everything the scene renderer needs to draw it. */
public record SceneRenderState(ScenePlayer player, float yaw, float pitch, float zoom, float partialTick,
                               int x0, int y0, int x1, int y1, float scale, @Nullable BlockPos outline,
                               @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds)
        implements PictureInPictureRenderState {

    public SceneRenderState(ScenePlayer player, SceneView view, float partialTick,
                            int x0, int y0, int x1, int y1, float scale, @Nullable BlockPos outline,
                            @Nullable ScreenRectangle scissorArea) {
        // Bounds are the corner rectangle clipped by the scissor area, worked out by the
        // platform's picture-in-picture helper.
        this(player, view.yaw, view.pitch, view.zoom, partialTick, x0, y0, x1, y1, scale, outline, scissorArea,
                PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea));
    }
}
