// Stand-in for Minecraft's ParticleEngine: holds and ticks the particles of one level (drawing does nothing).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import org.jspecify.annotations.Nullable;

/** Implements the mod's ParticleEngineAccessor, as the accessor mixin makes the game's class do (the stand-in applies no mixins). */
public class ParticleEngine implements telleria.vineandbarrel.mixin.ParticleEngineAccessor {
    protected ClientLevel level;
    private final ParticleResources resourceManager;
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(ClientLevel level, ParticleResources resources) {
        this.level = level;
        this.resourceManager = resources;
    }

    @Override
    public ParticleResources vineandbarrel$resources() {
        return resourceManager;
    }

    public void add(Particle particle) {
        // This stub adds the particle at once, while Minecraft's queues new particles and takes
        // them in on the next tick.
        particles.add(particle);
    }

    @SuppressWarnings("unchecked")
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) resourceManager.providers
                .get(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed, level.getRandom());
        if (particle != null) add(particle);
        return particle;
    }

    public void tick() {
        // This list has no cap, while Minecraft's limits the particles per render group and drops
        // the oldest.
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public void extract(ParticlesRenderState state, Frustum frustum, Camera camera, float partialTick) {
    }

    public void clearParticles() {
        particles.clear();
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }
}
