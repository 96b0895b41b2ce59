// Stand-in for Minecraft's RenderPipelines: the GUI pipelines the mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final RenderPipeline GUI_TEXTURED_PREMULTIPLIED_ALPHA = new RenderPipeline("gui_textured_premultiplied_alpha");

    private RenderPipelines() {
    }
}
