// Stand-in for Minecraft's ComponentUtils: style merging.
package net.minecraft.network.chat;

public final class ComponentUtils {
    private ComponentUtils() {}

    /** A copy of the component with the style's set parts added where the component's own are unset. */
    public static MutableComponent mergeStyles(Component component, Style style) {
        // Copies here; Minecraft restyles the given component.
        MutableComponent copy = component.copy();
        return copy.setStyle(copy.getStyle().applyTo(style));
    }
}
