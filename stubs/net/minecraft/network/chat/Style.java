// Stand-in for Minecraft's Style: color and bold/italic/underlined flags of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

public record Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public @Nullable TextColor getColor() { return color; }

    public boolean isBold() { return Boolean.TRUE.equals(bold); }

    public boolean isItalic() { return Boolean.TRUE.equals(italic); }

    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }

    public boolean isEmpty() { return equals(EMPTY); }

    public Style withColor(@Nullable TextColor color) { return new Style(color, bold, italic, underlined); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withColor(ChatFormatting format) { return withColor(TextColor.fromLegacyFormat(format)); }

    public Style withBold(@Nullable Boolean bold) { return new Style(color, bold, italic, underlined); }

    public Style withItalic(@Nullable Boolean italic) { return new Style(color, bold, italic, underlined); }

    public Style withUnderlined(@Nullable Boolean underlined) { return new Style(color, bold, italic, underlined); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> format.isColor() ? withColor(format) : this;
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return style;
    }

    /** This style with the unset parts taken from parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined);
    }
}
