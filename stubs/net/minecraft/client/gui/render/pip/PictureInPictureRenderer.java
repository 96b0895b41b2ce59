// Stand-in for Minecraft's PictureInPictureRenderer: draws a GUI element's 3D scene into a texture (the stand-in has no textures).
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    protected PictureInPictureRenderer() {
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack pose, SubmitNodeCollector collector);

    protected abstract String getTextureLabel();

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    @Override
    public void close() {
    }
}
