// Stand-in for Minecraft's ParticleProvider: makes a particle of one type.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    @Nullable Particle createParticle(T options, ClientLevel level, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed, RandomSource random);

    interface Sprite<T extends ParticleOptions> {
        @Nullable SingleQuadParticle createParticle(T options, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed, RandomSource random);
    }
}
