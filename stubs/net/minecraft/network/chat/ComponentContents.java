// Stand-in for Minecraft's ComponentContents: the own text of a component (literal or translated).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text this content shows, translations resolved. */
    String resolve();

    /** A literal string. */
    record Literal(String text) implements ComponentContents {
        public static final Literal EMPTY = new Literal("");

        @Override
        public String resolve() { return text; }
    }
}
