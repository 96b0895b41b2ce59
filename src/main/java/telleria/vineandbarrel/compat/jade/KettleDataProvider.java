/*
 * Runs on the server to read a kettle's current and total brew time, and sends them to the client
 * as a Progress pair. KettleProvider decodes the pair under the same UID to show the brewing
 * percentage.
 */
package telleria.vineandbarrel.compat.jade;

import io.netty.buffer.ByteBuf;

import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.StreamServerDataProvider;

/**
 * Sends how far a kettle has got with its brew from the server to the Jade tooltip.
 */
public enum KettleDataProvider implements StreamServerDataProvider<BlockAccessor, KettleDataProvider.Progress> {

    INSTANCE;

    @Override
    public Identifier getUid() {
        // Shares KettleProvider's UID so that the client-side decode in KettleProvider finds this
        // data.
        return KettleProvider.UID;
    }

    @Override
    public Progress streamData(BlockAccessor accessor) {
        // The unchecked cast relies on VBJadePlugin binding this provider only to
        // BrewKettleBlockEntity.
        BrewKettleBlockEntity kettle = (BrewKettleBlockEntity)accessor.getBlockEntity();

        return new Progress(kettle.getBrewTime(), kettle.getBrewTimeTotal());
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, Progress> streamCodec() {
        // cast() adapts the plain ByteBuf codec to the registry-aware buffer type that Jade asks
        // for, since Progress needs no registry data.
        return Progress.STREAM_CODEC.cast();
    }

    public record Progress(int time, int total) {

        /**
         * Writes time and then total as variable-length ints, and decoding reads them back in the
         * same order.
         */
        static final StreamCodec<ByteBuf, Progress> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Progress::time, ByteBufCodecs.VAR_INT, Progress::total, Progress::new);
    }
}
