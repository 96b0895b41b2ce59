// Stand-in for Minecraft's TextureAtlasSprite: a sprite's texture coordinates.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier name;

    public TextureAtlasSprite(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }

    /**
     * These UVs are fixed to the full 0 to 1 range, while in Minecraft each edge is the sprite's
     * place within its atlas.
     */
    public float getU0() { return 0.0F; }

    public float getU1() { return 1.0F; }

    public float getV0() { return 0.0F; }

    public float getV1() { return 1.0F; }
}
