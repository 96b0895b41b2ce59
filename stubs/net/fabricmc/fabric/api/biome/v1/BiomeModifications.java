// Stand-in for Fabric API's BiomeModifications: records the modifications created; nothing generates a world.
package net.fabricmc.fabric.api.biome.v1;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public final class BiomeModifications {
    private static final List<BiomeModification> ALL = new CopyOnWriteArrayList<>();

    private BiomeModifications() {
    }

    public static BiomeModification create(Identifier id) {
        BiomeModification modification = new BiomeModification(id);
        ALL.add(modification);
        return modification;
    }

    /** Stand-in only: every modification created so far. */
    public static List<BiomeModification> all() {
        return Collections.unmodifiableList(ALL);
    }
}
