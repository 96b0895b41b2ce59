// Stand-in for Minecraft's MappedRegistry: the working registry behind every stand-in registry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> pending = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        // Unlike Minecraft, which rejects a null key or value with Objects.requireNonNull, this
        // stub has no null check, so a null value is stored as a holder that stays unbound and
        // whose value() throws.
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> reference = pending.remove(entryKey);
        if (reference == null) reference = new Holder.Reference<>(entryKey, value);
        reference.bindValue(value);
        byKey.put(entryKey, reference);
        byLocation.put(entryKey.identifier(), reference);
        byValue.put(value, reference);
        byId.add(reference);
        return reference;
    }

    @Override
    public boolean isEmpty() {
        return byKey.isEmpty();
    }

    @Override
    public HolderGetter<T> createRegistrationLookup() {
        // A frozen registry still hands out this lookup here, and it returns registered holders
        // and creates tags; Minecraft's createRegistrationLookup throws once the registry is
        // frozen.
        MappedRegistry<T> self = this;
        return new HolderGetter<>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
                return Optional.of(self.getOrCreateHolder(entryKey));
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return Optional.of(self.getOrCreateTag(tag));
            }
        };
    }

    private synchronized Holder.Reference<T> getOrCreateHolder(ResourceKey<T> entryKey) {
        Holder.Reference<T> reference = byKey.get(entryKey);
        if (reference != null) return reference;
        if (frozen) throw new IllegalStateException("This registry can't create new holders without value");
        return pending.computeIfAbsent(entryKey, Holder.Reference::createStandAlone);
    }

    private synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().identifier();
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public int getId(@Nullable T value) {
        Holder.Reference<T> reference = value == null ? null : byValue.get(value);
        return reference == null ? -1 : byId.indexOf(reference);
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> reference = entryKey == null ? null : byKey.get(entryKey);
        return reference == null ? null : reference.value();
    }

    @Override public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> reference = id == null ? null : byLocation.get(id);
        return reference == null ? null : reference.value();
    }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byKey.forEach((k, r) -> map.put(k, r.value()));
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override public boolean containsKey(ResourceKey<T> entryKey) {
        return byKey.containsKey(entryKey);
    }

    @Override public int size() {
        return byKey.size();
    }

    @Override public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).iterator();
    }

    @Override public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId).stream();
    }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    @Override public synchronized Registry<T> freeze() {
        if (!pending.isEmpty()) {
            throw new IllegalStateException("Unbound values in registry " + key + ": " + pending.keySet());
        }
        frozen = true;
        return this;
    }

    @Override
    public java.util.stream.Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.values()).stream();
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> reference : byKey.values()) byHolder.put(reference, new HashSet<>());
        tags.values().forEach(set -> set.bind(List.of()));
        newTags.forEach((tag, holders) -> {
            getOrCreateTag(tag).bind(holders);
            for (Holder<T> holder : holders) {
                // A direct holder, or a reference not registered in this registry, stays in the
                // tag's set but records no tag on any holder; Minecraft's bindTags throws for such
                // holders instead.
                if (holder instanceof Holder.Reference<T> reference && byHolder.containsKey(reference)) {
                    byHolder.get(reference).add(tag);
                }
            }
        });
        byHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + byKey.size() + ")]";
    }
}
