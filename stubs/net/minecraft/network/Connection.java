// Stand-in for Minecraft's Connection: a netty handler for one side of a connection (sends nothing, or over a local channel).
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import org.jspecify.annotations.Nullable;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private final PacketFlow receiving;
    private @Nullable ServerGamePacketListener server;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    /** Stand-in only: the in-memory channel of a single-player game, whose packets {@code server} handles at once. */
    public void connectLocal(ServerGamePacketListener server) {
        this.server = server;
    }

    /** No network: only a local channel's packets arrive, at the server's listener. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (server != null) ((Packet<ServerGamePacketListener>) packet).handle(server);
    }

    /**
     * Minecraft's Connection passes each received packet to its packet listener; this stub drops
     * every packet it reads.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet<?> packet) {
        // nothing listens here
    }
}
