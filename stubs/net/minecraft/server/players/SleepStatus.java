// Stand-in for Minecraft's SleepStatus: counts the players sleeping.
package net.minecraft.server.players;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class SleepStatus {
    private int activePlayers;
    private int sleepingPlayers;

    /** Recounts; true when the counts changed. */
    public boolean update(List<ServerPlayer> players) {
        int active = 0;
        int sleeping = 0;
        for (ServerPlayer player : players) {
            if (player.isSpectator()) continue;
            active++;
            if (player.isSleeping()) sleeping++;
        }
        // Reports any change; Minecraft reports one only if someone was or is asleep.
        boolean changed = active != activePlayers || sleeping != sleepingPlayers;
        activePlayers = active;
        sleepingPlayers = sleeping;
        return changed;
    }

    public int amountSleeping() {
        return sleepingPlayers;
    }
}
