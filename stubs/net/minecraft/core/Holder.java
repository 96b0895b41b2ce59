// Stand-in for Minecraft's Holder: a value, registered (Reference, with key and tags) or direct.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(Identifier id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    default boolean is(Holder<T> other) {
        return equals(other) || (unwrapKey().isPresent() && unwrapKey().equals(other.unwrapKey()));
    }

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    default String getRegisteredName() {
        return unwrapKey().map(key -> key.identifier().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public boolean is(Identifier id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    /** A registered holder: its key, its value once bound, and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private @Nullable T value;
        /**
         * Tags start as an empty set here, so is(tag) is false and tags() is empty before binding;
         * Minecraft's Reference throws an IllegalStateException instead.
         */
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(ResourceKey<T> key, @Nullable T value) {
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(ResourceKey<T> key) {
            return new Reference<>(key, null);
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }

        @Override public boolean isBound() { return value != null; }
        @Override public boolean is(Identifier id) { return key.identifier().equals(id); }
        @Override public boolean is(ResourceKey<T> other) { return key == other; }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        void bindValue(T value) {
            // Rebinding to a different value throws for every reference here; in Minecraft only
            // intrusive references check this, and stand-alone ones are simply rebound.
            if (this.value != null && this.value != value) throw new IllegalStateException("Can't change holder " + key + " value");
            this.value = value;
        }

        void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
