// Stand-in for Fabric API's AttachmentRegistry: creates attachment types, one per id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Drops the sync predicate: unlike Fabric API, which keeps it with the type to pick the players
 * who receive the value, this stub only records whether a sync codec was given.
 */
public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> configure) {
        Builder<A> builder = new Builder<>();
        configure.accept(builder);
        if (builder.copyOnDeath && builder.persistenceCodec == null) {
            throw new IllegalStateException("Attachment " + id + " copies on death but is not persistent");
        }
        AttachmentType<A> type = new AttachmentType<>(id, builder.initializer, builder.persistenceCodec,
                builder.syncCodec, builder.copyOnDeath);
        if (TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalArgumentException("Attachment type " + id + " is already registered");
        }
        return type;
    }

    /** Stand-in only: the type registered under the id (for loading saved attachments), or null. */
    public static @Nullable AttachmentType<?> get(Identifier id) {
        return TYPES.get(id);
    }

    public static final class Builder<A> {
        private @Nullable Supplier<A> initializer;
        private @Nullable Codec<A> persistenceCodec;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
        private boolean copyOnDeath;

        private Builder() {
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder<A> persistent(Codec<A> codec) {
            this.persistenceCodec = codec;
            return this;
        }

        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            // Synced to every player the predicate picks; nothing is sent here.
            this.syncCodec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }
    }
}
