// Stand-in helper for DataFixerUpper's primitive codecs (not the real library): numbers, booleans and strings.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

/**
 * Every encode here ignores the prefix argument, while the library merges a primitive into the
 * prefix and returns an error when that prefix is not empty.
 */
final class PrimitiveCodecs {
    private PrimitiveCodecs() {}

    private static <N extends Number> Codec<N> number(String name, Function<Number, N> convert, java.util.function.BiFunction<DynamicOps<?>, N, Object> create) {
        return new Codec<>() {
            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
                return DataResult.success((T) create.apply(ops, input));
            }

            @Override public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(n -> Pair.of(convert.apply(n), input));
            }

            @Override public String toString() { return name; }
        };
    }

    static final Codec<Byte> BYTE = number("Byte", Number::byteValue, (ops, v) -> ops.createByte(v));
    static final Codec<Short> SHORT = number("Short", Number::shortValue, (ops, v) -> ops.createShort(v));
    static final Codec<Integer> INT = number("Int", Number::intValue, (ops, v) -> ops.createInt(v));
    static final Codec<Long> LONG = number("Long", Number::longValue, (ops, v) -> ops.createLong(v));
    static final Codec<Float> FLOAT = number("Float", Number::floatValue, (ops, v) -> ops.createFloat(v));
    static final Codec<Double> DOUBLE = number("Double", Number::doubleValue, (ops, v) -> ops.createDouble(v));

    static final Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createBoolean(input));
        }

        @Override public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input).map(b -> Pair.of(b, input));
        }

        @Override public String toString() { return "Bool"; }
    };

    static final Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input));
        }

        @Override public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(s -> Pair.of(s, input));
        }

        @Override public String toString() { return "String"; }
    };
}
