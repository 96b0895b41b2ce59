// Stand-in for Minecraft's TooltipComponent: only what this mod calls.
package net.minecraft.world.inventory.tooltip;

/** Data for an image drawn in an item's tooltip. */
public interface TooltipComponent {
}
