// Stand-in for Fabric API's ClientPlayConnectionEvents: the client leaving a server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {
    }

    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (listener, client) -> {
                for (Disconnect disconnect : listeners) disconnect.onPlayDisconnect(listener, client);
            });

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener listener, Minecraft client);
    }
}
