// Stand-in for Minecraft's RegistryAccess: a set of registries, looked up by their keys.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
        return registries().map(RegistryEntry::key);
    }

    /** Every registry held by a registry of registries (such as BuiltInRegistries.REGISTRY). */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
                return Optional.ofNullable((Registry<E>) ((Registry<Registry<?>>) registries).getValue((ResourceKey<Registry<?>>) (Object) registryKey));
            }

            @Override
            public Stream<RegistryEntry<?>> registries() {
                return registries.stream().map(RegistryEntry::fromUntyped);
            }
        };
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        @SuppressWarnings("unchecked")
        private static <T> RegistryEntry<T> fromUntyped(Registry<?> registry) {
            Registry<T> typed = (Registry<T>) registry;
            return new RegistryEntry<>(typed.key(), typed);
        }
    }

    interface Frozen extends RegistryAccess {
        default Frozen freeze() {
            return this;
        }
    }

    /** A fixed list of registries; looked up by key. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            registries.forEach(registry -> this.registries.put(registry.key(), registry));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
            return Optional.ofNullable((Registry<E>) registries.get(registryKey));
        }

        @Override
        public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream().map(RegistryEntry::fromUntyped);
        }

        public Frozen freeze() {
            RegistryAccess self = this;
            registries.values().forEach(Registry::freeze);
            return new Frozen() {
                @Override
                public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
                    return self.lookup(registryKey);
                }

                @Override
                public Stream<RegistryEntry<?>> registries() {
                    return self.registries();
                }
            };
        }
    }
}
