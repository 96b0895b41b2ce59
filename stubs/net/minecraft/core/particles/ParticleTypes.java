// Stand-in for Minecraft's ParticleTypes: the vanilla particle types this mod names, registered under their vanilla ids when this class loads.
package net.minecraft.core.particles;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class ParticleTypes {
    public static final SimpleParticleType WAX_ON = register("wax_on", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> BLOCK = registerWithCodec("block", (ParticleType<BlockParticleOption> type) -> BlockState.CODEC
            .xmap(state -> new BlockParticleOption(type, state), BlockParticleOption::getState).fieldOf("block_state"));
    /**
     * This codec takes plain numbers only; vanilla's dust codec also accepts the color as a float
     * list and rejects a scale outside 0.01 through 4.
     */
    public static final ParticleType<DustParticleOptions> DUST = registerWithCodec("dust", (ParticleType<DustParticleOptions> type) -> Codec.mapPair(
                    Codec.INT.fieldOf("color"), Codec.FLOAT.fieldOf("scale"))
            .xmap(p -> new DustParticleOptions(p.getFirst(), p.getSecond()),
                    o -> com.mojang.datafixers.util.Pair.of(o.getColor(), o.getScale())));

    /** {"type": "<particle type id>", ...the type's own fields}. */
    public static final Codec<ParticleOptions> CODEC = BuiltInRegistries.PARTICLE_TYPE.byNameCodec()
            .dispatch("type", ParticleOptions::getType, ParticleType::codec);

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), type);
    }

    /** A type whose options go over the network as their JSON text. */
    private static <T extends ParticleOptions> ParticleType<T> registerWithCodec(String name, Function<ParticleType<T>, MapCodec<T>> codec) {
        // Options of these types go over the network as JSON text here; vanilla writes them with
        // binary stream codecs, so the bytes differ.
        return register(name, new ParticleType<T>(false) {
            private final MapCodec<T> mapCodec = codec.apply(this);
            private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec = StreamCodec.of(
                    (buf, value) -> buf.writeUtf(mapCodec.codec().encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString()),
                    buf -> mapCodec.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());

            @Override
            public MapCodec<T> codec() {
                return mapCodec;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                return streamCodec;
            }
        });
    }
}
