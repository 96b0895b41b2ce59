// Stand-in for Fabric API's AttachmentType: the declaration of a value attached per entity
// (Entity keeps the values; see Entity.getAttached and friends).
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentType<A> {
    private final Identifier identifier;
    private final @Nullable Supplier<A> initializer;
    private final @Nullable Codec<A> persistenceCodec;
    private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
    private final boolean copyOnDeath;

    AttachmentType(Identifier identifier, @Nullable Supplier<A> initializer, @Nullable Codec<A> persistenceCodec,
                   @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, boolean copyOnDeath) {
        this.identifier = identifier;
        this.initializer = initializer;
        this.persistenceCodec = persistenceCodec;
        this.syncCodec = syncCodec;
        this.copyOnDeath = copyOnDeath;
    }

    public Identifier identifier() {
        return identifier;
    }

    /** Gives the value getAttachedOrCreate attaches when none is there; null when the type has none. */
    public @Nullable Supplier<A> initializer() {
        return initializer;
    }

    /** Saves and loads the value with the entity; null when it is not saved. */
    public @Nullable Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    public boolean isPersistent() {
        return persistenceCodec != null;
    }

    public boolean isSynced() {
        return syncCodec != null;
    }

    /** The value moves to the new player entity when a player respawns after death. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
