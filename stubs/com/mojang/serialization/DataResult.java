// Stand-in for DataFixerUpper's DataResult (not the real library): a decoded/encoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A final class with a nullable error supplier, whereas DataFixerUpper's DataResult is an
 * interface with Success and Error records carrying a Lifecycle, which is not tracked here.
 */
public final class DataResult<R> {
    private final R value;            // success value, or partial value of an error (may be null)
    private final Supplier<String> error; // null on success

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, message); }

    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return error == null ? Optional.empty() : Optional.of(new Error<>(error, value)); }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.get());
        return value;
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.get());
        return Optional.ofNullable(value);
    }

    public Optional<R> resultOrPartial() { return Optional.ofNullable(value); }

    public <T> DataResult<T> map(Function<? super R, ? extends T> fn) {
        if (error == null) return success(fn.apply(value));
        return new DataResult<>(value == null ? null : fn.apply(value), error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> fn) {
        if (error == null) return fn.apply(value);
        if (value == null) return new DataResult<>(null, error);
        DataResult<T> next = fn.apply(value);
        Supplier<String> first = error;
        if (next.error == null) return new DataResult<>(next.value, first);
        Supplier<String> second = next.error;
        return new DataResult<>(next.value, () -> first.get() + "; " + second.get());
    }

    public DataResult<R> mapError(Function<String, String> fn) {
        if (error == null) return this;
        Supplier<String> old = error;
        return new DataResult<>(value, () -> fn.apply(old.get()));
    }

    public DataResult<R> orElse(R fallback) { return error == null ? this : success(fallback); }
    @Override public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "'" + (value != null ? ": " + value : "") + "]";
    }

    /**
     * The partial is a bare, possibly null R here; the library's Error holds it as an Optional.
     */
    public record Error<R>(Supplier<String> messageSupplier, R partial) {
        public String message() { return messageSupplier.get(); }
    }
}
