// Stand-in for Fabric API's Event: keeps its listeners by phase and rebuilds the invoker that calls them in order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class Event<T> {
    /** The phase of listeners registered without one. */
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    /** Listeners per phase, phases in the order first seen. */
    private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
    /** Pairs (first, second): first runs before second. */
    private final List<Identifier[]> orderings = new ArrayList<>();
    private volatile T invoker;
    /** Every event made, for the launcher's printout. */
    private static final List<Event<?>> ALL = new ArrayList<>();
    /** The class whose static initializer made this event. */
    private final Class<?> owner;
    private int listeners;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.owner = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> c != Event.class && c != EventFactory.class).findFirst().orElse(Event.class));
        synchronized (ALL) {
            ALL.add(this);
        }
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
    }

    /** Calls every listener registered so far; fetch it anew for each call. */
    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(Identifier phase, T listener) {
        // A null phase or listener is accepted here, while Fabric rejects either at once; a null
        // listener fails only when the invoker reaches it.
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        listeners++;
        rebuild();
    }

    /** Listeners of phase first run before those of phase second. */
    public synchronized void addPhaseOrdering(Identifier first, Identifier second) {
        if (first.equals(second)) throw new IllegalArgumentException("Phase ordered after itself: " + first);
        phases.computeIfAbsent(first, p -> new ArrayList<>());
        phases.computeIfAbsent(second, p -> new ArrayList<>());
        orderings.add(new Identifier[]{first, second});
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        List<T> ordered = new ArrayList<>();
        for (Identifier phase : sortedPhases()) ordered.addAll(phases.get(phase));
        T[] listeners = (T[]) Array.newInstance(type, ordered.size());
        invoker = invokerFactory.apply(ordered.toArray(listeners));
    }

    /** Phases sorted by the orderings; ties and cycles keep the order the phases were first seen. */
    private List<Identifier> sortedPhases() {
        Set<Identifier> left = new LinkedHashSet<>(phases.keySet());
        List<Identifier> sorted = new ArrayList<>();
        while (!left.isEmpty()) {
            Identifier next = null;
            for (Identifier phase : left) {
                boolean blocked = false;
                for (Identifier[] pair : orderings) {
                    if (pair[1].equals(phase) && left.contains(pair[0])) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    next = phase;
                    break;
                }
            }
            if (next == null) next = left.iterator().next();
            left.remove(next);
            sorted.add(next);
        }
        return sorted;
    }

    /** Stand-in only: "Owner.FIELD (count)" for each event that has listeners. */
    public static List<String> withListeners() {
        List<String> names = new ArrayList<>();
        synchronized (ALL) {
            for (Event<?> event : ALL) {
                if (event.listeners == 0) continue;
                String name = event.owner.getSimpleName();
                // Only public fields are searched, so an event kept in a non-public field is
                // listed by its class name alone.
                for (java.lang.reflect.Field field : event.owner.getFields()) {
                    try {
                        if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.get(null) == event) {
                            name += "." + field.getName();
                        }
                    } catch (IllegalAccessException ignored) {
                        // not readable: the class name alone
                    }
                }
                names.add(name + " (" + event.listeners + ")");
            }
        }
        return names;
    }
}
