/*
 * Picks the loader-specific implementation of a service interface. PLATFORM is resolved once, the
 * first time Services is used, and it fails with an IllegalStateException if no loader module
 * provides one.
 */
package telleria.vineandbarrel.platform;

import java.util.ServiceLoader;

/**
 * Finds the loader's implementations of the service interfaces through {@link ServiceLoader}, from
 * the {@code META-INF/services} files that each loader module ships.
 */
public final class Services {

    /** The running loader's {@link Platform}. */
    public static final Platform PLATFORM = load(Platform.class);

    private Services() {
    }

    /** The one implementation of {@code type} on the class path; fails when there is none. */
    public static <T> T load(Class<T> type) {
        // Searches with the interface's own class loader and takes the first provider found; any
        // others are ignored.
        return ServiceLoader.load(type, type.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName() + " found"));
    }
}
