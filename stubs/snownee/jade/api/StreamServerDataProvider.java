// Stand-in for Jade's StreamServerDataProvider: only what this mod calls.
package snownee.jade.api;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.jspecify.annotations.Nullable;

public interface StreamServerDataProvider<T extends Accessor<?>, D> extends IServerDataProvider<T> {
    @Nullable D streamData(T accessor);

    StreamCodec<RegistryFriendlyByteBuf, D> streamCodec();

    /** The data as the client receives it; this stand-in has no network, so it asks streamData directly. */
    default Optional<D> decodeFromData(T accessor) {
        return Optional.ofNullable(streamData(accessor));
    }
}
