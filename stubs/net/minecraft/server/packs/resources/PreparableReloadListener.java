// Stand-in for Minecraft's PreparableReloadListener: something reloaded with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs the reload against the manager (the stand-in reloads synchronously). */
    void reload(ResourceManager manager);
}
