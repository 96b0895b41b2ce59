// Stand-in for Minecraft's Connection: a netty handler for one side of a connection (sends nothing).
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private final PacketFlow receiving;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public void send(Packet<?> packet) {
        // no network
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet<?> packet) {
        // nothing listens here
    }
}
