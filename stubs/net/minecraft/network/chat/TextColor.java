// Stand-in for Minecraft's TextColor: an RGB text color.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    public static final TextColor GRAY = fromLegacyFormat(ChatFormatting.GRAY);

    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        Integer color = format.getColor();
        // Non-color format: white here, null in Minecraft.
        return new TextColor(color == null ? 0xFFFFFF : color);
    }

    public Integer getValue() { return value; }

    /**
     * Always hex; Minecraft names legacy colors.
     */
    public String serialize() { return String.format("#%06X", value); }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return serialize(); }
}
