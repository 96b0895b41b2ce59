// Stand-in for Minecraft's StringRepresentable: values with a serialized name, and enum codecs by that name.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import org.jspecify.annotations.Nullable;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** Encodes an enum as its serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName;
        private final Codec<E> codec;

        EnumCodec(E[] values) {
            this.byName = Arrays.stream(values).collect(Collectors.toMap(StringRepresentable::getSerializedName,
                    Function.identity(), (a, b) -> a, java.util.LinkedHashMap::new));
            // Always reads and writes the serialized name; Minecraft's enum codec writes the
            // ordinal instead when the ops are compressed.
            this.codec = Codec.STRING.comapFlatMap(
                    name -> {
                        E value = byName.get(name);
                        return value != null ? DataResult.success(value)
                                : DataResult.error(() -> "Unknown element name: " + name + ", expected one of " + byName.keySet());
                    },
                    StringRepresentable::getSerializedName);
        }

        public @Nullable E byName(@Nullable String name) {
            return name == null ? null : byName.get(name);
        }

        public E byName(@Nullable String name, E fallback) {
            E value = byName(name);
            return value != null ? value : fallback;
        }

        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return codec.decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return codec.encode(input, ops, prefix);
        }
    }
}
