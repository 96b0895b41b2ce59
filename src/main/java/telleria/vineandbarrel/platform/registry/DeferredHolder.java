package telleria.vineandbarrel.platform.registry;

import java.util.Objects;
import java.util.function.Supplier;

import telleria.vineandbarrel.platform.Services;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

/**
 * A handle to a registry entry that is looked up lazily by its key and cached once found.
 *
 * <p>The {@link Holder} is obtained through {@link Services#PLATFORM}.
 *
 * @param <R> the registry type
 * @param <T> the concrete value type
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {

    private final ResourceKey<R> key;
    /**
     * Set only after a lookup succeeds, so a failed lookup is tried again on the next call.
     */
    private @Nullable T value;
    private @Nullable Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key);
    }

    /** Returns the registered value, resolving it from {@code BuiltInRegistries} on first access. */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        T result = this.value;
        if (result == null) {
            R found = this.registry().getValue(this.key);
            // A missing entry throws instead of returning null, so this must only be called once
            // the entry is registered.
            if (found == null) {
                throw new IllegalStateException("Trying to access unregistered value: " + this.key);
            }
            // Unchecked cast: the key only guarantees R, so a wrong T shows up as a
            // ClassCastException where the caller uses the value.
            result = (T) found;
            this.value = result;
        }
        return result;
    }

    /** Same as {@link #get}. */
    public T value() {
        return this.get();
    }

    /** Whether {@link #get} can currently succeed. */
    public boolean isBound() {
        // Checks the key rather than calling get, so an absent entry gives false instead of
        // throwing; a missing registry still throws.
        return this.value != null || this.registry().containsKey(this.key);
    }

    public Identifier getId() {
        return this.key.identifier();
    }

    public ResourceKey<R> getKey() {
        return this.key;
    }

    public Holder<R> asHolder() {
        Holder<R> result = this.holder;
        if (result == null) {
            // Cached after the first call; this comes from the platform, not from
            // BuiltInRegistries like get.
            result = Services.PLATFORM.holder(this.key);
            this.holder = result;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Registry<R> registry() {
        // Only registries held in the root built-in registry are found here.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(this.key.registry());
        if (registry == null) {
            throw new IllegalStateException("No registry " + this.key.registry() + " for " + this.key);
        }
        return registry;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + this.key + "}";
    }
}
