// Stand-in for Minecraft's ClientPacketListener: the client's side of the connection (a mixin target).
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public ClientAdvancements getAdvancements() {
        return advancements;
    }
}
