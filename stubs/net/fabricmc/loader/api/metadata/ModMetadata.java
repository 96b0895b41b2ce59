// Stand-in for Fabric Loader's ModMetadata: id, version and dependencies read from fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import java.util.List;

import net.fabricmc.loader.api.Version;

/**
 * Fabric Loader's ModMetadata is an interface with more getters, such as getName.
 */
public final class ModMetadata {
    private final String id;
    private final Version version;
    private final List<ModDependency> dependencies;

    public ModMetadata(String id, Version version, List<ModDependency> dependencies) {
        this.id = id;
        this.version = version;
        this.dependencies = List.copyOf(dependencies);
    }

    public String getId() {
        return id;
    }

    public Version getVersion() {
        return version;
    }

    public Collection<ModDependency> getDependencies() {
        return dependencies;
    }
}
