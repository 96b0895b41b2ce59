// Stand-in for Minecraft's RenderTypes: the render types the mod submits geometry with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES_TRANSLUCENT = new RenderType("lines_translucent");

    private RenderTypes() {
    }

    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }

    public static RenderType itemTranslucentGlint(Identifier texture) {
        return new RenderType("item_translucent_glint " + texture);
    }
}
