// Stand-in for Minecraft's ServerboundPlayerLoadedPacket: the client saying the player has loaded (no data).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Handling does nothing in this stub, unlike Minecraft, where handle tells the server listener
 * that the player has loaded.
 */
public record ServerboundPlayerLoadedPacket() implements Packet<ServerGamePacketListener> {
}
