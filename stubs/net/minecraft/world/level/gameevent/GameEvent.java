// Stand-in for Minecraft's GameEvent: vibration-style world events (block placed, fluid picked up, ...) with their context.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public final class GameEvent {
    public static final Holder<GameEvent> BLOCK_CHANGE = register("block_change");
    public static final Holder<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder<GameEvent> BLOCK_PLACE = register("block_place");
    public static final Holder<GameEvent> FLUID_PICKUP = register("fluid_pickup");
    public static final Holder<GameEvent> FLUID_PLACE = register("fluid_place");

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    private static Holder<GameEvent> register(String name) {
        // A direct holder registered nowhere, whereas Minecraft registers each game event and
        // hands out registry references.
        return Holder.direct(new GameEvent(name, 16));
    }

    public int notificationRadius() {
        return notificationRadius;
    }

    @Override
    public String toString() {
        return "GameEvent{" + name + "}";
    }

    /** Who caused the event and the block state it concerns, either may be absent. */
    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity sourceEntity) {
            return new Context(sourceEntity, null);
        }

        public static Context of(@Nullable BlockState affectedState) {
            return new Context(null, affectedState);
        }

        public static Context of(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
            return new Context(sourceEntity, affectedState);
        }
    }
}
