// Stand-in for Minecraft's SoundEventListener: hears each sound the client plays.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

@FunctionalInterface
public interface SoundEventListener {
    void onPlaySound(SoundInstance sound, WeighedSoundEvents events, float range);
}
