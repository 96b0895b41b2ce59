// Stand-in for Minecraft's ComponentSerialization: the text component codec (string, or object with text/translate).
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
    /**
     * Decodes "text", ["first", {...}], or {"text"|"translate", "fallback", "with", "extra", "color",
     * "bold", "italic", "underlined"}; a plain literal is encoded as a bare string.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(ops, input));
        }
    };

    private ComponentSerialization() {}

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        Optional<String> text = ops.getStringValue(input).result();
        if (text.isPresent()) return DataResult.success(Component.literal(text.get()));
        Optional<List<T>> list = ops.getStream(input).result().map(s -> s.collect(Collectors.toList()));
        if (list.isPresent()) {
            if (list.get().isEmpty()) return DataResult.error(() -> "Empty component list");
            DataResult<Component> first = read(ops, list.get().get(0));
            for (T extra : list.get().subList(1, list.get().size())) {
                first = first.flatMap(c -> read(ops, extra).map(e -> c.copy().append(e)));
            }
            return first;
        }
        Optional<Map<String, T>> fields = ops.getMapValues(input).result().map(s -> {
            Map<String, T> m = new LinkedHashMap<>();
            s.forEach(p -> ops.getStringValue(p.getFirst()).result().ifPresent(k -> m.put(k, p.getSecond())));
            return m;
        });
        if (fields.isEmpty()) return DataResult.error(() -> "Not a text component: " + input);
        Map<String, T> f = fields.get();
        MutableComponent out;
        // Only "translate" and "text" contents are read here, while Minecraft's codec also reads
        // keybind, score, selector and nbt contents.
        if (f.containsKey("translate")) {
            String key = ops.getStringValue(f.get("translate")).result().orElse("");
            String fallback = f.containsKey("fallback") ? ops.getStringValue(f.get("fallback")).result().orElse(null) : null;
            List<Object> args = new ArrayList<>();
            if (f.containsKey("with")) {
                for (T arg : ops.getStream(f.get("with")).result().map(s -> s.toList()).orElse(List.of())) {
                    Optional<Number> n = ops.getNumberValue(arg).result();
                    args.add(n.isPresent() ? n.get() : read(ops, arg).result().orElse(Component.empty()));
                }
            }
            out = MutableComponent.create(new TranslatableContents(key, fallback, args.toArray()));
        } else {
            out = Component.literal(f.containsKey("text") ? ops.getStringValue(f.get("text")).result().orElse("") : "");
        }
        Style style = Style.EMPTY;
        if (f.containsKey("color")) {
            String color = ops.getStringValue(f.get("color")).result().orElse("");
            if (color.startsWith("#")) {
                style = style.withColor(Integer.parseInt(color.substring(1), 16));
            } else {
                for (net.minecraft.ChatFormatting format : net.minecraft.ChatFormatting.values()) {
                    if (format.isColor() && format.getName().equals(color)) style = style.withColor(format);
                }
            }
        }
        if (f.containsKey("bold")) style = style.withBold(ops.getBooleanValue(f.get("bold")).result().orElse(null));
        if (f.containsKey("italic")) style = style.withItalic(ops.getBooleanValue(f.get("italic")).result().orElse(null));
        if (f.containsKey("underlined")) style = style.withUnderlined(ops.getBooleanValue(f.get("underlined")).result().orElse(null));
        out.setStyle(style);
        if (f.containsKey("extra")) {
            for (T extra : ops.getStream(f.get("extra")).result().map(s -> s.toList()).orElse(List.of())) {
                read(ops, extra).result().ifPresent(out::append);
            }
        }
        return DataResult.success(out);
    }

    private static <T> T write(DynamicOps<T> ops, Component c) {
        Style style = c.getStyle();
        if (c.getContents() instanceof ComponentContents.Literal literal && c.getSiblings().isEmpty() && style.isEmpty()) {
            return ops.createString(literal.text());
        }
        Map<T, T> map = new LinkedHashMap<>();
        if (c.getContents() instanceof TranslatableContents t) {
            map.put(ops.createString("translate"), ops.createString(t.getKey()));
            if (t.getFallback() != null) map.put(ops.createString("fallback"), ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : t.getArgs()) {
                    args.add(arg instanceof Component a ? write(ops, a)
                            : arg instanceof Number n ? ops.createNumeric(n) : ops.createString(String.valueOf(arg)));
                }
                map.put(ops.createString("with"), ops.createList(args.stream()));
            }
        } else {
            map.put(ops.createString("text"), ops.createString(c.getContents().resolve()));
        }
        if (style.getColor() != null) map.put(ops.createString("color"), ops.createString(style.getColor().serialize()));
        if (style.bold() != null) map.put(ops.createString("bold"), ops.createBoolean(style.bold()));
        if (style.italic() != null) map.put(ops.createString("italic"), ops.createBoolean(style.italic()));
        if (style.underlined() != null) map.put(ops.createString("underlined"), ops.createBoolean(style.underlined()));
        if (!c.getSiblings().isEmpty()) {
            map.put(ops.createString("extra"), ops.createList(c.getSiblings().stream().map(s -> write(ops, s))));
        }
        return ops.createMap(map);
    }
}
