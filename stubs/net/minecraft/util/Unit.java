// Stand-in for Minecraft's Unit: the single "no value" value, with codecs that write nothing.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.stream.Stream;
import net.minecraft.network.codec.StreamCodec;

public enum Unit {
    INSTANCE;

    public static final Codec<Unit> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Unit, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(INSTANCE, input));
        }

        @Override
        public <T> DataResult<T> encode(Unit input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createMap(Stream.empty()));
        }
    };
    public static final StreamCodec<ByteBuf, Unit> STREAM_CODEC = StreamCodec.of((buf, unit) -> {}, buf -> INSTANCE);
}
