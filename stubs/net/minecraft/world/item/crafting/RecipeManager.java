// Stand-in for Minecraft's RecipeManager: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The server's recipes: loaded from every {@code data/<namespace>/recipe/**.json} on the class path,
 * each decoded by the serializer registered under its "type".
 */
public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String CONDITIONS = "fabric:load_conditions";

    /** The current recipes; replaced by a new map on each load. */
    public RecipeMap recipes = RecipeMap.EMPTY;

    public RecipeManager() {
    }

    /** Reads the recipe files on the class path into a new map; broken files are logged and skipped. */
    public void loadFromClassPath() {
        Map<Identifier, JsonElement> files = new TreeMap<>();
        try {
            ClassLoader loader = RecipeManager.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                collect(roots.nextElement(), files);
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("Couldn't list the recipe files", e);
        }
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                decode(id, json).ifPresent(loaded::add);
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't load recipe {}", id, e);
            }
        });
        this.recipes = RecipeMap.create(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    private static Optional<RecipeHolder<?>> decode(Identifier id, JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        if (!conditionsMet(object)) {
            return Optional.empty();
        }
        String type = object.get("type").getAsString();
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(type));
        if (serializer == null) {
            LOGGER.error("Couldn't load recipe {}: unknown type {}", id, type);
            return Optional.empty();
        }
        JsonObject fields = object.deepCopy();
        fields.remove("type");
        fields.remove(CONDITIONS);
        DataResult<? extends Recipe<?>> result = serializer.codec().codec().parse(JsonOps.INSTANCE, fields);
        Optional<? extends Recipe<?>> recipe = result.resultOrPartial(message -> LOGGER.error("Couldn't load recipe {}: {}", id, message));
        return recipe.map(value -> new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), value));
    }

    /** Fabric's load conditions: all_mods_loaded, any_mods_loaded, not, and, or; unknown ones pass. */
    private static boolean conditionsMet(JsonObject object) {
        if (!object.has(CONDITIONS)) {
            return true;
        }
        for (JsonElement condition : object.getAsJsonArray(CONDITIONS)) {
            if (!conditionMet(condition.getAsJsonObject())) {
                return false;
            }
        }
        return true;
    }

    private static boolean conditionMet(JsonObject condition) {
        String kind = condition.get("condition").getAsString();
        switch (kind) {
            case "fabric:all_mods_loaded", "fabric:any_mods_loaded" -> {
                boolean all = kind.equals("fabric:all_mods_loaded");
                for (JsonElement mod : condition.getAsJsonArray("values")) {
                    boolean loaded = FabricLoader.getInstance().isModLoaded(mod.getAsString());
                    if (all != loaded) {
                        return !all;
                    }
                }
                return all;
            }
            case "fabric:not" -> {
                return !conditionMet(condition.getAsJsonObject("value"));
            }
            case "fabric:and", "fabric:or" -> {
                boolean and = kind.equals("fabric:and");
                for (JsonElement inner : condition.getAsJsonArray("values")) {
                    if (conditionMet(inner.getAsJsonObject()) != and) {
                        return !and;
                    }
                }
                return and;
            }
            default -> {
                return true;
            }
        }
    }

    /** Adds each data/<ns>/recipe/<path>.json under a class path root (folder or jar) as <ns>:<path>. */
    private static void collect(URL root, Map<Identifier, JsonElement> files) throws IOException, URISyntaxException {
        if (root.getProtocol().equals("file")) {
            Path data = Path.of(root.toURI());
            try (Stream<Path> paths = Files.walk(data)) {
                for (Path file : paths.filter(Files::isRegularFile).toList()) {
                    String relative = data.relativize(file).toString().replace('\\', '/');
                    try (InputStream in = Files.newInputStream(file)) {
                        add(relative, in, files);
                    }
                }
            }
        } else if (root.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : jar.stream().toList()) {
                    if (!entry.isDirectory() && entry.getName().startsWith("data/")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            add(entry.getName().substring("data/".length()), in, files);
                        }
                    }
                }
            }
        }
    }

    private static void add(String relative, InputStream in, Map<Identifier, JsonElement> files) throws IOException {
        String[] parts = relative.split("/", 3);
        if (parts.length < 3 || !parts[1].equals("recipe") || !parts[2].endsWith(".json")) {
            return;
        }
        Identifier id = Identifier.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - ".json".length()));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // The first file found for an id wins, so a later class path root cannot replace it,
            // unlike data packs in Minecraft, where a later pack overrides an earlier one.
            files.putIfAbsent(id, JsonParser.parseReader(reader));
        } catch (RuntimeException e) {
            LOGGER.error("Couldn't parse recipe file {}", id, e);
        }
    }

    /** The recipe a display id names: the id is its place among the loaded recipes. */
    public @Nullable RecipeHolder<?> getRecipeFromDisplay(RecipeDisplayId id) {
        return recipes.values().stream().skip(id.index()).findFirst().orElse(null);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.byKey(key));
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.getRecipesFor(type, input, level).findFirst();
    }
}
