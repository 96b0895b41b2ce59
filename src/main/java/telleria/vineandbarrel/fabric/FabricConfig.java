package telleria.vineandbarrel.fabric;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.ConfigValue;
import telleria.vineandbarrel.tipsy.TipsyConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

/**
 * The Tipsy config on Fabric, written out over Java properties.
 *
 * One file per side, under the config directory, plus an optional per-world server file that is
 * read instead of the global one.
 *
 * Values a server sends replace the server side's values until {@link #useOwnValues()}.
 */
public final class FabricConfig {
    /**
     * One single-slot holder per value. The value's bound getter and setter read that slot, so a
     * reload changes only slot 0 and never binds again.
     */
    private static final Map<ConfigValue<?>, Object[]> CURRENT = new ConcurrentHashMap<>();

    /** The values read from the global files, to go back to after a server's values. */
    private static final Map<ConfigValue<?>, Object> FROM_FILE = new ConcurrentHashMap<>();

    private FabricConfig() {}

    /** The property key of a value, "section.name", e.g. "tipsy.secondsPerLevel". */
    static String key(ConfigValue<?> value) {
        return value.section() + "." + value.name();
    }

    /**
     * Uses the server side values a server sent, for the values known here; values it didn't send
     * stay as they are.
     */
    public static void useServerValues(Map<String, String> values) {
        // Only server-side values that were sent and are already loaded change. Sent text that
        // doesn't parse or is out of range gives the default, not the old value.
        for (ConfigValue<?> value : ConfigValue.all()) {
            String text = values.get(key(value));
            Object[] current = CURRENT.get(value);
            if (value.side() == ConfigValue.Side.SERVER && text != null && current != null) {
                current[0] = parse(value, text);
            }
        }
    }

    /** Back to the values from the own files. */
    public static void useOwnValues() {
        // FROM_FILE only holds values that already have a holder, so the lookup here isn't null.
        FROM_FILE.forEach((value, saved) -> CURRENT.get(value)[0] = saved);
    }

    static void load() {
        TipsyConfig.load();
        for (ConfigValue.Side side : ConfigValue.Side.values()) {
            // Values from the global files become the ones useOwnValues goes back to.
            load(side, globalFile(side), true);
        }
    }

    // --- one file each ---

    static String fileName(ConfigValue.Side side) {
        return "vineandbarrel-tipsy-" + side.name().toLowerCase(Locale.ROOT) + ".properties";
    }

    static Path globalFile(ConfigValue.Side side) {
        return FabricLoader.getInstance().getConfigDir().resolve(fileName(side));
    }

    /** The server config to load for this world: its own, if it has one. */
    public static Path serverFile(MinecraftServer server) {
        Path perWorld = server.getWorldPath(LevelResource.ROOT)
                .resolve("serverconfig").resolve(fileName(ConfigValue.Side.SERVER));
        // Uses the global server file unless the world has a regular file under serverconfig.
        return Files.isRegularFile(perWorld) ? perWorld : globalFile(ConfigValue.Side.SERVER);
    }

    /** Reads the server config for this world, without making it the values to go back to. */
    public static void loadServer(MinecraftServer server) {
        Path file = serverFile(server);
        // register is false, so useOwnValues and unloadServer still go back to the global file's
        // values.
        load(ConfigValue.Side.SERVER, file, false);
        VineAndBarrel.LOGGER.info("Vine & Barrel server settings from {}", file);
    }

    /** Back to the global server file, whose values are again the ones to go back to. */
    public static void unloadServer() {
        load(ConfigValue.Side.SERVER, globalFile(ConfigValue.Side.SERVER), true);
    }

    /** Writes a side's current values: the server side to the file {@link #serverFile} gives when a
     *  server is given, else to the global file. Values saved to the global file also become the
     *  values to go back to. */
    public static void save(ConfigValue.Side side, @Nullable MinecraftServer server) {
        Path file = side == ConfigValue.Side.SERVER && server != null
                ? serverFile(server) : globalFile(side);
        // With no server, or a world with no file of its own, the target is the global file. Only
        // then do the values saved become the fallback.
        if (file.equals(globalFile(side))) {
            for (ConfigValue<?> value : ConfigValue.all()) {
                if (value.side() == side && CURRENT.containsKey(value)) {
                    FROM_FILE.put(value, CURRENT.get(value)[0]);
                }
            }
        }
        write(side, file);
    }

