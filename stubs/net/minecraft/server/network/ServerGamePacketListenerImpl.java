// Stand-in for Minecraft's ServerGamePacketListenerImpl: a joined player's connection; handles the packets the tests send.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final MinecraftServer server;
    private final Connection connection;
    public final ServerPlayer player;
    private boolean playerLoaded;

    /** Attaches itself to the player as its connection, and the player joins the server's player list. */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
        // Reverses the game's order, in which PlayerList.placeNewPlayer builds this listener
        // rather than the listener joining the player to the list.
        server.getPlayerList().placeNewPlayer(connection, player, cookie);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void handleAcceptPlayerLoad(ServerboundPlayerLoadedPacket packet) {
        playerLoaded = true;
    }

    /** A recipe clicked in the book of the player's open menu: the menu places it from the inventory. */
    @Override
    public void handlePlaceRecipe(ServerboundPlaceRecipePacket packet) {
        RecipeHolder<?> recipe = server.getRecipeManager().getRecipeFromDisplay(packet.recipe());
        if (recipe != null && player.containerMenu.containerId == packet.containerId()
                && player.containerMenu instanceof RecipeBookMenu menu) {
            menu.handlePlacement(packet.useMaxItems(), player.isCreative(), recipe, player.level(), player.getInventory());
        }
    }

    /** A use of an entity: Fabric's UseEntityCallback first, then the mob's own interaction. */
    public void handleInteract(ServerboundInteractPacket packet) {
        Entity target = player.level().getEntity(packet.entityId());
        if (target == null) return;
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), packet.hand(), target, null);
        if (result != InteractionResult.PASS) return;
        // There is no reach check, and only mobs get their own interaction; the game goes through
        // the player's interactOn, which serves any entity and also tries the held item on it.
        if (target instanceof Mob mob) mob.interact(player, packet.hand());
    }
}
