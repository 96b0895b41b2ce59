// Stand-in for Minecraft's WeighedSoundEvents: the sound files of one sound event (none here).
package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;

public class WeighedSoundEvents {
    private final Identifier location;

    public WeighedSoundEvents(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }
}
