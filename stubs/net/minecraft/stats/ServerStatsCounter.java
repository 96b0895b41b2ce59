// Stand-in for Minecraft's ServerStatsCounter: only what this mod calls.
package net.minecraft.stats;

/** A server player's stats (kept in memory here). */
public class ServerStatsCounter extends StatsCounter {
}
