/*
 * Client particles for the barrel: rising fermentation bubbles, coloured drops from the tap, and
 * sparkles. Each particle class has a nested Provider that holds the SpriteSet, and BarrelClient
 * registers that provider. The provider passes the spawn position and some of the speed arguments
 * to the constructor. Every particle draws the first sprite of its set and picks its lifetime and
 * size when it is built. Each tick it saves the previous position, ages, and removes itself once
 * age reaches lifetime; otherwise it adjusts its speed and moves.
 */
package telleria.vineandbarrel.barrel.client;

import telleria.vineandbarrel.barrel.BarrelRegistry;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class BarrelParticles {

    private BarrelParticles() {
    }

    /**
     * Small bubble drifting upwards and slowing down until it disappears.
     */
    public static class FermentBubble extends SingleQuadParticle {

        /**
         * Of the spawn speeds only ymotion is used; x and z drift are random.
         */
        FermentBubble(ClientLevel level, double x, double y, double z, double ymotion, SpriteSet sprites, RandomSource random) {
            super(level, x, y, z, sprites.first());
            // nextInt(8) yields 0 to 7, so a bubble lives 10 to 17 ticks.
            this.lifetime = 10 + random.nextInt(8);
            this.gravity = 0;
            // Neither gravity nor collision applies, so the bubble rises through blocks.
            this.hasPhysics = false;
            this.quadSize = 0.05F + random.nextFloat() * 0.03F;

            // Horizontal drift stays within ±0.002 per tick on each axis.
            this.xd = (random.nextFloat() - 0.5F) * 0.004F;
            // Upward speed is at least 0.01 plus up to 0.01 more, so a zero or negative ymotion
            // still rises; ymotion 0 gives 0.01 to 0.02.
            this.yd = Math.max(0.01, ymotion) + random.nextFloat() * 0.01F;
            this.zd = (random.nextFloat() - 0.5F) * 0.004F;
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        @Override
        public void tick() {
            this.xo = x;
            this.yo = y;
            this.zo = z;
            // The post-increment compares the age from before this tick: the particle moves on
            // ticks 1 to lifetime and is removed on the tick after.
            if (this.age++ >= this.lifetime) {
                remove();
                return;
            }

            // Slows down as it rises.
            this.yd *= 0.9;
            this.move(this.xd, this.yd, this.zd);
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                           double xspeed, double yspeed, double zspeed, RandomSource random) {
                return new FermentBubble(level, x, y, z, yspeed, this.sprites, random);
            }
        }
    }

    /**
     * Coloured drip: a drop spawned without speed hangs for a moment, then falls and plays a drip sound on landing.
     * A drop spawned with any speed falls at once and stays silent.
     */
    public static class TapDrip extends SingleQuadParticle {
        /**
         * Ticks a drop spawned without speed waits before it starts to fall.
         */
        private static final int HANG_TICKS = 20;

        private final int hangTicks;
        private final boolean silent;
        /**
         * Set on first ground contact, so the sound and the splash happen once.
         */
        private boolean landed;

        TapDrip(ClientLevel level, double x, double y, double z, double xspeed, double yspeed, double zspeed, ColorParticleOption option, SpriteSet sprites) {
            super(level, x, y, z, sprites.first());
            this.setColor(option.getRed(), option.getGreen(), option.getBlue());
            // Any initial speed marks a drop that falls at once without a sound.
            this.silent = xspeed != 0 || yspeed != 0 || zspeed != 0;
            // A hanging drop lives 20 + 60 = 80 ticks; a silent drop lives 0 + 30 = 30.
            this.hangTicks = this.silent ? 0 : HANG_TICKS;
            this.lifetime = this.hangTicks + (this.silent ? 30 : 60);
            // Built-in gravity is off because tick() applies its own fall after the hang period.
            this.gravity = 0;
            this.quadSize = this.silent ? 0.045F : 0.06F;
            // Collision is left on here, unlike the other two particles, so move() can report
            // onGround; the hitbox is 0.02 on each side.
            this.setSize(0.02F, 0.02F);

            this.xd = xspeed;
            this.yd = yspeed;
            this.zd = zspeed;
        }

        @Override
        protected Layer getLayer() {
            return Layer.OPAQUE;
        }

        @Override
        public void tick() {
            this.xo = x;
            this.yo = y;
            this.zo = z;
            if (this.age++ >= this.lifetime) {
                remove();
                return;
            }

            // age has already been incremented, so with hangTicks 20 the fall begins on the tick
            // where age reaches 21; a silent drop accelerates from its first tick. Speed grows by
            // 0.03 per tick with no cap.
            if (this.age > this.hangTicks) {
                this.yd -= 0.03;
            }

            this.move(this.xd, this.yd, this.zd);

            if (this.onGround && !this.landed) {
                this.landed = true;
                this.xd = 0;
                this.zd = 0;
                if (!this.silent) {
                    // Plays at the block containing the drop, at volume 0.3 and pitch 0.9 to 1.1.
                    this.level.playLocalSound(BlockPos.containing(this.x, this.y, this.z), BarrelRegistry.BARREL_DRIP.get(), SoundSource.BLOCKS, 0.3F, 0.9F + this.random.nextFloat() * 0.2F, false);
                }
                // Linger briefly as a slightly larger splash.
                this.lifetime = this.age + 4;
                // With lifetime set to age + 4 above, the drop moves four more ticks from here,
                // even if that runs past its earlier lifetime. The quad grows by 30%, for example
                // from 0.06 to 0.078 for a hanging drop.
                this.quadSize *= 1.3F;
            }
        }

        /**
         * The ColorParticleOption carries the drip colour, and all three speeds pass through
         * unchanged, so the spawner decides between a hanging drop and a falling one.
         */
        public static class Provider implements ParticleProvider<ColorParticleOption> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(ColorParticleOption option, ClientLevel level, double x, double y, double z,
                                           double xspeed, double yspeed, double zspeed, RandomSource random) {
                return new TapDrip(level, x, y, z, xspeed, yspeed, zspeed, option, this.sprites);
            }
        }
    }

    /**
     * Rising sparkle that fades out over its last ticks.
     */
    public static class CheersSparkle extends SingleQuadParticle {

        /**
         * Spawn yspeed isn't passed; vertical speed is always random.
         */
        CheersSparkle(ClientLevel level, double x, double y, double z, double xspeed, double zspeed, SpriteSet sprites, RandomSource random) {
            super(level, x, y, z, sprites.first());
            // Lifetime is 16 to 25 ticks.
            this.lifetime = 16 + random.nextInt(10);
            this.gravity = 0;
            this.hasPhysics = false;
            this.quadSize = 0.12F + random.nextFloat() * 0.04F;

            // The caller's horizontal speed plus up to ±0.01 of jitter.
            this.xd = xspeed + (random.nextFloat() - 0.5F) * 0.02F;
            // Rises at 0.03 to 0.05, damped by 0.92 each tick.
            this.yd = 0.03F + random.nextFloat() * 0.02F;
            this.zd = zspeed + (random.nextFloat() - 0.5F) * 0.02F;
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        @Override
        public void tick() {
            this.xo = x;
            this.yo = y;
            this.zo = z;
            if (this.age++ >= this.lifetime) {
                remove();
                return;
            }
            this.yd *= 0.92;
            this.move(this.xd, this.yd, this.zd);

            // left counts ticks until removal. Over the last 8 ticks alpha falls as left / 8, so
            // left 4 gives 0.5 and the final moving tick gives 0.
            int left = this.lifetime - this.age;
            if (left < 8) {
                this.alpha = left / 8F;
            }
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                           double xspeed, double yspeed, double zspeed, RandomSource random) {
                return new CheersSparkle(level, x, y, z, xspeed, zspeed, this.sprites, random);
            }
        }
    }
}
