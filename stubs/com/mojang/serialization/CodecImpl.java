// Stand-in part of DataFixerUpper: the package-private implementations behind Codec's factories.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

@SuppressWarnings({"unchecked", "rawtypes"})
final class CodecImpl {
    private CodecImpl() {
    }

    static <S> DataResult<S> widen(DataResult<? extends S> result) {
        return (DataResult<S>) result;
    }

    /** A codec for a plain value; reader and writer see the ops as DynamicOps<Object>. */
    static <A> Codec<A> primitive(String what, BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader,
                                  BiFunction<DynamicOps<Object>, A, Object> writer) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return reader.apply((DynamicOps<Object>) ops, input).map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored here, unlike the real primitive codecs of DataFixerUpper,
                // which merge the written value into the prefix with mergeToPrimitive and fail
                // when the prefix is not empty.
                return DataResult.success((T) writer.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public String toString() {
                return what;
            }
        };
    }

    static <A extends Number> Codec<A> number(Function<Number, A> convert, BiFunction<DynamicOps<Object>, A, Object> writer) {
        return primitive("a number", (ops, input) -> ops.getNumberValue(input).map(convert), writer);
    }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> range(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static <A, S> Codec<S> flatXmap(Codec<A> codec, Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(p -> CodecImpl.<S>widen(to.apply(p.getFirst()))
                        .map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return CodecImpl.<A>widen(from.apply(input)).flatMap(a -> codec.encode(a, ops, prefix));
            }

            @Override
            public String toString() {
                return codec.toString();
            }
        };
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    int[] index = {0};
                    stream.forEachOrdered(t -> {
                        int i = index[0]++;
                        DataResult<A> r = element.parse(ops, t);
                        r.partialOrResult().ifPresent(values::add);
                        r.error().ifPresent(e -> errors.add("element " + i + ": " + e.message()));
                    });
                    Pair<List<A>, T> result = Pair.of(List.copyOf(values), ops.empty());
                    return errors.isEmpty() ? DataResult.success(result)
                            : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> values = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    r.partialOrResult().ifPresent(values::add);
                    r.error().ifPresent(e -> errors.add(e.message()));
                }
                T list = ops.createList(values.stream());
                if (!isEmpty(ops, prefix)) {
                    DataResult<T> merged = DataResult.success(prefix);
                    for (T t : values) {
                        merged = merged.flatMap(l -> ops.mergeToList(l, t));
                    }
                    if (merged.isError()) {
                        return merged;
                    }
                    list = merged.getOrThrow();
                }
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> values = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEachOrdered(entry -> {
                        DataResult<K> k = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, entry.getSecond());
                        String name = ops.getStringValue(entry.getFirst()).result().orElse(String.valueOf(entry.getFirst()));
                        k.error().ifPresent(e -> errors.add("key " + name + ": " + e.message()));
                        v.error().ifPresent(e -> errors.add(name + ": " + e.message()));
                        if (k.isSuccess() && v.partialOrResult().isPresent()) {
                            values.put(k.getOrThrow(), v.partialOrResult().get());
                        }
                    });
                    Pair<Map<K, V>, T> result = Pair.of(values, ops.empty());
                    return errors.isEmpty() ? DataResult.success(result)
                            : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> entries = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                input.forEach((key, value) -> {
                    DataResult<T> k = keyCodec.encodeStart(ops, key);
                    DataResult<T> v = valueCodec.encodeStart(ops, value);
                    k.error().ifPresent(e -> errors.add("key " + key + ": " + e.message()));
                    v.error().ifPresent(e -> errors.add(key + ": " + e.message()));
                    if (k.isSuccess() && v.partialOrResult().isPresent()) {
                        entries.put(k.getOrThrow(), v.partialOrResult().get());
                    }
                });
                DataResult<T> map = isEmpty(ops, prefix) ? DataResult.success(ops.createMap(entries))
                        : ops.mergeToMap(prefix, entries);
                return errors.isEmpty() ? map : map.flatMap(m -> DataResult.error(() -> String.join("; ", errors), m));
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> a = first.decode(ops, input);
                if (a.isSuccess()) {
                    return a.map(p -> Pair.of(Either.left(p.getFirst()), p.getSecond()));
                }
                DataResult<Pair<S, T>> b = second.decode(ops, input);
                if (b.isSuccess()) {
                    return b.map(p -> Pair.of(Either.right(p.getFirst()), p.getSecond()));
                }
                return DataResult.error(() -> "Failed to parse either. First: " + a.error().get().message()
                        + "; Second: " + b.error().get().message());
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }
        };
    }

    static <A> MapCodec<A> field(Codec<A> codec, String name) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    // The real fieldOf decoder also appends the map it searched to this message
                    // ("No key name in ..."); this stub reports only the name.
                    return DataResult.error(() -> "No key " + name);
                }
                return codec.parse(ops, value).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return put(codec, name, input, ops, out);
            }

            @Override
            public String toString() {
                return "field " + name;
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(Codec<A> codec, String name) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                DataResult<Optional<A>> r = codec.parse(ops, value).map(Optional::of).mapError(m -> name + ": " + m);
                // A bad value keeps "absent" as its partial value, so the rest can still decode.
                return r.partialOrResult().isEmpty() ? r.setPartial(Optional.empty()) : r;
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                return input.isEmpty() ? DataResult.success(out) : put(codec, name, input.get(), ops, out);
            }

            @Override
            public String toString() {
                return "optional field " + name;
            }
        };
    }

    private static <A, T> DataResult<Map<String, T>> put(Codec<A> codec, String name, A value, DynamicOps<T> ops, Map<String, T> out) {
        return codec.encodeStart(ops, value).mapError(m -> name + ": " + m).map(t -> {
            out.put(name, t);
            return out;
        });
    }

    static <F, S> MapCodec<Pair<F, S>> mapPair(MapCodec<F> first, MapCodec<S> second) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Pair<F, S>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return first.decode(ops, input).apply2(Pair::of, second.decode(ops, input));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Pair<F, S> input, DynamicOps<T> ops, Map<String, T> out) {
                return first.encode(input.getFirst(), ops, out).apply2((a, b) -> out, second.encode(input.getSecond(), ops, out));
            }
        };
    }

    static <A, E> MapCodec<E> dispatch(Codec<A> keyCodec, String typeKey, Function<? super E, ? extends A> type,
                                       Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T key = input.get(typeKey);
                if (key == null) {
                    return DataResult.error(() -> "No key " + typeKey);
                }
                return keyCodec.parse(ops, key).mapError(m -> typeKey + ": " + m)
                        .flatMap(k -> CodecImpl.<E>widen(codec.apply(k).decode(ops, input)));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> out) {
                A k = type.apply(input);
                DataResult<Map<String, T>> head = put(keyCodec, typeKey, k, ops, out);
                return head.apply2((a, b) -> out, ((MapCodec<E>) codec.apply(k)).encode(input, ops, out));
            }
        };
    }

    static <T> boolean isEmpty(DynamicOps<T> ops, T value) {
        return Objects.equals(value, ops.empty());
    }

    /** The entries of a map value, keyed by string; entries holding empty() count as absent. */
    static <T> DataResult<Map<String, T>> readMap(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).flatMap(stream -> {
            Map<String, T> map = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            stream.forEachOrdered(entry -> {
                DataResult<String> key = ops.getStringValue(entry.getFirst());
                if (key.isError()) {
                    errors.add("Key is not a string: " + entry.getFirst());
                } else if (!isEmpty(ops, entry.getSecond())) {
                    map.put(key.getOrThrow(), entry.getSecond());
                }
            });
            return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
        });
    }

    static <T> DataResult<T> writeMap(DynamicOps<T> ops, T prefix, Map<String, T> map) {
        if (isEmpty(ops, prefix)) {
            Stream<Pair<T, T>> entries = map.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()));
            return DataResult.success(ops.createMap(entries));
        }
        DataResult<T> result = DataResult.success(prefix);
        for (Map.Entry<String, T> e : map.entrySet()) {
            result = result.flatMap(m -> ops.mergeToMap(m, ops.createString(e.getKey()), e.getValue()));
        }
        return result;
    }
}
