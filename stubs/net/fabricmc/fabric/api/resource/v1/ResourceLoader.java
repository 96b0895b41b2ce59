// Stand-in for Fabric API's ResourceLoader: records the reload listeners registered per pack type.
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new HashMap<>();

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    /**
     * Listeners are only recorded here, and nothing in this stub runs them on a reload as Fabric
     * API does.
     */
    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("Reload listener " + id + " is already registered");
        }
    }

    /** Stand-in only: the listeners registered so far, in order. */
    public synchronized Map<Identifier, PreparableReloadListener> listeners() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(listeners));
    }
}
