package telleria.vineandbarrel.platform.hooks;

import net.minecraft.network.Connection;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Receives block entity data packets from the platform.
 */
public interface DataPacketReceiver {
    /**
     * Called with the connection the packet came in on and the data read from it.
     */
    void onDataPacket(Connection connection, ValueInput input);
}
