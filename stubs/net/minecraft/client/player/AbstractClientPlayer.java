// Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;
    private final GameProfile profile;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level);
        this.clientLevel = level;
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public PlayerSkin getSkin() {
        // This stub always uses the UUID's default skin, while Minecraft's prefers the player's
        // own skin.
        return DefaultPlayerSkin.get(getUUID());
    }
}
