// Stand-in for Minecraft's OptionInstance: one client option with its value.
package net.minecraft.client;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public final class OptionInstance<T> {
    private final String caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private T value;
    private final Consumer<T> onValueUpdate;

    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString, ValueSet<T> values,
            T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    /**
     * An invalid value is ignored here and the old value stays, while Minecraft logs an error and
     * falls back to the option's initial value.
     */
    public static OptionInstance<Boolean> createBoolean(String caption, TooltipSupplier<Boolean> tooltip, boolean initialValue,
            Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(caption, tooltip,
                (c, v) -> Component.translatable(v ? "options.on" : "options.off"), BOOLEAN_VALUES, initialValue, onValueUpdate);
    }

    public static OptionInstance<Boolean> createBoolean(String caption, boolean initialValue) {
        return createBoolean(caption, noTooltip(), initialValue, v -> {
        });
    }

    public static <T> TooltipSupplier<T> noTooltip() {
        return value -> null;
    }

    public static <T> TooltipSupplier<T> cachedConstantTooltip(Component tooltip) {
        return value -> tooltip;
    }

    private static final ValueSet<Boolean> BOOLEAN_VALUES = value -> true;

    public T get() {
        return value;
    }

    public void set(T value) {
        if (!values.valid(value) || value.equals(this.value)) return;
        this.value = value;
        onValueUpdate.accept(value);
    }

    public Component caption() {
        return Component.translatable(caption);
    }

    public Component getMessage() {
        return toString.toString(caption(), value);
    }

    public @Nullable Component tooltip() {
        return tooltip.apply(value);
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        @Nullable Component apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    @FunctionalInterface
    public interface ValueSet<T> {
        boolean valid(T value);
    }

    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {
        @Override
        public boolean valid(Integer value) {
            return value >= minInclusive && value <= maxInclusive;
        }
    }

    public record UnitDouble() implements ValueSet<Double> {
        @Override
        public boolean valid(Double value) {
            return value >= 0.0 && value <= 1.0;
        }
    }
}
