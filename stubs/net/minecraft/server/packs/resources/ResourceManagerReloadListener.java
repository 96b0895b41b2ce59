// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that just reads the manager.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default void reload(ResourceManager manager) {
        // Runs at once on the calling thread here, while Minecraft's default waits on the
        // preparation barrier and then runs on the game executor.
        onResourceManagerReload(manager);
    }
}
