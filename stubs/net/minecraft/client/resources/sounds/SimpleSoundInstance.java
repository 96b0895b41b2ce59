// Stand-in for Minecraft's SimpleSoundInstance: a sound with fixed settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier id;
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final boolean looping;
    private final int delay;
    private final Attenuation attenuation;
    private final double x;
    private final double y;
    private final double z;
    private final boolean relative;

    public SimpleSoundInstance(Identifier id, SoundSource source, float volume, float pitch, RandomSource random,
            boolean looping, int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        // The random argument is dropped here; Minecraft keeps it to choose among the sound
        // event's variants.
        this.id = id;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.delay = delay;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    @Override public Identifier getIdentifier() { return id; }

    @Override public SoundSource getSource() { return source; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }

    @Override public double getX() { return x; }

    @Override public double getY() { return y; }

    @Override public double getZ() { return z; }

    @Override public boolean isRelative() { return relative; }

    @Override public Attenuation getAttenuation() { return attenuation; }
}
