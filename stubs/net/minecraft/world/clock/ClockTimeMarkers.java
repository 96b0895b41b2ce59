// Stand-in for Minecraft's ClockTimeMarkers: the markers the mod names.
package net.minecraft.world.clock;

public final class ClockTimeMarkers {
    public static final ClockTimeMarker WAKE_UP_FROM_SLEEP = new ClockTimeMarker("wake_up_from_sleep", 0L);

    private ClockTimeMarkers() {
    }
}