    // --- properties <-> ConfigValue ---

    private static void load(ConfigValue.Side side, Path file, boolean register) {
        Properties saved = new Properties();
        // A missing file or a failed read leaves the properties empty, so every value of this side
        // takes its default.
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                saved.load(reader);
            } catch (IOException e) {
                VineAndBarrel.LOGGER.warn("Could not read {}, using the defaults", file, e);
            }
        }
        for (ConfigValue<?> value : ConfigValue.all()) {
            if (value.side() != side) continue;
            set(value, value.savedText((raw) -> saved.getProperty(value.section() + "." + raw)), register);
        }
        // Also rewrites the per-world file. Bad or out-of-range entries come back out as their
        // default.
        write(side, file); // writes the file back, filling in what's missing
    }

    private static void write(ConfigValue.Side side, Path file) {
        StringBuilder out = new StringBuilder("# Vine & Barrel: ")
                .append(side == ConfigValue.Side.SERVER
                        ? "Tipsy: the effect alcoholic drinks stack, one level per drink "
                        + "(I-III the fun part, IV the turn, V really drunk, then a blackout)"
                        : "Tipsy visuals on this client")
                .append('\n');
        for (ConfigValue<?> value : ConfigValue.all()) {
            if (value.side() != side) continue;
            String key = key(value);
            out.append('\n').append("# ").append(value.comment()).append('\n');
            if (value.min() != null) {
                // A value with a min is written with its max as well.
                out.append("# Range: ").append(value.min()).append(" ~ ").append(value.max()).append('\n');
            }
            // get() reads the holder that set() just filled.
            out.append(key).append('=').append(value.get()).append('\n');
        }
        try {
            // Creates the config or serverconfig directory when it doesn't exist yet.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writer.write(out.toString());
            }
        } catch (IOException e) {
            // a failed write only gets logged
            VineAndBarrel.LOGGER.warn("Could not write {}", file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(ConfigValue<T> value, String text, boolean register) {
        T parsed = parse(value, text);
        Object[] current = CURRENT.get(value);
        if (current == null) {
            Object[] holder = new Object[]{parsed};
            CURRENT.put(value, holder);
            // Binding happens once, the first time a value is loaded. Later loads only replace
            // holder[0].
            value.bind(() -> (T) holder[0], (v) -> holder[0] = v);
        } else {
            current[0] = parsed;
        }
        // Only global loads change the fallback values.
        if (register) {
            FROM_FILE.put(value, parsed);
        }
    }

    /** Missing text, text that isn't a value of the default's type, or a number out of range gives
     *  the default. */
    @SuppressWarnings("unchecked")
    private static <T> T parse(ConfigValue<T> value, String text) {
        if (text == null) return value.getDefault();
        try {
            T def = value.getDefault();
            if (def instanceof Boolean) {
                String t = text.trim();
                // Only "true" or "false", ignoring case and outer spaces, is taken. Anything else,
                // such as "yes" or "1", gives the default.
                if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
                    return (T) Boolean.valueOf(Boolean.parseBoolean(t));
                }
            } else if (def instanceof Integer) {
                // Text beyond int range throws NumberFormatException and falls to the default.
                int number = Integer.parseInt(text.trim());
                // Both ends are inclusive. With min 1 and max 10, "10" is kept and "11" gives the
                // default.
                if (number >= (Integer) value.min() && number <= (Integer) value.max()) {
                    return (T) Integer.valueOf(number);
                }
            } else if (def instanceof Double) {
                double number = Double.parseDouble(text.trim());
                if (!(number < (Double) value.min()) && !(number > (Double) value.max())) {
                    return (T) Double.valueOf(number);
                }
            } else {
                // For any other type the text is ignored and the default kept.
                return def;
            }
        } catch (NumberFormatException ignored) {
            // fall through to the default
        }
        return value.getDefault();
    }
}
