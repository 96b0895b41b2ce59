// Stand-in for Minecraft's ServerGamePacketListener: the server side of the game protocol (plain).
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
