// Stand-in for Minecraft's ClientPacketListener: the client's side of the connection (a mixin target).
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final Connection connection;
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public ClientAdvancements getAdvancements() {
        return advancements;
    }
}
