// Stand-in for Minecraft's Lighting: only what this mod calls (no drawing).
package com.mojang.blaze3d.platform;

public class Lighting {
    /**
     * This does nothing here, unlike Minecraft's, which sets up the lights used when drawing.
     */
    public void setupFor(Entry entry) {
    }

    public enum Entry {
        LEVEL
    }
}
