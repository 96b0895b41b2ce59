// Stand-in for Fabric Loader's ModContainer: a loaded mod and its metadata.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class ModContainer {
    private final ModMetadata metadata;

    public ModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return metadata.getId() + " " + metadata.getVersion();
    }
}
