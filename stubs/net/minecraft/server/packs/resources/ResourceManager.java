// Stand-in for Minecraft's ResourceManager: reads the data (or assets) folders found on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public class ResourceManager {
    private final PackType type;
    private final ClassLoader loader;

    public ResourceManager(PackType type) {
        this(type, ResourceManager.class.getClassLoader());
    }

    public ResourceManager(PackType type, ClassLoader loader) {
        this.type = type;
        this.loader = loader;
    }

    private String path(Identifier id) {
        return type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath();
    }

    public Optional<Resource> getResource(Identifier id) {
        String path = path(id);
        URL url = loader.getResource(path);
        if (url == null) return Optional.empty();
        // Every resource gives "classpath" as its pack id, where the game gives the id of the pack
        // it came from.
        return Optional.of(new Resource("classpath", () -> {
            InputStream in = loader.getResourceAsStream(path);
            if (in == null) throw new IOException("Gone: " + path);
            return in;
        }));
    }

    /** Every file under {@code <type dir>/<namespace>/<folder>/} whose id passes the filter, sorted by id. */
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        try {
            Enumeration<URL> roots = loader.getResources(type.getDirectory());
            for (URL root : Collections.list(roots)) {
                scan(root.toURI(), folder, filter, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private void scan(URI root, String folder, Predicate<Identifier> filter, Map<Identifier, Resource> out) throws IOException {
        Path base;
        if ("jar".equals(root.getScheme())) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(root, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(root);
            }
            base = fs.getPath(type.getDirectory());
        } else {
            base = Path.of(root);
        }
        if (!Files.isDirectory(base)) return;
        try (Stream<Path> namespaces = Files.list(base)) {
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                String namespace = ns.getFileName().toString().replace("/", "");
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String rel = ns.relativize(file).toString().replace('\\', '/');
                        Identifier id = Identifier.tryParse(namespace + ":" + rel);
                        if (id == null || !filter.test(id)) continue;
                        // When two class path roots hold the same id, the first one found is kept,
                        // whereas in the game the pack highest in the stack wins.
                        out.putIfAbsent(id, new Resource("classpath", () -> Files.newInputStream(file)));
                    }
                }
            }
        }
    }
}
