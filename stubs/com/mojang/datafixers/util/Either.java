// Stand-in for DataFixerUpper's Either: only what this mod and the stand-in codecs call.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper's Either, which implements App over its Mu kind, this stub implements no
 * App, so it cannot be passed where a kind-typed value is expected.
 */
public abstract sealed class Either<L, R> {
    private Either() {
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Left<>(value);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Right<>(value);
    }

    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    public Optional<L> left() {
        return map(Optional::of, r -> Optional.empty());
    }

    public Optional<R> right() {
        return map(l -> Optional.empty(), Optional::of);
    }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        left().ifPresent(consumer);
        return this;
    }

    public Either<L, R> ifRight(Consumer<? super R> consumer) {
        right().ifPresent(consumer);
        return this;
    }

    private static final class Left<L, R> extends Either<L, R> {
        private final L value;

        Left(L value) { this.value = value; }

        @Override
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
            return l.apply(value);
        }

        @Override public boolean equals(Object o) { return o instanceof Left<?, ?> other && Objects.equals(value, other.value); }
        @Override public int hashCode() { return Objects.hashCode(value); }
        @Override public String toString() { return "Left[" + value + "]"; }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;

        Right(R value) { this.value = value; }

        @Override
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
            return r.apply(value);
        }

        @Override public boolean equals(Object o) { return o instanceof Right<?, ?> other && Objects.equals(value, other.value); }
        @Override public int hashCode() { return Objects.hashCode(value); }
        @Override public String toString() { return "Right[" + value + "]"; }
    }
}
