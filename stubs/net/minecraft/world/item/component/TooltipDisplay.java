// Stand-in for Minecraft's TooltipDisplay: which tooltip parts show (all, here).
package net.minecraft.world.item.component;

/**
 * Has no hidden-components set, unlike Minecraft's TooltipDisplay, so only the whole tooltip can
 * be hidden.
 */
public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
