// Stand-in for Minecraft's ContextIntProviders: constant and uniform providers, and the named keys the mod uses.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ContextIntProviders {
    private static final ResourceKey<net.minecraft.core.Registry<ContextIntProvider>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("context_int_provider"));

    public static final ResourceKey<ContextIntProvider> COMPOSTABLE_LOW = key("compostable_low");
    public static final ResourceKey<ContextIntProvider> COMPOSTABLE_MEDIUM = key("compostable_medium");
    public static final ResourceKey<ContextIntProvider> COMPOSTABLE_MEDIUM_HIGH = key("compostable_medium_high");
    public static final ResourceKey<ContextIntProvider> COOKING_TIME_WOOD_BLOCKS = key("cooking_time_wood_blocks");

    private ContextIntProviders() {
    }

    private static ResourceKey<ContextIntProvider> key(String path) {
        return ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(path));
    }

    public static ContextIntProvider exactly(int value) {
        return context -> value;
    }

    /** Uniform from min to max, both inclusive. */
    public static ContextIntProvider between(int min, int max) {
        return context -> max <= min ? min : min + context.getRandom().nextInt(max - min + 1);
    }
}
