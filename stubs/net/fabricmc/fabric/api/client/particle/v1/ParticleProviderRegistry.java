// Stand-in for Fabric API's ParticleProviderRegistry: records the particle provider factory per particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jspecify.annotations.Nullable;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleProvider<?>> providers = new ConcurrentHashMap<>();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    /** The factory is called with the type's sprites once the particle textures are loaded. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> factory) {
        // The factory is only stored: this stub never calls it, unlike Fabric, which builds the
        // provider from the loaded particle sprites.
        providers.put(type, factory);
    }

    /** Stand-in only: the factory registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable PendingParticleProvider<T> get(ParticleType<T> type) {
        return (PendingParticleProvider<T>) providers.get(type);
    }

    @FunctionalInterface
    public interface PendingParticleProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
