// Stand-in for Minecraft's ColorParticleOption: a particle carrying an ARGB color.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    /** The color is written as an ARGB int under "color". */
    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        // Only a plain int decodes here; vanilla's ARGB color codec also accepts a list of four
        // floats.
        return Codec.INT.xmap(color -> new ColorParticleOption(type, color), option -> option.color).fieldOf("color");
    }

    public static StreamCodec<? super ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return ByteBufCodecs.INT.map(color -> new ColorParticleOption(type, color), option -> option.color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
        return create(type, 0xFF000000 | (Math.round(r * 255) & 0xFF) << 16 | (Math.round(g * 255) & 0xFF) << 8 | (Math.round(b * 255) & 0xFF));
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public float getRed() {
        return (color >> 16 & 0xFF) / 255.0F;
    }

    public float getGreen() {
        return (color >> 8 & 0xFF) / 255.0F;
    }

    public float getBlue() {
        return (color & 0xFF) / 255.0F;
    }
}
