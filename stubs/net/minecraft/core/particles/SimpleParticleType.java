// Stand-in for Minecraft's SimpleParticleType: a particle type that is its own options.
package net.minecraft.core.particles;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final MapCodec<SimpleParticleType> codec = new MapCodec<>() {
        @Override
        public <T> DataResult<SimpleParticleType> decode(DynamicOps<T> ops, Map<String, T> input) {
            return DataResult.success(SimpleParticleType.this);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SimpleParticleType input, DynamicOps<T> ops, Map<String, T> out) {
            return DataResult.success(out);
        }
    };
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec = StreamCodec.unit(this);

    protected SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public MapCodec<SimpleParticleType> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return streamCodec;
    }
}
