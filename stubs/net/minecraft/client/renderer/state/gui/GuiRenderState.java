// Stand-in for Minecraft's GuiRenderState: what a GUI frame will draw (kept, never drawn).
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }

    public void reset() {
        picturesInPicture.clear();
    }
}
