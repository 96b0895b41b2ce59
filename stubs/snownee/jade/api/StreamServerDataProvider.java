// Stand-in for Jade's StreamServerDataProvider: only what this mod calls.
package snownee.jade.api;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jspecify.annotations.Nullable;
import snownee.jade.impl.WailaHost;

public interface StreamServerDataProvider<T extends Accessor<?>, D> extends IServerDataProvider<T> {
    @Nullable D streamData(T accessor);

    StreamCodec<RegistryFriendlyByteBuf, D> streamCodec();

    /**
     * The data as the client receives it; this stand-in has no network, so it asks streamData directly,
     * and, as Jade's server, only for a block entity of a class the provider was registered for.
     */
    default Optional<D> decodeFromData(T accessor) {
        BlockEntity entity = accessor instanceof BlockAccessor block ? block.getBlockEntity() : null;
        WailaHost host = WailaHost.current();
        return entity != null && host != null && host.dataProviders(entity).contains(this)
                ? Optional.ofNullable(streamData(accessor)) : Optional.empty();
    }
}
