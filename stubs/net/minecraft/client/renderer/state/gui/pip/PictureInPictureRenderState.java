// Stand-in for Minecraft's PictureInPictureRenderState: a GUI element drawn by a picture-in-picture renderer.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import org.jspecify.annotations.Nullable;

public interface PictureInPictureRenderState {
    int x0();

    int x1();

    int y0();

    int y1();

    float scale();

    @Nullable ScreenRectangle scissorArea();

    @Nullable ScreenRectangle bounds();

    /** The element's rectangle, cut to the scissor area when there is one. */
    static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea) {
        ScreenRectangle box = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        if (scissorArea == null) return box;
        int left = Math.max(box.left(), scissorArea.left());
        int top = Math.max(box.top(), scissorArea.top());
        int right = Math.min(box.right(), scissorArea.right());
        int bottom = Math.min(box.bottom(), scissorArea.bottom());
        return right > left && bottom > top ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
