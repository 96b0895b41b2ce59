// Stand-in for Minecraft's LocalPlayer: the player at this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();
    private final List<Identifier> activePostEffects = new ArrayList<>();
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** The post-processing shaders active for this player (none in the stand-in). */
    public List<Identifier> getActivePostEffects() {
        return activePostEffects;
    }
}
