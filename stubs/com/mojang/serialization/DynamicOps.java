// Stand-in for DataFixerUpper's DynamicOps (not the real library): builds and reads one tree format (JSON, NBT).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);
    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    T createBoolean(boolean value);
    T createString(String value);
    T createList(Stream<T> elements);
    /** A map from string keys, in insertion order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    /** The entries of a map value, keyed by string. */
    DataResult<Map<String, T>> getMapValues(T input);

    default DataResult<List<T>> getList(T input) { return getStream(input).map(Stream::toList); }

    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(m -> m.containsKey(key)
                ? DataResult.success(m.get(key)) : DataResult.error(() -> "No key " + key + " in " + input));
    }

    default boolean isEmptyValue(T value) { return value == null || value.equals(empty()); }

    /** Copies a value of this format into another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);

}
