// Stand-in for DataFixerUpper's Codec: a working two-way converter, only what this mod and the stand-ins call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    Codec<String> STRING = CodecImpl.primitive("a string", DynamicOps::getStringValue, DynamicOps::createString);
    Codec<Boolean> BOOL = CodecImpl.primitive("a boolean", DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Integer> INT = CodecImpl.number(Number::intValue, DynamicOps::createInt);
    Codec<Long> LONG = CodecImpl.number(Number::longValue, DynamicOps::createLong);
    Codec<Float> FLOAT = CodecImpl.number(Number::floatValue, DynamicOps::createFloat);
    Codec<Double> DOUBLE = CodecImpl.number(Number::doubleValue, DynamicOps::createDouble);

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(CodecImpl.range(min, max));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(CodecImpl.range(min, max));
    }

    /** Tries the first codec, then the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return CodecImpl.either(first, second);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return CodecImpl.unboundedMap(keyCodec, elementCodec);
    }

    /** Both map codecs read from and write to the same map. */
    static <F, S> MapCodec<Pair<F, S>> mapPair(MapCodec<F> first, MapCodec<S> second) {
        return CodecImpl.mapPair(first, second);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    /** A required field; errors name the field. */
    default MapCodec<A> fieldOf(String name) {
        return CodecImpl.field(this, name);
    }

    /** An optional field: missing gives empty; empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return CodecImpl.optionalField(this, name);
    }

    /** An optional field: missing gives the default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return CodecImpl.optionalField(this, name).xmap(
                o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        return CodecImpl.list(this);
    }

    /** A list whose size must lie in [minSize, maxSize]. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return listOf().validate(list -> list.size() >= minSize && list.size() <= maxSize ? DataResult.success(list)
                : DataResult.error(() -> "List has " + list.size() + " elements, expected " + minSize + " to " + maxSize, list));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        return CodecImpl.flatXmap(this, to, from);
    }

    /** Checks the value both when decoding and when encoding. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** The subtype's fields sit flat beside the type key. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return CodecImpl.dispatch(this, typeKey, type, codec).codec();
    }
}
