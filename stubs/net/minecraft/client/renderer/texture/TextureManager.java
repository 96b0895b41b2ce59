// Stand-in for Minecraft's TextureManager: registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /**
     * Re-registering an id here leaves the replaced texture open, while Minecraft closes it.
     */
    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }
}
