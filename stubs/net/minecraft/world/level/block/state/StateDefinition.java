// Stand-in for Minecraft's StateDefinition: a block's properties and its states, made on first use and shared.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.state.properties.Property;
import org.jspecify.annotations.Nullable;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    /** Makes the state object for one combination of values (in property order). */
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, ?> definition, List<Comparable<?>> values);
    }

    private final O owner;
    private final Factory<O, S> factory;
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    private final Map<List<Comparable<?>>, S> states = new ConcurrentHashMap<>();
    private @Nullable List<S> allStates;

    private StateDefinition(O owner, Factory<O, S> factory, List<Property<?>> properties) {
        this.owner = owner;
        this.factory = factory;
        this.properties = List.copyOf(properties);
        for (Property<?> property : this.properties) byName.put(property.getName(), property);
    }

    public O getOwner() {
        return owner;
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    List<Property<?>> propertyList() {
        return properties;
    }

    public @Nullable Property<?> getProperty(String name) {
        return byName.get(name);
    }

    /** The state whose values are each property's first possible value. */
    public S any() {
        List<Comparable<?>> values = new ArrayList<>();
        for (Property<?> property : properties) values.add(property.getPossibleValues().get(0));
        return stateFor(values);
    }

    /** Every state, in the order of the properties' possible values. */
    public List<S> getPossibleStates() {
        if (allStates == null) {
            List<List<Comparable<?>>> combos = new ArrayList<>();
            combos.add(List.of());
            for (Property<?> property : properties) {
                List<List<Comparable<?>>> next = new ArrayList<>();
                for (List<Comparable<?>> combo : combos) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        List<Comparable<?>> longer = new ArrayList<>(combo);
                        longer.add(value);
                        next.add(longer);
                    }
                }
                combos = next;
            }
            allStates = combos.stream().map(this::stateFor).toList();
        }
        return allStates;
    }

    S stateFor(List<Comparable<?>> values) {
        S state = states.get(values);
        if (state == null) {
            List<Comparable<?>> key = List.copyOf(values);
            // States are made one at a time, on demand, whereas Minecraft creates every
            // combination when the definition is built. computeIfAbsent still keeps one shared
            // object for each value list, so equal value lists give the same state.
            state = states.computeIfAbsent(key, k -> factory.create(owner, this, k));
        }
        return state;
    }

    @Override
    public String toString() {
        return "StateDefinition{owner=" + owner + ", properties=" + properties.stream().map(Property::getName).toList() + "}";
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // Only duplicate names are rejected here. Minecraft's builder also rejects
                // property names or value names made of anything but lowercase letters, digits and
                // underscores, and properties with fewer than two possible values.
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property: " + property.getName());
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            List<Property<?>> sorted = new ArrayList<>(properties.values());
            sorted.sort(Comparator.comparing(Property::getName));
            return new StateDefinition<>(owner, factory, sorted);
        }
    }
}
