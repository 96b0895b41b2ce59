package telleria.vineandbarrel.tipsy.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** One dizzy star, circling above a blacked-out player. */
public class DizzyStarParticle extends SingleQuadParticle {
    /** Ticks a star lives. */
    public static final int LIFETIME = 30;
    /** Ticks between star spawns. */
    public static final int SPAWN_EVERY = 6;

    private static final float RADIUS = 0.32F; // blocks, wide enough the ring reads as spinning
    private static final float TURN = 0.20943952F; // per tick: one loop per lifetime
    private static final int FADE = 5;        // ticks to fade in and out
    private static final int TWINKLE = 3;     // ticks per frame of the 2-frame sprite

    private final SpriteSet sprites;
    private final double cx, cy, cz;
    private final int twinkleOffset; // so the stars don't twinkle in step

    protected DizzyStarParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites, RandomSource random) {
        super(level, x + RADIUS, y, z, sprites.get(0, 1)); // the orbit's starting point
        this.sprites = sprites;
        this.cx = x;
        this.cy = y;
        this.cz = z;
        this.lifetime = LIFETIME;
        this.gravity = 0F;
        this.hasPhysics = false;
        this.quadSize = 0.085F;
        this.alpha = 0F;
        // The offset is from 0 to 5.
        this.twinkleOffset = random.nextInt(SPAWN_EVERY);
        place();
        // The old position is set after placing, so the first frame does not interpolate from the
        // unplaced point.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
    }

    private void place() {
        float angle = this.age * TURN;
        this.x = this.cx + Mth.cos(angle) * RADIUS;
        this.z = this.cz + Mth.sin(angle) * RADIUS;
        this.y = this.cy + Mth.sin(angle * 2F) * 0.04F; // the faintest bob
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The post-increment compares the age before this tick.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // once no player shows stars here any more, fade out
        if (this.lifetime > this.age + FADE && !BlackoutClient.starsCircle(this.cx, this.cy, this.cz)) {
            // This only ever shortens the life, and once shortened the guard stops it being pushed
            // back each tick.
            this.lifetime = this.age + FADE;
        }

        this.place();
        // The frame alternates every TWINKLE ticks, shifted per star.
        this.setSprite(this.sprites.get(((this.age + this.twinkleOffset) / TWINKLE) % 2, 1));
        // Alpha rises over the first FADE ticks and falls over the last: at age 2 it is 0.4.
        this.alpha = Mth.clamp(Math.min(this.age, this.lifetime - this.age) / (float) FADE, 0F, 1F);
    }

    @Override
    protected int getLightCoords(float tickDelta) {
        return 0xF000F0; // full brightness
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
            return new DizzyStarParticle(level, x, y, z, this.sprites, random);
        }
    }
}
