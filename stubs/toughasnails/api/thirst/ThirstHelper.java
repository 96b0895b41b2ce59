// Stand-in for Tough As Nails' ThirstHelper: only what this mod calls.
package toughasnails.api.thirst;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.player.Player;

public final class ThirstHelper {
    private static final Map<Player, IThirst> THIRST = new WeakHashMap<>();

    private ThirstHelper() {
    }

    public static boolean isThirstEnabled() {
        return true;
    }

    /** Each player's thirst, kept here as plain state (starts full: 20 thirst, 2 hydration). */
    public static IThirst getThirst(Player player) {
        return THIRST.computeIfAbsent(player, p -> new Data());
    }

    private static final class Data implements IThirst {
        private int thirst = 20;
        private float hydration = 2.0F;

        @Override public int getThirst() { return thirst; }
        @Override public void setThirst(int thirst) { this.thirst = thirst; }
        @Override public float getHydration() { return hydration; }
        @Override public void setHydration(float hydration) { this.hydration = hydration; }
    }
}
