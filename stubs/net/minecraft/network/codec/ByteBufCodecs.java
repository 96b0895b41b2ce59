// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs over netty buffers.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarInt(buf, v), buf -> FriendlyByteBuf.readVarInt(buf));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG =
            StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarLong(buf, v), buf -> FriendlyByteBuf.readVarLong(buf));
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private ByteBufCodecs() {}

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength),
                buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    /** A presence flag, then the value. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A var-int count, then the elements. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buf, list) -> {
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            // The decoded count sizes the list directly here, while Minecraft caps the initial
            // capacity at 65536.
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    /** A var-int count, then key and value for each entry. */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return StreamCodec.of((buf, map) -> {
            FriendlyByteBuf.writeVarInt(buf, map.size());
            map.forEach((k, v) -> {
                keys.encode(buf, k);
                values.encode(buf, v);
            });
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            // The map factory gets the raw decoded count here, while Minecraft passes at most
            // 65536.
            M map = factory.apply(size);
            for (int i = 0; i < size; i++) {
                K k = keys.decode(buf);
                map.put(k, values.decode(buf));
            }
            return map;
        });
    }
}
