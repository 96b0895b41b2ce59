// Stand-in for Minecraft's GameEventListenerRegistry: the game-event listeners of one chunk section.
package net.minecraft.world.level.gameevent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class GameEventListenerRegistry {
    private final ServerLevel level;
    private final List<GameEventListener> listeners = new ArrayList<>();

    public GameEventListenerRegistry(ServerLevel level) {
        this.level = level;
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    public void register(GameEventListener listener) {
        listeners.add(listener);
    }

    public void unregister(GameEventListener listener) {
        listeners.remove(listener);
    }

    /** Calls {@code visitor} for each listener within its radius of {@code pos}; true if any was visited. */
    public boolean visitInRangeListeners(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context, ListenerVisitor visitor) {
        boolean visited = false;
        for (GameEventListener listener : List.copyOf(listeners)) {
            Optional<Vec3> at = listener.getListenerSource().getPosition(level);
            // Exact distance between the two points here; the game compares the blocks containing
            // them, so near a block edge the results can differ.
            if (at.isPresent() && at.get().distanceToSqr(pos) <= (double) listener.getListenerRadius() * listener.getListenerRadius()) {
                visited = true;
                visitor.visit(listener, at.get());
            }
        }
        return visited;
    }

    @FunctionalInterface
    public interface ListenerVisitor {
        void visit(GameEventListener listener, Vec3 listenerPos);
    }
}
