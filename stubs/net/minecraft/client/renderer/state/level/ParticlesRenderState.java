// Stand-in for Minecraft's ParticlesRenderState: the particles of a frame (never drawn).
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

public class ParticlesRenderState {
    public void reset() {
    }

    public void submit(SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
