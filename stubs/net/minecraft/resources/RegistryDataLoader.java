// Stand-in for Minecraft's RegistryDataLoader: named by the mod's mixins; only RegistryData (a registry key and its element codec).
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {
    }
}
