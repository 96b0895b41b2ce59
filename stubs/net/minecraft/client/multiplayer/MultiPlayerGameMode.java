// Stand-in for Minecraft's MultiPlayerGameMode: the client's side of the player's actions, sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    /**
     * The Minecraft argument is ignored here, unlike Minecraft's, which keeps it.
     */
    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handlePlaceRecipe(int containerId, RecipeDisplayId recipe, boolean useMaxItems) {
        connection.send(new ServerboundPlaceRecipePacket(containerId, recipe, useMaxItems));
    }
}
