// Stand-in for Minecraft's FormattedText: text that can be read as a plain string.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.stream.Collectors;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }

    /**
     * Flattened now; Minecraft keeps the parts and styles.
     */
    static FormattedText composite(FormattedText... parts) {
        String text = Arrays.stream(parts).map(FormattedText::getString).collect(Collectors.joining());
        return () -> text;
    }
}
