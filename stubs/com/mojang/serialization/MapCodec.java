// Stand-in for DataFixerUpper's MapCodec (not the real library): encodes a value as entries of a map (record fields).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Entries travel as a String-keyed map here, whereas DataFixerUpper's MapCodec encodes into a
 * RecordBuilder, decodes from a MapLike and supports compressed key lists.
 */
public abstract class MapCodec<A> {
    /** Writes the entries of the value into out and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    /** Reads the value from the entries of a map. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in);

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                if (!ops.isEmptyValue(prefix)) {
                    DataResult<Map<String, T>> existing = ops.getMapValues(prefix);
                    if (existing.isError()) return DataResult.error(() -> "Prefix is not a map: " + prefix);
                    out.putAll(existing.getOrThrow());
                }
                return self.encode(input, ops, out).map(ops::createMap);
            }

            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, input));
            }

            @Override public String toString() { return "MapCodec[" + self + "]"; }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, out));
            }

            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> in) {
                return self.decode(ops, in).flatMap(a -> (DataResult<S>) to.apply(a));
            }
        };
    }

    public <S> MapCodec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** Nests these entries as a map under the given field name. */
    public MapCodec<A> fieldOf(String name) {
        return field(name, codec());
    }

    public MapCodec<A> orElse(A fallback) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) { return self.encode(input, ops, out); }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                DataResult<A> r = self.decode(ops, in);
                return r.isSuccess() ? r : DataResult.success(fallback);
            }
        };
    }

    /**
     * Returns the codec unchanged, since no lifecycle is tracked; the library's stable() marks the
     * codec with a stable Lifecycle.
     */
    public MapCodec<A> stable() { return this; }

    // ---- factories ----

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(out); }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) { return DataResult.success(value.get()); }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, input)
                        .map(v -> { out.put(name, v); return out; })
                        .mapError(e -> "Field '" + name + "': " + e);
            }

            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                T value = in.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + in.keySet());
                return codec.parse(ops, value).mapError(e -> "Field '" + name + "': " + e);
            }

            @Override public String toString() { return name + ": " + codec; }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec, boolean lenient) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(out);
                return codec.encodeStart(ops, input.get())
                        .map(v -> { out.put(name, v); return out; })
                        .mapError(e -> "Field '" + name + "': " + e);
            }

            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> in) {
                T value = in.get(name);
                if (value == null || ops.isEmptyValue(value)) return DataResult.success(Optional.empty());
                DataResult<A> r = codec.parse(ops, value);
                if (r.isError() && lenient) return DataResult.success(Optional.empty());
                return r.map(Optional::of).mapError(e -> "Field '" + name + "': " + e);
            }

            @Override public String toString() { return name + "?: " + codec; }
        };
    }
}
