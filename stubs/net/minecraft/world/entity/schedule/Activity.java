// Stand-in for Minecraft's Activity: a named brain activity.
package net.minecraft.world.entity.schedule;

/**
 * A plain record, not a registered entry as in Minecraft.
 */
public record Activity(String name) {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity WORK = new Activity("work");
    public static final Activity REST = new Activity("rest");
    public static final Activity MEET = new Activity("meet");
    public static final Activity PANIC = new Activity("panic");
}
