// Stand-in for Minecraft's Font: text measuring with a fixed advance of 6 pixels a character (no glyphs).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Word-wraps to lines no wider than maxWidth. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            // A single word wider than maxWidth stays whole on its own line here, whereas
            // Minecraft's Font breaks it; styles are also dropped.
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                    String done = line.toString();
                    lines.add(() -> done);
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            String done = line.toString();
            lines.add(() -> done);
        }
        return lines;
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String s = text.getString();
        int n = Math.max(0, Math.min(s.length(), maxWidth / ADVANCE));
        return FormattedText.of(s.substring(0, n));
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
