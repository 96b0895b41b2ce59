/*
 * Generated accessor exposing the particle engine's private particle resources.
 */
package telleria.vineandbarrel.mixin;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the particle engine's private particle resources.
 */
@Mixin(ParticleEngine.class)
public interface ParticleEngineAccessor {
	@Accessor("resourceManager")
	ParticleResources vineandbarrel$resources();
}
