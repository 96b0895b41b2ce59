// Stand-in for Fabric API's ServerPlayNetworking: payloads sent to a player go straight to the client
// receivers registered in this JVM (ClientPlayNetworking); there is no real connection.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** True when the type is registered clientbound and the client has a receiver for it. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // The player is ignored here and in send, so every player gets the same answer; Fabric API
        // asks which channels that player's client declared.
        return PayloadTypeRegistry.clientboundPlay().codec(type) != null && ClientPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    public static boolean canSend(ServerGamePacketListenerImpl listener, CustomPacketPayload.Type<?> type) {
        return canSend(listener.player, type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (PayloadTypeRegistry.clientboundPlay().codec(payload.type()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered clientbound");
        }
        ClientPlayNetworking.deliver(payload);
    }

    /** The sender for one player's connection (what JOIN listeners get). */
    public static PacketSender getSender(ServerPlayer player) {
        return payload -> send(player, payload);
    }
}
