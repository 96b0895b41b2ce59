// Stand-in for Minecraft's Packet: a network packet for a listener type (plain data here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
