// Stand-in for Fabric API's ServerPlayConnectionEvents: a player's connection becoming ready to play.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Only JOIN exists here, while Fabric API also has INIT and DISCONNECT.
 */
public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {
    }

    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> (listener, sender, server) -> {
                for (Join join : listeners) join.onPlayReady(listener, sender, server);
            });

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl listener, PacketSender sender, MinecraftServer server);
    }
}
