// Stand-in for Minecraft's Biomes: the biome keys the mod names, and a bootstrap that registers them.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    /** Base temperatures, roughly vanilla's: enough for the temperature bounds of the wild-crop filters. */
    private static final Map<ResourceKey<Biome>, Float> TEMPERATURES = new LinkedHashMap<>();

    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8F);
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = register("sunflower_plains", 0.8F);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", 0.0F);
    public static final ResourceKey<Biome> DESERT = register("desert", 2.0F);
    public static final ResourceKey<Biome> FOREST = register("forest", 0.7F);
    public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest", 0.6F);
    public static final ResourceKey<Biome> OLD_GROWTH_BIRCH_FOREST = register("old_growth_birch_forest", 0.6F);
    public static final ResourceKey<Biome> DARK_FOREST = register("dark_forest", 0.7F);
    public static final ResourceKey<Biome> TAIGA = register("taiga", 0.25F);
    public static final ResourceKey<Biome> SAVANNA = register("savanna", 2.0F);
    public static final ResourceKey<Biome> SAVANNA_PLATEAU = register("savanna_plateau", 2.0F);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", 0.95F);
    public static final ResourceKey<Biome> MEADOW = register("meadow", 0.5F);
    public static final ResourceKey<Biome> CHERRY_GROVE = register("cherry_grove", 0.5F);
    public static final ResourceKey<Biome> GROVE = register("grove", -0.2F);
    public static final ResourceKey<Biome> SNOWY_SLOPES = register("snowy_slopes", -0.3F);
    public static final ResourceKey<Biome> RIVER = register("river", 0.5F);
    public static final ResourceKey<Biome> FROZEN_RIVER = register("frozen_river", 0.0F);
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields", 0.9F);

    private Biomes() {
    }

    private static ResourceKey<Biome> register(String name, float temperature) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        TEMPERATURES.put(key, temperature);
        return key;
    }

    /** Registers every biome above (the stand-in's registries call this when they build the biome registry). */
    public static void bootstrap(BootstrapContext<Biome> context) {
        // Precipitation comes from the temperature alone here: below 0.15 snow, above 1.5 none,
        // else rain. So savanna at 2.0 gets none and grove at -0.2 gets snow. The game sets per
        // biome whether it has precipitation and picks snow by the temperature at the position.
        TEMPERATURES.forEach((key, t) -> context.register(key,
                new Biome(t, t < 0.15F ? Biome.Precipitation.SNOW : t > 1.5F ? Biome.Precipitation.NONE : Biome.Precipitation.RAIN)));
    }

    /** The biomes above with their temperatures, for registries that are not filled through a BootstrapContext. */
    public static Map<ResourceKey<Biome>, Biome> all() {
        Map<ResourceKey<Biome>, Biome> out = new LinkedHashMap<>();
        TEMPERATURES.forEach((key, t) -> out.put(key,
                new Biome(t, t < 0.15F ? Biome.Precipitation.SNOW : t > 1.5F ? Biome.Precipitation.NONE : Biome.Precipitation.RAIN)));
        return out;
    }
}
