// Stand-in for Minecraft's TagLoader: reads data/<namespace>/tags/<registry path>/*.json from the class path and binds the tags to the registries.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Entries are "ns:id", "#ns:tag" or {"id": ..., "required": false}. A tag with a missing required
 * entry is not loaded (as in the game); a missing optional entry is skipped. "replace": true drops
 * what earlier class path roots gave for the same tag. A file whose Fabric load conditions fail is left out.
 */
public final class TagLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Vanilla tag contents the stand-in's logic needs, as no vanilla data is on the class path.
     * Read before the class path files (which may add to or replace them); all entries optional.
     */
    private static final Map<String, String> DEFAULTS = Map.ofEntries(
            Map.entry("block/dirt", "dirt grass_block podzol coarse_dirt mycelium rooted_dirt moss_block mud muddy_mangrove_roots"),
            Map.entry("block/sand", "sand red_sand suspicious_sand"),
            Map.entry("block/fire", "fire soul_fire"),
            Map.entry("block/campfires", "campfire soul_campfire"),
            Map.entry("block/cauldrons", "cauldron water_cauldron lava_cauldron powder_snow_cauldron"),
            Map.entry("block/climbable", "ladder vine scaffolding weeping_vines weeping_vines_plant twisting_vines twisting_vines_plant cave_vines cave_vines_plant"),
            Map.entry("block/wooden_fences", "oak_fence spruce_fence birch_fence jungle_fence acacia_fence dark_oak_fence mangrove_fence cherry_fence bamboo_fence crimson_fence warped_fence pale_oak_fence"),
            Map.entry("block/fences", "#wooden_fences nether_brick_fence"),
            Map.entry("block/walls", "cobblestone_wall mossy_cobblestone_wall stone_brick_wall brick_wall andesite_wall diorite_wall granite_wall sandstone_wall"),
            Map.entry("block/wooden_doors", "oak_door spruce_door birch_door jungle_door acacia_door dark_oak_door mangrove_door cherry_door bamboo_door crimson_door warped_door pale_oak_door"),
            Map.entry("block/small_flowers", "dandelion poppy blue_orchid allium azure_bluet red_tulip orange_tulip white_tulip pink_tulip oxeye_daisy cornflower lily_of_the_valley wither_rose torchflower"),
            Map.entry("block/leaves", "oak_leaves spruce_leaves birch_leaves jungle_leaves acacia_leaves dark_oak_leaves mangrove_leaves cherry_leaves azalea_leaves flowering_azalea_leaves pale_oak_leaves"),
            Map.entry("block/crops", "beetroots carrots potatoes wheat melon_stem pumpkin_stem torchflower_crop pitcher_crop"),
            Map.entry("block/maintains_farmland", "pumpkin_stem attached_pumpkin_stem melon_stem attached_melon_stem beetroots carrots potatoes torchflower_crop torchflower pitcher_crop wheat"),
            Map.entry("block/bee_growables", "#crops sweet_berry_bush cave_vines cave_vines_plant"),
            Map.entry("fluid/water", "water flowing_water"),
            Map.entry("fluid/lava", "lava flowing_lava"),
            Map.entry("item/chicken_food", "wheat_seeds melon_seeds pumpkin_seeds beetroot_seeds torchflower_seeds pitcher_pod"),
            Map.entry("item/parrot_food", "wheat_seeds melon_seeds pumpkin_seeds beetroot_seeds torchflower_seeds pitcher_pod"),
            Map.entry("item/cow_food", "wheat"),
            Map.entry("item/sheep_food", "wheat"),
            Map.entry("item/goat_food", "wheat"),
            Map.entry("item/fox_food", "sweet_berries glow_berries"),
            Map.entry("item/horse_food", "wheat sugar hay_block apple golden_carrot golden_apple enchanted_golden_apple"),
            Map.entry("item/llama_food", "wheat hay_block"),
            Map.entry("item/axes", "wooden_axe stone_axe copper_axe iron_axe golden_axe diamond_axe netherite_axe"),
            Map.entry("item/villager_plantable_seeds", "wheat_seeds potato carrot beetroot_seeds torchflower_seeds pitcher_pod"),
            Map.entry("item/villager_picks_up", "#villager_plantable_seeds bread wheat beetroot"),
            Map.entry("damage_type/is_fall", "fall stalagmite ender_pearl"),
            Map.entry("damage_type/bypasses_invulnerability", "out_of_world generic_kill"),
            Map.entry("point_of_interest_type/acquirable_job_site", "armorer butcher cartographer cleric farmer fisherman fletcher leatherworker librarian mason shepherd toolsmith weaponsmith"),
            Map.entry("worldgen/structure/village", "village_plains village_desert village_savanna village_snowy village_taiga"));

    private TagLoader() {
    }

    /** Loads and binds the tags of every registry in access. */
    public static void loadAll(RegistryAccess access) {
        loadAll(access, Thread.currentThread().getContextClassLoader());
    }

    public static void loadAll(RegistryAccess access, ClassLoader loader) {
        Map<String, List<byte[]>> files = scan(loader);
        access.registries().forEach(entry -> load(entry.value(), files));
    }

    /** Loads and binds one registry's tags. */
    public static <T> void load(Registry<T> registry) {
        load(registry, scan(Thread.currentThread().getContextClassLoader()));
    }

    private record Entry(Identifier id, boolean tag, boolean required) {
    }

    private static <T> void load(Registry<T> registry, Map<String, List<byte[]>> files) {
        String dir = Registries.tagsDirPath(registry.key()) + "/";
        Map<Identifier, List<Entry>> raw = new LinkedHashMap<>();
        files.forEach((path, contents) -> {
            // path = <ns>/<dir><tag path>.json
            int slash = path.indexOf('/');
            String rest = path.substring(slash + 1);
            if (slash <= 0 || !rest.startsWith(dir) || !rest.endsWith(".json")) return;
            Identifier tagId = Identifier.tryParse(path.substring(0, slash) + ":" + rest.substring(dir.length(), rest.length() - 5));
            if (tagId == null) return;
            for (byte[] bytes : contents) {
                try {
                    JsonObject json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!LootDataLoader.conditionsMet(json)) continue;
                    List<Entry> entries = raw.computeIfAbsent(tagId, k -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    // Entries are added one at a time, so a bad entry in a file leaves the earlier
                    // ones, and any replace clear, in effect. Minecraft decodes the whole file
                    // first and drops all of it on error.
                    for (JsonElement value : values) entries.add(parseEntry(value));
                } catch (RuntimeException e) {
                    LOGGER.error("Couldn't read tag {} of {}: {}", tagId, registry.key().identifier(), e.toString());
                }
            }
        });
        Map<Identifier, Optional<List<Holder<T>>>> resolved = new LinkedHashMap<>();
        for (Identifier tagId : raw.keySet()) resolve(registry, tagId, raw, resolved, new HashSet<>());
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        resolved.forEach((tagId, holders) -> holders.ifPresent(list -> tags.put(TagKey.create(registry.key(), tagId), list)));
        registry.bindTags(tags);
    }

    private static Entry parseEntry(JsonElement value) {
        String id;
        boolean required = true;
        if (value.isJsonObject()) {
            id = value.getAsJsonObject().get("id").getAsString();
            if (value.getAsJsonObject().has("required")) required = value.getAsJsonObject().get("required").getAsBoolean();
        } else {
            id = value.getAsString();
        }
        boolean tag = id.startsWith("#");
        return new Entry(Identifier.parse(tag ? id.substring(1) : id), tag, required);
    }

    private static <T> Optional<List<Holder<T>>> resolve(Registry<T> registry, Identifier tagId, Map<Identifier, List<Entry>> raw,
            Map<Identifier, Optional<List<Holder<T>>>> resolved, Set<Identifier> visiting) {
        Optional<List<Holder<T>>> done = resolved.get(tagId);
        if (done != null) return done;
        if (!visiting.add(tagId)) {
            LOGGER.error("Tag {} of {} refers to itself", tagId, registry.key().identifier());
            return Optional.empty();
        }
        Set<Holder<T>> holders = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (Entry entry : raw.getOrDefault(tagId, List.of())) {
            if (entry.tag()) {
                Optional<List<Holder<T>>> sub = raw.containsKey(entry.id())
                        ? resolve(registry, entry.id(), raw, resolved, visiting) : Optional.empty();
                if (sub.isPresent()) holders.addAll(sub.get());
                else if (entry.required()) missing.add("#" + entry.id());
            } else {
                Optional<? extends Holder<T>> holder = registry.get(ResourceKey.create(registry.key(), entry.id()));
                if (holder.isPresent()) holders.add(holder.get());
                else if (entry.required()) missing.add(entry.id().toString());
            }
        }
        visiting.remove(tagId);
        Optional<List<Holder<T>>> result;
        if (missing.isEmpty()) {
            result = Optional.of(List.copyOf(holders));
        } else {
            LOGGER.error("Couldn't load tag {} of {}, missing: {}", tagId, registry.key().identifier(), missing);
            result = Optional.empty();
        }
        resolved.put(tagId, result);
        return result;
    }

    /** Every file under data/ on the class path, by its path below data/, in class path order. */
    private static Map<String, List<byte[]>> scan(@Nullable ClassLoader loader) {
        Map<String, List<byte[]>> files = new LinkedHashMap<>();
        DEFAULTS.forEach((path, ids) -> {
            JsonArray values = new JsonArray();
            for (String id : ids.split(" ")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", (id.startsWith("#") ? "#minecraft:" + id.substring(1) : "minecraft:" + id));
                entry.addProperty("required", false);
                values.add(entry);
            }
            JsonObject json = new JsonObject();
            json.add("values", values);
            String file = "minecraft/tags/" + path + ".json";
            files.computeIfAbsent(file, k -> new ArrayList<>()).add(json.toString().getBytes(StandardCharsets.UTF_8));
        });
        try {
            Enumeration<URL> roots = (loader != null ? loader : TagLoader.class.getClassLoader()).getResources("data");
            Set<String> seen = new HashSet<>();
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (!seen.add(url.toString())) continue;
                if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> walk = Files.walk(root)) {
                        for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                            String rel = root.relativize(file).toString().replace('\\', '/');
                            if (rel.contains("/tags/")) files.computeIfAbsent(rel, k -> new ArrayList<>()).add(Files.readAllBytes(file));
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith("data/")).toList()) {
                            String rel = entry.getName().substring(5);
                            if (!rel.contains("/tags/")) continue;
                            try (InputStream in = jar.getInputStream(entry)) {
                                files.computeIfAbsent(rel, k -> new ArrayList<>()).add(in.readAllBytes());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }
}
