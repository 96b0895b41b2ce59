// Stand-in for Minecraft's SoundManager: plays nothing, but tells its listeners about each sound (at a range of 16 blocks).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundEventListener> listeners = new ArrayList<>();

    public void play(SoundInstance sound) {
        WeighedSoundEvents events = new WeighedSoundEvents(sound.getIdentifier());
        // Always 16 here; Minecraft scales the sound's attenuation distance by its volume, floored
        // at 1.
        float range = sound.getAttenuation() == SoundInstance.Attenuation.NONE ? Float.POSITIVE_INFINITY : 16.0F;
        for (SoundEventListener l : List.copyOf(listeners)) l.onPlaySound(sound, events, range);
    }

    public void addListener(SoundEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SoundEventListener listener) {
        listeners.remove(listener);
    }
}
