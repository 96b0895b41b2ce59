// Stand-in for Minecraft's CollisionContext: who a shape is asked for (plain).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public interface CollisionContext {
    static CollisionContext empty() {
        return EntityContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityContext(entity);
    }

    default @Nullable Entity getEntity() {
        return null;
    }

    record EntityContext(@Nullable Entity entity) implements CollisionContext {
        static final EntityContext EMPTY = new EntityContext(null);

        @Override
        public @Nullable Entity getEntity() {
            return entity;
        }
    }
}
