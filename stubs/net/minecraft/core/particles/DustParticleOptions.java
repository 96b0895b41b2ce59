// Stand-in for Minecraft's DustParticleOptions: colored dust of a given scale.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
        // The scale is stored unclamped here; vanilla clamps it to 0.01 through 4.
        this.scale = scale;
    }

    public int getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
