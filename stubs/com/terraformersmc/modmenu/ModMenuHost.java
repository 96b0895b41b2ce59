// Stand-in for Mod Menu's loading of its entrypoints: asks each ModMenuApi for its config screen factory and keeps it per mod id.
package com.terraformersmc.modmenu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

/**
 * Plays Mod Menu for its entrypoints. The mod id of an entrypoint is the id of the
 * {@code fabric.mod.json} on the class path that names its class under "modmenu" (the class name
 * when none does).
 */
public final class ModMenuHost {
    /** The host the last {@link #load} built, for tests that start through the launcher. */
    private static volatile @Nullable ModMenuHost current;

    private final Map<String, ConfigScreenFactory<?>> factories = new LinkedHashMap<>();

    private ModMenuHost() {
    }

    public static ModMenuHost load(List<ModMenuApi> entrypoints) {
        ModMenuHost host = new ModMenuHost();
        Map<String, String> owners = owners();
        for (ModMenuApi api : entrypoints) {
            String name = api.getClass().getName();
            // The mod id comes from scanning every fabric.mod.json on the class path, and an
            // entrypoint that no file names is keyed by its class name; Mod Menu itself takes the
            // id from the mod that Fabric Loader reports as providing the entrypoint.
            host.factories.put(owners.getOrDefault(name, name), api.getModConfigScreenFactory());
        }
        current = host;
        return host;
    }

    /** The host the last load built, or null before any. */
    public static @Nullable ModMenuHost current() {
        return current;
    }

    /** Mod id to its config screen factory. */
    public Map<String, ConfigScreenFactory<?>> factories() {
        return Collections.unmodifiableMap(factories);
    }

    public @Nullable ConfigScreenFactory<?> factory(String modId) {
        return factories.get(modId);
    }

    /** The mod's config screen opened over the parent, as Mod Menu's config button does; null if it has none. */
    public @Nullable Screen openConfig(String modId, Screen parent) {
        ConfigScreenFactory<?> factory = factories.get(modId);
        return factory == null ? null : factory.create(parent);
    }

    /** Class name of each "modmenu" entrypoint to the id of the mod that names it. */
    private static Map<String, String> owners() {
        Map<String, String> owners = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ModMenuHost.class.getClassLoader();
            for (URL file : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonObject points = json.getAsJsonObject("entrypoints");
                    if (points == null || !points.has("modmenu")) continue;
                    for (JsonElement entry : points.getAsJsonArray("modmenu")) {
                        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        owners.putIfAbsent(name, json.get("id").getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read fabric.mod.json", e);
        }
        return owners;
    }
}
