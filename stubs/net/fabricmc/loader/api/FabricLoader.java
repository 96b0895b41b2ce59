// Stand-in for Fabric Loader's FabricLoader: mods read from the fabric.mod.json files on the class path,
// config directory, development flag and entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

/**
 * System properties: {@code fabric.configDir} (default {@code run/config}), {@code fabric.development}
 * ("true" for a development environment) and {@code fabric.mods.present}: comma-separated ids of other
 * mods to count as loaded, each optionally with "=version" (default 0.0.0).
 */
public final class FabricLoader {
    private static final class Holder {
        static final FabricLoader INSTANCE = new FabricLoader();
    }

    private final ClassLoader classLoader;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** Entrypoint key to class names, per mod read from the class path. */
    private final Map<String, Map<String, List<String>>> entrypoints = new LinkedHashMap<>();

    private FabricLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        this.classLoader = context != null ? context : FabricLoader.class.getClassLoader();
        try {
            Enumeration<URL> files = classLoader.getResources("fabric.mod.json");
            for (URL file : Collections.list(files)) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    read(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read fabric.mod.json", e);
        }
        for (String entry : System.getProperty("fabric.mods.present", "").split(",")) {
            if (entry.isBlank()) continue;
            String[] idAndVersion = entry.trim().split("=", 2);
            mods.putIfAbsent(idAndVersion[0], new ModContainer(new ModMetadata(idAndVersion[0],
                    Version.parse(idAndVersion.length > 1 ? idAndVersion[1] : "0.0.0"), List.of())));
        }
    }

    public static FabricLoader getInstance() {
        return Holder.INSTANCE;
    }

    private void read(JsonObject json) {
        String id = json.get("id").getAsString();
        if (mods.containsKey(id)) return;
        List<ModDependency> dependencies = new ArrayList<>();
        for (ModDependency.Kind kind : ModDependency.Kind.values()) {
            if (!json.has(kind.getKey())) continue;
            for (Map.Entry<String, JsonElement> dep : json.getAsJsonObject(kind.getKey()).entrySet()) {
                List<VersionPredicate> ranges = new ArrayList<>();
                if (dep.getValue().isJsonArray()) {
                    dep.getValue().getAsJsonArray().forEach(range -> ranges.add(VersionPredicate.parse(range.getAsString())));
                } else {
                    ranges.add(VersionPredicate.parse(dep.getValue().getAsString()));
                }
                dependencies.add(new ModDependency(kind, dep.getKey(), ranges));
            }
        }
        String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
        mods.put(id, new ModContainer(new ModMetadata(id, Version.parse(version), dependencies)));
        Map<String, List<String>> points = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> key : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                // The adapter of an object entry is dropped here, so each class is always made
                // with its no-argument constructor; the loader instead hands the value to the
                // named language adapter.
                for (JsonElement entry : key.getValue().getAsJsonArray()) {
                    // Either "class.Name" or {"adapter": ..., "value": "class.Name"}.
                    classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                }
                points.put(key.getKey(), classes);
            }
        }
        entrypoints.put(id, points);
    }

    /** The config folder, created if missing. */
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("fabric.configDir", "run/config")).toAbsolutePath();
        // A folder that cannot be created is passed over here, while the loader's getConfigDir
        // throws a RuntimeException.
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
            // the caller's own write reports the problem
        }
        return dir;
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** New instances of the classes named under "entrypoints"/key, in mod and file order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Map<String, List<String>> points : entrypoints.values()) {
            for (String name : points.getOrDefault(key, List.of())) {
                try {
                    Class<?> cls = Class.forName(name, true, classLoader);
                    // This stub makes a new instance on every call, whereas the loader makes each
                    // entrypoint once and returns that same object on later calls; the loader also
                    // accepts "Class::field" and "Class::method" names, which Class.forName here
                    // cannot load.
                    found.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                    // The loader reports such a failure as an EntrypointException.
                    throw new RuntimeException("Could not create entrypoint " + key + " " + name, cause);
                }
            }
        }
        return found;
    }
}
