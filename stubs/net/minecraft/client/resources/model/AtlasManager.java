// Stand-in for Minecraft's AtlasManager: the texture atlases by id.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        // Never throws here: an unknown id gets a new atlas, unlike Minecraft, which throws.
        return atlases.computeIfAbsent(id, TextureAtlas::new);
    }
}
