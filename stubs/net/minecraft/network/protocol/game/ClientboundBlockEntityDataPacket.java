// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update for clients (plain data).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * In this stub the packet holds only the position, while Minecraft's packet also carries the block
 * entity type and its update tag.
 */
public record ClientboundBlockEntityDataPacket(BlockPos pos) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos());
    }
}
