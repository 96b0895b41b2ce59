// Stand-in for Minecraft's Registry: values by id, with holders, tags and codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    @Nullable Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(@Nullable T value);

    @Nullable T getValue(@Nullable ResourceKey<T> key);

    @Nullable T getValue(@Nullable Identifier id);

    default Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    default T getValueOrThrow(ResourceKey<T> key) {
        T value = getValue(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    int size();

    Holder<T> wrapAsHolder(T value);

    Registry<T> freeze();

    /** The tags of this registry that have been loaded. */
    default java.util.stream.Stream<HolderSet.Named<T>> getTags() {
        // This default streams no tags, whatever bindTags received, unless an implementation
        // overrides it; Minecraft's registries stream their bound named tags here.
        return java.util.stream.Stream.empty();
    }

    /** Replaces all tags of this registry (called by the tag loader). */
    void bindTags(Map<TagKey<T>, java.util.List<Holder<T>>> tags);

    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> {
                    T value = getValue(id);
                    return value != null ? DataResult.success(value)
                            : DataResult.<T>error(() -> "Unknown registry key in " + key().identifier() + ": " + id);
                },
                value -> {
                    Identifier id = getKey(value);
                    if (id == null) throw new IllegalStateException("Unregistered value in " + key().identifier() + ": " + value);
                    return id;
                });
    }

    default Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> get(id).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key().identifier() + ": " + id)),
                holder -> holder.unwrapKey().map(ResourceKey::identifier)
                        .orElseThrow(() -> new IllegalStateException("Unregistered holder in " + key().identifier() + ": " + holder)));
    }

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((WritableRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((WritableRegistry<T>) registry).register(key, value, RegistrationInfo.BUILT_IN);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }
}
