// Stand-in for Minecraft's TagParser: reads SNBT text such as {id:"x",count:3b,list:[1,2]} into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses a whole compound; anything left over is an error. */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipSpace();
        if (parser.peek() != '{') throw parser.error("Expected '{'");
        CompoundTag tag = parser.compound();
        parser.skipSpace();
        if (parser.pos < text.length()) throw parser.error("Trailing data");
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skipSpace();
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        return scalar(bare());
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        while (true) {
            skipSpace();
            String key = peek() == '"' || peek() == '\'' ? quoted() : bare();
            if (key.isEmpty()) throw error("Expected key");
            skipSpace();
            expect(':');
            tag.put(key, value());
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else {
                expect('}');
                return tag;
            }
        }
    }

    private ListTag list() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipSpace();
        // typed arrays [B;..], [I;..], [L;..] are read as lists of numbers
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            // Minecraft's parser builds a ByteArrayTag, IntArrayTag or LongArrayTag from this
            // prefix; this stub only skips the prefix and fills a plain ListTag.
            pos += 2;
        }
        skipSpace();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            list.add(value());
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else {
                expect(']');
                return list;
            }
        }
    }

    private static Tag scalar(String s) {
        if (s.equalsIgnoreCase("true")) return ByteTag.valueOf((byte) 1);
        if (s.equalsIgnoreCase("false")) return ByteTag.valueOf((byte) 0);
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, s.length() - 1);
            switch (last) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(body));
                case 's': return ShortTag.valueOf(Short.parseShort(body));
                case 'l': return LongTag.valueOf(Long.parseLong(body));
                case 'f': return FloatTag.valueOf(Float.parseFloat(body));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
                default:
                    if (s.matches("[-+]?\\d+")) return IntTag.valueOf(Integer.parseInt(s));
                    if (s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return DoubleTag.valueOf(Double.parseDouble(s));
            }
        } catch (NumberFormatException ignored) {
            // not a number: a bare string
        }
        return StringTag.valueOf(s);
    }

    private String bare() throws CommandSyntaxException {
        int start = pos;
        while (pos < text.length() && isBare(text.charAt(pos))) pos++;
        if (pos == start) throw error("Expected value");
        return text.substring(start, pos);
    }

    private static boolean isBare(char c) {
        // Accepts any Unicode letter or digit; Minecraft's unquoted strings, like Brigadier's,
        // allow only ASCII letters and digits besides _ - . and +.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                sb.append(text.charAt(pos++));
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }
}
