// Stand-in for Minecraft's Component: a text component; getString() resolves translations from en_us.json.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import org.jspecify.annotations.Nullable;

public interface Component extends FormattedText {
    ComponentContents getContents();

    List<Component> getSiblings();

    Style getStyle();

    /** Contents, then each sibling, translations resolved. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), getSiblings(), getStyle());
    }

    default MutableComponent plainCopy() {
        return new MutableComponent(getContents(), List.of(), Style.EMPTY);
    }

    /**
     * Only the plain string here, while Minecraft reorders bidirectional text through Language and
     * keeps each character's style.
     */
    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new ComponentContents.Literal(text), List.of(), Style.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args), List.of(), Style.EMPTY);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args), List.of(), Style.EMPTY);
    }
}
