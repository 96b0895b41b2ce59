// Stand-in for Minecraft's DataComponentType: a registered component type with its codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public interface DataComponentType<T> {
    /** The persistent codec; null for a type that is not saved. */
    @Nullable Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default boolean isTransient() {
        return codec() == null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        private @Nullable Codec<T> codec;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * This stub ignores the call and returns the builder unchanged; vanilla wraps the
         * persistent codec in a cache of its encoded values.
         */
        public Builder<T> cacheEncoding() {
            return this;
        }

        /**
         * Here the stream codec stays null when none was set; vanilla derives one from the
         * persistent codec, and throws if neither codec was set.
         */
        public DataComponentType<T> build() {
            return new Simple<>(codec, streamCodec);
        }
    }

    record Simple<T>(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec)
            implements DataComponentType<T> {
        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public String toString() {
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return id != null ? id.toString() : "DataComponentType[unregistered]";
        }
    }
}
