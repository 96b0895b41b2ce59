// Stand-in for Fabric API's EventFactory: makes array-backed events.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /** The invoker factory gets the listeners in call order and returns one callback that runs them. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
