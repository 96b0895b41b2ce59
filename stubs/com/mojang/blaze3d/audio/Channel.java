// Stand-in for Minecraft's sound Channel (an OpenAL source): only the mixin target of the mod's ChannelMixin.
package com.mojang.blaze3d.audio;

public class Channel {
    private final int source;

    private Channel(int source) {
        this.source = source;
    }

    /**
     * Both attenuation methods are empty here, whereas Minecraft's set the OpenAL source's
     * distance settings.
     */
    public void linearAttenuation(float maxDistance) {
    }

    public void disableAttenuation() {
    }
}
