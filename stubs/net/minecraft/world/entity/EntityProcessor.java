// Stand-in for Minecraft's EntityProcessor: a step applied to a loaded entity.
package net.minecraft.world.entity;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface EntityProcessor {
    EntityProcessor NOP = entity -> entity;

    @Nullable Entity process(Entity entity);
}
