// Stand-in for DataFixerUpper's Codec (not the real library): encodes a value to a DynamicOps tree and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    // ---- derived codecs ----

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this, minSize, maxSize);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                @SuppressWarnings("unchecked") DataResult<A> a = (DataResult<A>) from.apply(input);
                return a.flatMap(v -> self.encode(v, ops, prefix));
            }

            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> {
                    @SuppressWarnings("unchecked") DataResult<S> s = (DataResult<S>) to.apply(p.getFirst());
                    return s.map(v -> Pair.of(v, p.getSecond()));
                });
            }

            @Override public String toString() { return self + "[mapped]"; }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(
                o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /**
     * Returns this codec unchanged here; DataFixerUpper's stable() marks the codec's results with
     * a stable lifecycle, which this stub does not model.
     */
    default Codec<A> stable() { return this; }

    /** A codec for values V whose kind K (read by this codec from the "type" field) picks the codec of the rest. */
    default <V> Codec<V> dispatch(Function<? super V, ? extends A> type, Function<? super A, ? extends MapCodec<? extends V>> codec) {
        Codec<A> typeCodec = this;
        String typeKey = "type";
        return new MapCodec<V>() {
            @Override public <T> DataResult<Map<String, T>> encode(V input, DynamicOps<T> ops, Map<String, T> out) {
                A kind = type.apply(input);
                @SuppressWarnings("unchecked") MapCodec<V> inner = (MapCodec<V>) codec.apply(kind);
                return typeCodec.encodeStart(ops, kind).flatMap(k -> {
                    out.put(typeKey, k);
                    return inner.encode(input, ops, out);
                });
            }

            @Override public <T> DataResult<V> decode(DynamicOps<T> ops, Map<String, T> in) {
                T k = in.get(typeKey);
                if (k == null) return DataResult.error(() -> "Missing type key '" + typeKey + "' in " + in.keySet());
                return typeCodec.parse(ops, k).flatMap(kind -> {
                    MapCodec<? extends V> inner = codec.apply(kind);
                    if (inner == null) return DataResult.error(() -> "No codec for type " + kind);
                    return inner.decode(ops, in).map(v -> (V) v);
                });
            }
        }.codec();
    }

    // ---- primitive codecs ----

    Codec<Boolean> BOOL = PrimitiveCodecs.BOOL;
    Codec<Byte> BYTE = PrimitiveCodecs.BYTE;
    Codec<Short> SHORT = PrimitiveCodecs.SHORT;
    Codec<Integer> INT = PrimitiveCodecs.INT;
    Codec<Long> LONG = PrimitiveCodecs.LONG;
    Codec<Float> FLOAT = PrimitiveCodecs.FLOAT;
    Codec<Double> DOUBLE = PrimitiveCodecs.DOUBLE;
    Codec<String> STRING = PrimitiveCodecs.STRING;

    // ---- combinators ----

    static <A> Codec<List<A>> list(Codec<A> element) {
        return list(element, 0, Integer.MAX_VALUE);
    }

    static <A> Codec<List<A>> list(Codec<A> element, int minSize, int maxSize) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                // The prefix argument is ignored and a new list is built, whereas DataFixerUpper's
                // list codec builds its elements onto the given prefix.
                List<T> out = new ArrayList<>(input.size());
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> "List element: " + r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    if (items.size() < minSize || items.size() > maxSize) {
                        return DataResult.error(() -> "List size " + items.size() + " outside [" + minSize + ", " + maxSize + "]");
                    }
                    List<A> out = new ArrayList<>(items.size());
                    for (T item : items) {
                        // Decoding stops at the first bad element and returns a plain error;
                        // DataFixerUpper keeps going and returns the elements that did decode as a
                        // partial result alongside the error.
                        DataResult<A> r = element.parse(ops, item);
                        if (r.isError()) return DataResult.error(() -> "List element: " + r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }

            @Override public String toString() { return "List[" + element + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored here as well, whereas DataFixerUpper's unbounded map codec
                // merges its entries into the given prefix.
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return DataResult.error(() -> "Map key: " + key.error().get().message());
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> "Map value: " + value.error().get().message());
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        if (key.isError()) return DataResult.error(() -> "Map key: " + key.error().get().message());
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        if (value.isError()) return DataResult.error(() -> "Map value: " + value.error().get().message());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(out, input));
                });
            }
        };
    }

    /** Decodes with the primary codec, falling back to the alternative; encodes with the primary. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return primary.encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = primary.decode(ops, input);
                if (r.isSuccess()) return r;
                return alternative.decode(ops, input).map(p -> Pair.of((A) p.getFirst(), p.getSecond()));
            }
        };
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> resolved;
            private Codec<A> get() { if (resolved == null) resolved = supplier.get(); return resolved; }
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return get().encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return get().decode(ops, input); }
        };
    }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = checkRange(min, max);
        return INT.flatXmap(check, check);
    }

}
