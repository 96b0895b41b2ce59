// Stand-in for Minecraft's TagKey: the id of a tag within a registry.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // Builds a new record on each call, while Minecraft interns tag keys; equal keys still
        // compare equal as records.
        return new TagKey<>(registry, location);
    }

    /** The tag's id with a leading '#', as in "#minecraft:logs". */
    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.comapFlatMap(
                s -> s.startsWith("#") ? Identifier.read(s.substring(1)).map(id -> create(registry, id))
                        : DataResult.error(() -> "Not a tag id: " + s),
                tag -> "#" + tag.location());
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) {
        return registry.equals(other);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> other) {
        return isFor(other) ? Optional.of((TagKey<E>) this) : Optional.empty();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
