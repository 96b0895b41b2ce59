// Stand-in for Minecraft's DynamicTexture: a texture drawn from pixels in memory (uploading does nothing).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean zero) {
        this.pixels = new NativeImage(width, height, zero);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
    }
}
