package telleria.vineandbarrel.tipsy;

import net.minecraft.server.level.ServerPlayer;

/**
 * Test access to the rowdiness stage, so tests need not wait for the random itch roll.
 */
public final class RowdyAccess {
    private RowdyAccess() {
    }

    /**
     * Runs one rowdy tick for the player at their current level.
     */
    public static boolean tick(ServerPlayer player) {
        // Uses the real level rules, so outside a rowdy stage this still calms the player down and
        // returns false.
        return Rowdy.tick(player, TipsyLevels.at(Tipsy.getLevel(player)));
    }

    /**
     * Gives the player a full itch without rolling for it.
     */
    public static void itch(ServerPlayer player) {
        // Skips only the roll. The windup still waits for a target in front.
        TipsyRegistry.ROWDY_ITCH.set(player, Rowdy.ITCH);
    }
}
