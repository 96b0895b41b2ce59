// Stand-in for Fabric API's KeyMappingHelper: records the key mappings a mod adds.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new CopyOnWriteArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // The same mapping or name can be added twice here, while Fabric throws on a repeated
        // mapping.
        MAPPINGS.add(mapping);
        return mapping;
    }

    /** Stand-in only: the mappings registered so far. */
    public static List<KeyMapping> registered() {
        return List.copyOf(MAPPINGS);
    }
}
