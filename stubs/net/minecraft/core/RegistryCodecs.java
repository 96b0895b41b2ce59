// Stand-in for Minecraft's RegistryCodecs: homogeneousList, a holder set written "#tag", an id or a list of ids (for the stand-in's data codecs).
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    /**
     * Reads against the registry that the {@link RegistryOps}' lookup holds; a registry still being
     * loaded hands out its tags before they are bound (the tag loader binds them later).
     */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                Optional<? extends HolderLookup.RegistryLookup<E>> lookup = ops instanceof RegistryOps<T> registryOps
                        ? registryOps.lookupProvider().lookup(registryKey) : Optional.empty();
                if (lookup.isEmpty()) return DataResult.error(() -> "No registry " + registryKey.identifier() + " to read holders from");
                HolderGetter<E> getter = lookup.get() instanceof WritableRegistry<E> loading ? loading.createRegistrationLookup() : lookup.get();
                Optional<String> string = ops.getStringValue(input).result();
                if (string.isPresent() && string.get().startsWith("#")) {
                    Identifier tag = Identifier.tryParse(string.get().substring(1));
                    if (tag == null) return DataResult.error(() -> "Bad tag id " + string.get());
                    return DataResult.success(Pair.of(getter.getOrThrow(TagKey.create(registryKey, tag)), ops.empty()));
                }
                List<T> ids = string.isPresent() ? List.of(input) : ops.getStream(input).result().map(s -> s.toList()).orElse(null);
                if (ids == null) return DataResult.error(() -> "Not a tag, id or list of ids: " + input);
                List<Holder<E>> holders = new ArrayList<>();
                for (T id : ids) {
                    DataResult<Identifier> parsed = Identifier.CODEC.parse(ops, id);
                    Optional<Holder.Reference<E>> holder = parsed.result().flatMap(i -> lookup.get().get(ResourceKey.create(registryKey, i)));
                    if (holder.isEmpty()) return DataResult.error(() -> "Unknown element of " + registryKey.identifier() + ": " + id);
                    holders.add(holder.get());
                }
                return DataResult.success(Pair.of(HolderSet.direct(holders), ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                if (input.unwrapKey().isPresent()) return DataResult.success(ops.createString("#" + input.unwrapKey().get().location()));
                List<T> ids = new ArrayList<>();
                for (Holder<E> holder : input) {
                    if (holder.unwrapKey().isEmpty()) return DataResult.error(() -> "Unregistered holder in " + registryKey.identifier());
                    ids.add(ops.createString(holder.unwrapKey().get().identifier().toString()));
                }
                return DataResult.success(ops.createList(ids.stream()));
            }
        };
    }
}
