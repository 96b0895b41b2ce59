// Stand-in for Minecraft's WorldClock: a clock definition (one day's length).
package net.minecraft.world.clock;

public record WorldClock(long dayLength) {
    public static final WorldClock OVERWORLD = new WorldClock(24000L);
}
