// Stand-in for Minecraft's BedRule: what a bed does in the current dimension.
package net.minecraft.world.attribute;

public record BedRule(boolean destroyOnUse, boolean destroyOnLeave) {
    /** Beds work (the overworld rule). */
    public static final BedRule CAN_SLEEP_WHEN_DARK = new BedRule(false, false);
}
