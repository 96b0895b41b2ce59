// Stand-in for DataFixerUpper's DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import org.jspecify.annotations.Nullable;

/**
 * Carries no Lifecycle, unlike DataResult in DataFixerUpper, where every success and error also
 * records one and the combinators merge them.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.of(partial));
    }

    Optional<R> result();

    /** The value, or the partial value of an error. */
    Optional<R> partialOrResult();

    Optional<Error<R>> error();

    default boolean isSuccess() { return this instanceof Success; }

    default boolean isError() { return this instanceof Error; }

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    DataResult<R> setPartial(R partial);

    /** Reports an error to onError and returns the value or else the partial value. */
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) {
            onError.accept(e.message());
        }
        return partialOrResult();
    }

    default Optional<R> resultOrPartial() {
        return partialOrResult();
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> e) {
            throw exception.apply(e.message());
        }
        return ((Success<R>) this).value();
    }

    /** Both results combined: the errors joined with "; ", the values by the function. */
    default <R2, S> DataResult<S> apply2(java.util.function.BiFunction<R, R2, S> function, DataResult<R2> other) {
        if (this instanceof Success<R> a && other instanceof Success<R2> b) {
            return success(function.apply(a.value(), b.value()));
        }
        Optional<R> pa = partialOrResult();
        Optional<R2> pb = other.partialOrResult();
        Supplier<String> message = () -> joinErrors(this, other);
        return pa.isPresent() && pb.isPresent()
                ? error(message, function.apply(pa.get(), pb.get()))
                : error(message);
    }

    private static String joinErrors(DataResult<?> a, DataResult<?> b) {
        String ma = a instanceof Error<?> e ? e.message() : null;
        String mb = b instanceof Error<?> e ? e.message() : null;
        if (ma == null) return mb;
        if (mb == null) return ma;
        return ma + "; " + mb;
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.of(value); }
        @Override public Optional<R> partialOrResult() { return Optional.of(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }
        @Override public DataResult<R> mapError(UnaryOperator<String> function) { return this; }
        @Override public DataResult<R> setPartial(R partial) { return this; }
        @Override public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<R> partialOrResult() { return partialValue; }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<T> next = function.apply(partialValue.get());
            if (next instanceof Error<T> e) {
                return new Error<>(() -> message() + "; " + e.message(), e.partialValue());
            }
            return new Error<>(messageSupplier, next.result());
        }
        @Override public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue);
        }
        @Override public DataResult<R> setPartial(@Nullable R partial) {
            return new Error<>(messageSupplier, Optional.ofNullable(partial));
        }
        @Override public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }
}
