package telleria.vineandbarrel.compat.jade;

import telleria.vineandbarrel.tipsy.TipsyRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Client-only checks used by the Jade plugin's ray trace callback. */
final class JadeClient {

    private JadeClient() {
    }

    /**
     * True while the local player is blacked out.
     */
    static boolean blackedOut() {
        Player player = Minecraft.getInstance().player;

        // No local player, or no blackout entry, both count as not blacked out; only a positive
        // count does.
        Integer left = player == null ? null
                : TipsyRegistry.BLACKOUT.getExisting(player);

        return left != null && left > 0;
    }
}
