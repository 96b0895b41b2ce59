// Stand-in for Minecraft's WritableRegistry: a registry that takes new entries until frozen.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info);

    boolean isEmpty();

    /** Hands out holders for keys that may be registered later; they bind on registration. */
    HolderGetter<T> createRegistrationLookup();
}
