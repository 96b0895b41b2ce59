// Stand-in for Minecraft's Language: en_us translations read from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.jspecify.annotations.Nullable;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static @Nullable Language instance;

    private final Map<String, String> translations;

    protected Language(Map<String, String> translations) {
        this.translations = translations;
    }

    /**
     * Built once on the first call and never replaced; Minecraft's instance is swapped when a
     * language loads, and its default reads only Minecraft's own en_us file.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(loadFromClassPath());
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        String s = text.getString();
        // Returns the plain string, with styles and bidirectional reordering dropped, unlike
        // Minecraft's, which keeps both.
        return () -> s;
    }

    /** Every assets/<namespace>/lang/en_us.json in the class path's directories and jars. */
    private static Map<String, String> loadFromClassPath() {
        // On a duplicate key the file read later overwrites the earlier one, so the class-path
        // order decides which namespace wins.
        Map<String, String> out = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            for (URL root : Collections.list(roots)) {
                if (root.getProtocol().equals("file")) {
                    readDirectory(new File(root.toURI()), out);
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    readJar(jar.getJarFile(), out);
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                File file = new File(entry);
                if (file.isDirectory()) {
                    readDirectory(new File(file, "assets"), out);
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        readJar(jar, out);
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the en_us translations", e);
        }
        return out;
    }

    private static void readDirectory(File assets, Map<String, String> out) throws IOException {
        File[] namespaces = assets.listFiles(File::isDirectory);
        if (namespaces == null) return;
        for (File ns : namespaces) {
            File lang = new File(ns, "lang/en_us.json");
            if (lang.isFile()) {
                try (InputStream in = lang.toURI().toURL().openStream()) {
                    read(in, out);
                }
            }
        }
    }

    private static void readJar(JarFile jar, Map<String, String> out) throws IOException {
        for (var entry : Collections.list(jar.entries())) {
            if (LANG_FILE.matcher(entry.getName()).matches()) {
                try (InputStream in = jar.getInputStream(entry)) {
                    read(in, out);
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> out) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
