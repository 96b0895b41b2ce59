// Stand-in for Minecraft's Packet: a network packet for a listener type (plain data here).
package net.minecraft.network.protocol;

/**
 * The default handle does nothing in this stub, unlike Minecraft, where handle is abstract and
 * each packet passes itself to its listener.
 */
public interface Packet<T> {
    /** The listener's handling of this packet; nothing for the packets the stand-in only carries. */
    default void handle(T listener) {
    }
}
