// Stand-in for Minecraft's StateHolder: one combination of property values; setValue returns the shared state for the new combination.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final StateDefinition<O, ?> definition;
    private final List<Comparable<?>> valueList;
    private final Map<Property<?>, Comparable<?>> values;

    protected StateHolder(O owner, StateDefinition<O, ?> definition, List<Comparable<?>> valueList) {
        this.owner = owner;
        this.definition = definition;
        this.valueList = List.copyOf(valueList);
        Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>();
        List<Property<?>> properties = definition.propertyList();
        for (int i = 0; i < properties.size(); i++) {
            map.put(properties.get(i), this.valueList.get(i));
        }
        this.values = Collections.unmodifiableMap(map);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        return value == null ? Optional.empty() : Optional.of(property.getValueClass().cast(value));
    }

    public <T extends Comparable<T>> T getValueOrElse(Property<T> property, T fallback) {
        return getOptionalValue(property).orElse(fallback);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        int index = definition.propertyList().indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return with(index, value);
    }

    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : self();
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        int next = (possible.indexOf(getValue(property)) + 1) % possible.size();
        return setValue(property, possible.get(next));
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    private S with(int index, Comparable<?> value) {
        if (valueList.get(index).equals(value)) return self();
        List<Comparable<?>> changed = new ArrayList<>(valueList);
        changed.set(index, value);
        return (S) definition.stateFor(changed);
    }

    @Override
    public String toString() {
        String name = String.valueOf(owner);
        if (values.isEmpty()) return name;
        return name + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property property, Comparable<?> value) {
        return property.getName(value);
    }
}
