/*
 * Adds wild-crop features to biomes during Fabric's biome modification, driven by a list of
 * WildCropFilter definitions. The list is read lazily and cached in a volatile field.
 * loadingWorldgen stores the resource manager of a worldgen reload and drops the cache, so the
 * next call to filters rereads the list from those resources. Before any reload has been seen, the
 * filters named in WildCropFilter.NAMES are loaded instead. Matching biome-modifier JSON files are
 * read from the neoforge/biome_modifier folder.
 */
package telleria.vineandbarrel.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.world.WildCropFilter;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.ModificationPhase;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

public final class FabricWildCrops {

    /** The resources of the last worldgen reload, or null before one. */
    private static volatile @Nullable ResourceManager worldgenResources;

    /** Read once per load, from {@link #worldgenResources} if it was seen, else the shipped defaults. */
    private static volatile @Nullable List<WildCropFilter> filters;

    private FabricWildCrops() {}

    /** Adds the features of every matching filter to each biome. */
    static void register() {
        // The selector decides whether a biome is changed at all. The modifier then checks each
        // filter again and adds the features of every filter that accepts the biome, at that
        // filter's own generation step. Both use the biome's tags, key and base temperature.
        BiomeModifications.create(VineAndBarrel.id("wild_crops"))
                .add(ModificationPhase.ADDITIONS,
                        context -> filters().stream()
                                .anyMatch(filter -> filter.accepts(context::hasTag, context.getBiomeKey(),
                                        context.getBiome().getBaseTemperature())),
                        (context, modification) -> filters().forEach(filter -> {
                            if (filter.accepts(context::hasTag, context.getBiomeKey(),
                                    context.getBiome().getBaseTemperature())) {
                                filter.features().forEach(feature ->
                                        modification.getGenerationSettings().addFeature(filter.step(), feature));
                            }
                        }));
    }

    /**
     * Remembers the resources of a worldgen reload; the filters are read from them again on next use.
     */
    public static void loadingWorldgen(ResourceManager resources) {
        worldgenResources = resources;
        filters = null;
    }

    static List<WildCropFilter> filters() {
        List<WildCropFilter> known = filters;
        // Null means the list has not been read yet or was dropped by loadingWorldgen.
        if (known == null) {
            known = read(worldgenResources);
            filters = known;
        }
        return known;
    }

    private static List<WildCropFilter> read(@Nullable ResourceManager resources) {
        List<WildCropFilter> found = new ArrayList<>();
        // With no reload seen, the list comes from the shipped defaults, one load per name.
        if (resources == null) {
            WildCropFilter.NAMES.forEach(name -> found.add(WildCropFilter.load(name)));
            return found;
        }
        var files = resources.listResources("neoforge/biome_modifier",
                path -> path.getPath().endsWith(".json"));
        for (var file : files.entrySet()) {
            // The source text names both the resource and its pack; it is used in the error log
            // and passed to fromJson.
            String source = file.getKey() + " from " + file.getValue().sourcePackId();
            try (Reader reader = file.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                String type = WildCropFilter.typeOf(json);
                // Take files of our filter type, and every file in our own namespace.
                boolean ours = file.getKey().getNamespace().equals("vineandbarrel");
                // A file of the add_features_by_filter type is taken from any namespace, and any
                // file in the vineandbarrel namespace is taken whatever its type. fromJson may
                // still return empty, in which case nothing is added.
                if (type.equals("vineandbarrel:add_features_by_filter") || ours) {
                    WildCropFilter.fromJson(json, source).ifPresent(found::add);
                }
            } catch (IOException | RuntimeException e) {
                VineAndBarrel.LOGGER.error("Could not read {}; no wild crops from it", source, e);
            }
        }
        return found;
    }
}
