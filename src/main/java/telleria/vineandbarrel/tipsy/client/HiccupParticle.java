/*
 * A client-side bubble particle that rises a fixed distance each tick and fades from opaque to
 * clear over a twelve-tick life; its nested Provider builds one for each spawn request.
 */
package telleria.vineandbarrel.tipsy.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** One small bubble at the mouth of a hiccuping entity: it drifts up a little and fades. */
public class HiccupParticle extends SingleQuadParticle {
    /** Ticks a bubble lives. */
    public static final int LIFETIME = 12;

    private static final float RISE = 0.01F; // blocks per tick

    protected HiccupParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        // The sprite is chosen once here as the first of the set, and tick never changes it, so
        // the bubble never animates.
        super(level, x, y, z, sprites.get(0, 1));
        this.lifetime = LIFETIME;
        this.gravity = 0F;
        this.hasPhysics = false;
        this.quadSize = 0.06F;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        // Stores the current position as the previous one before moving, so rendering can blend
        // between the two; without it the bubble would jump from frame to frame.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // age is tested before it grows, so the bubble moves on ticks 1 through 12 and is removed
        // on the thirteenth, rising 12 × 0.01 = 0.12 blocks in all.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.y += RISE;
        // Full at first, gone by the end of its life.
        this.alpha = Mth.clamp(1F - this.age / (float) this.lifetime, 0F, 1F);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
            return new HiccupParticle(level, x, y, z, this.sprites);
        }
    }
}
