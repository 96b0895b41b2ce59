// Stand-in for Minecraft's DefaultPlayerSkin: the default skin of a player.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID uuid) {
        // Ignores uuid here; Minecraft picks one of its default skins from the uuid.
        return new PlayerSkin();
    }
}
