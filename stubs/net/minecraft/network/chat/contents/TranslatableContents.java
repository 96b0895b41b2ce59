// Stand-in for Minecraft's TranslatableContents: a translation key with arguments and an optional fallback.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import org.jspecify.annotations.Nullable;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String key;
    private final @Nullable String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public @Nullable String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    /** The translated pattern with %s, %d and %1$s filled from the arguments; the key when untranslated. */
    @Override
    public String resolve() {
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                // Every letter after % is filled like %s here, while Minecraft accepts only %s and
                // %% and shows the pattern as is otherwise.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argString(args[index]) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String argString(@Nullable Object arg) {
        return arg instanceof FormattedText text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key)
                && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback == null ? "" : ", fallback='" + fallback + "'")
                + ", args=" + Arrays.toString(args) + "}";
    }
}
