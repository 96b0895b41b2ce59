// Stand-in for Minecraft's ServerboundInteractPacket: a player's click on an entity (plain data).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public record ServerboundInteractPacket(int entityId, InteractionHand hand, Vec3 location, boolean usingSecondaryAction)
        implements Packet<ServerGamePacketListener> {
}
