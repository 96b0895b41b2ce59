// Stand-in for Minecraft's ParticleResources: the registered particle providers and sprites.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class ParticleResources {
    final Map<Identifier, ParticleProvider<?>> providers = new HashMap<>();

    /**
     * Keyed by Identifier; Minecraft's register takes a ParticleType.
     */
    public <T extends net.minecraft.core.particles.ParticleOptions> void register(Identifier type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public Map<Identifier, ParticleProvider<?>> providers() {
        return providers;
    }
}
