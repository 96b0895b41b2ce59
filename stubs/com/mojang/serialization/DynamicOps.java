// Stand-in for DataFixerUpper's DynamicOps: the data-format operations the stand-in codecs call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Declares only part of the real interface, which also has getMap, mergeToPrimitive, mapBuilder,
 * listBuilder, convertTo and more.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** Appends value to list (an empty() list counts as a new list). */
    DataResult<T> mergeToList(T list, T value);

    /** Puts key/value into map (an empty() map counts as a new map). */
    DataResult<T> mergeToMap(T map, T key, T value);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default T createMap(Map<T, T> entries) {
        return createMap(entries.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> entries) {
        DataResult<T> result = DataResult.success(map);
        for (Map.Entry<T, T> e : entries.entrySet()) {
            result = result.flatMap(m -> mergeToMap(m, e.getKey(), e.getValue()));
        }
        return result;
    }
}
