// Stand-in for Minecraft's DataComponentPatch: components set or removed relative to a prototype map.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private static final String REMOVED_PREFIX = "!";

    /** A map of "<type id>": value, and "!<type id>": {} for a removal. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder builder = builder();
                List<String> errors = new ArrayList<>();
                entries.forEach(pair -> {
                    String key = ops.getStringValue(pair.getFirst()).result().orElse("");
                    boolean removed = key.startsWith(REMOVED_PREFIX);
                    Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) {
                        errors.add("No component type " + key);
                    } else if (removed) {
                        builder.remove(type);
                    } else {
                        decodeInto(builder, type, ops, pair.getSecond(), errors);
                    }
                });
                DataComponentPatch patch = builder.build();
                return errors.isEmpty() ? DataResult.success(Pair.of(patch, input))
                        : DataResult.error(() -> String.join("; ", errors), Pair.of(patch, input));
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> out = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.map.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                if (id == null) return DataResult.error(() -> "Unregistered component type " + entry.getKey());
                if (entry.getValue().isEmpty()) {
                    out.add(Pair.of(ops.createString(REMOVED_PREFIX + id), ops.createMap(java.util.stream.Stream.empty())));
                } else if (!entry.getKey().isTransient()) {
                    DataResult<T> value = encodeValue(entry.getKey(), entry.getValue().get(), ops);
                    if (value.result().isEmpty()) return DataResult.error(() -> "Can't encode " + id + ": " + value);
                    out.add(Pair.of(ops.createString(id.toString()), value.result().get()));
                }
            }
            return ops.mergeToMap(prefix, mapOf(out));
        }
    };

    /** Type ids as strings, then present flag and value through each type's stream codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            (buf, patch) -> {
                // The wire format differs from Minecraft's, which writes the added and removed
                // counts first and sends types as registry network ids rather than strings, so
                // these bytes are not the game's.
                ByteBufCodecs.VAR_INT.encode(buf, patch.map.size());
                patch.map.forEach((type, value) -> {
                    Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                    ByteBufCodecs.STRING_UTF8.encode(buf, String.valueOf(id));
                    ByteBufCodecs.BOOL.encode(buf, value.isPresent());
                    value.ifPresent(v -> encodeNetwork(buf, type, v));
                });
            },
            buf -> {
                Builder builder = builder();
                int size = ByteBufCodecs.VAR_INT.decode(buf);
                for (int i = 0; i < size; i++) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
                    if (type == null) throw new IllegalStateException("Unknown component type");
                    if (ByteBufCodecs.BOOL.decode(buf)) decodeNetwork(buf, type, builder);
                    else builder.remove(type);
                }
                return builder.build();
            });

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The patched value: empty Optional for a removal, null when the patch doesn't touch the type. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return "DataComponentPatch" + map;
    }

    private static <T> Map<T, T> mapOf(List<Pair<T, T>> pairs) {
        Map<T, T> map = new LinkedHashMap<>();
        pairs.forEach(p -> map.put(p.getFirst(), p.getSecond()));
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (V) value);
    }

    private static <V, T> void decodeInto(Builder builder, DataComponentType<V> type, DynamicOps<T> ops, T input, List<String> errors) {
        if (type.codec() == null) {
            errors.add("Component " + type + " is not persistent");
            return;
        }
        DataResult<V> value = type.codec().parse(ops, input);
        value.result().ifPresentOrElse(v -> builder.set(type, v), () -> errors.add("Component " + type + ": " + value));
    }

    @SuppressWarnings("unchecked")
    private static <V> void encodeNetwork(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Object value) {
        StreamCodec<? super RegistryFriendlyByteBuf, V> codec = type.streamCodec();
        if (codec == null) throw new IllegalStateException("Component " + type + " is not synchronized");
        codec.encode(buf, (V) value);
    }

    private static <V> void decodeNetwork(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Builder builder) {
        StreamCodec<? super RegistryFriendlyByteBuf, V> codec = type.streamCodec();
        if (codec == null) throw new IllegalStateException("Component " + type + " is not synchronized");
        builder.set(type, codec.decode(buf));
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public Builder remove(DataComponentType<?> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
