// Stand-in for Minecraft's TextureAtlas: sprites by id (each sprite spans the whole texture).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    public TextureAtlasSprite getSprite(Identifier name) {
        // An unknown id gets a new sprite here; Minecraft returns its missing-texture sprite
        // instead.
        return sprites.computeIfAbsent(name, TextureAtlasSprite::new);
    }
}
