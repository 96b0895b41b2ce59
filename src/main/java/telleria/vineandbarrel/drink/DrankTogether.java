/*
 * Carries a group cheer to any code that has subscribed. post() hands the record to each listener
 * in the order they were added. The copy-on-write list lets a listener add or remove listeners
 * during post without disturbing that delivery.
 */
package telleria.vineandbarrel.drink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Posted when two or more players cheer together. */
public record DrankTogether(ServerLevel level, List<Player> players) {

    private static final List<Consumer<DrankTogether>> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(Consumer<DrankTogether> listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(Consumer<DrankTogether> listener) {
        LISTENERS.remove(listener);
    }

    /**
     * With no listeners, the event is simply dropped.
     */
    public static void post(DrankTogether cheers) {
        LISTENERS.forEach(listener -> listener.accept(cheers));
    }
}
