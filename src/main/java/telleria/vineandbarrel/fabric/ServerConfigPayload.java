/*
 * Sends the server-side config values to clients as a map from string keys to string values.
 * register adds the payload type to the clientbound play registry and sends the current snapshot
 * to each joining player whose client can receive it. sendToAll pushes a fresh snapshot to every
 * online player who can receive it. current builds the snapshot from the config values whose side
 * is SERVER, keyed by FabricConfig.key.
 */
package telleria.vineandbarrel.fabric;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.ConfigValue;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record ServerConfigPayload(Map<String, String> values) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ServerConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(VineAndBarrel.id("server_config"));

    /**
     * The map is decoded into a HashMap, so the receiving side does not keep the sender's key
     * order.
     */
    public static final StreamCodec<ByteBuf, ServerConfigPayload> CODEC = ByteBufCodecs
            .map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8)
            .map(ServerConfigPayload::new, payload -> new HashMap<>(payload.values()));

    @Override
    public CustomPacketPayload.Type<ServerConfigPayload> type() {
        return TYPE;
    }

    static void sendToAll(MinecraftServer server) {
        ServerConfigPayload payload = current();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players whose client has not registered this payload type are skipped instead of
            // being sent a packet they cannot read.
            if (ServerPlayNetworking.canSend(player, TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    static void register() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
        ServerPlayConnectionEvents.JOIN.register((listener, sender, server) -> {
            if (ServerPlayNetworking.canSend(listener, TYPE)) {
                sender.sendPacket(current());
            }
        });
    }

    static ServerConfigPayload current() {
        // A LinkedHashMap keeps the values in the order ConfigValue.all() returns them while the
        // snapshot is built.
        Map<String, String> values = new LinkedHashMap<>();
        for (ConfigValue<?> value : ConfigValue.all()) {
            if (value.side() == ConfigValue.Side.SERVER) {
                // Each value is sent as its String.valueOf text, so a null value arrives as the
                // text "null".
                values.put(FabricConfig.key(value), String.valueOf(value.get()));
            }
        }
        return new ServerConfigPayload(values);
    }
}
