// Stand-in for Minecraft's clock time markers: a time of day that a clock can be moved forward to.
package net.minecraft.world.clock;

public record ClockTimeMarker(String name, long timeOfDay) {
}
