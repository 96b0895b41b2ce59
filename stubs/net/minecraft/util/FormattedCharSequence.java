// Stand-in for Minecraft's FormattedCharSequence: a line of text laid out for drawing (holds its string).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /**
     * Gives back the bare string, with no styles; Minecraft's FormattedCharSequence has no such
     * method and feeds styled code points to a sink through accept.
     */
    String text();
}
