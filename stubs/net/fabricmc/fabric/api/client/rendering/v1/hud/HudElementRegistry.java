// Stand-in for Fabric API's HudElementRegistry: keeps the HUD layers in drawing order; nothing draws them here.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** Layers in drawing order; the vanilla ones are placeholders that draw nothing. */
    private static final List<Map.Entry<Identifier, HudElement>> LAYERS = new ArrayList<>();

    static {
        // Only these two vanilla layers exist here, and both draw nothing; Fabric's registry holds
        // every vanilla HUD layer, so attaching after any other vanilla id throws here but not in
        // Fabric.
        LAYERS.add(Map.entry(VanillaHudElements.MISC_OVERLAYS, (graphics, delta) -> { }));
        LAYERS.add(Map.entry(VanillaHudElements.SLEEP, (graphics, delta) -> { }));
    }

    private HudElementRegistry() {
    }

    public static synchronized void addLast(Identifier id, HudElement element) {
        checkNew(id);
        LAYERS.add(Map.entry(id, element));
    }

    public static synchronized void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        checkNew(id);
        LAYERS.add(indexOf(after) + 1, Map.entry(id, element));
    }

    /** The replacer gets the current element and returns the one to draw instead. */
    public static synchronized void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        int index = indexOf(id);
        LAYERS.set(index, Map.entry(id, replacer.apply(LAYERS.get(index).getValue())));
    }

    /** Stand-in only: the layers in drawing order. */
    public static synchronized Map<Identifier, HudElement> layers() {
        Map<Identifier, HudElement> ordered = new LinkedHashMap<>();
        LAYERS.forEach(layer -> ordered.put(layer.getKey(), layer.getValue()));
        return ordered;
    }

    private static int indexOf(Identifier id) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).getKey().equals(id)) return i;
        }
        throw new IllegalArgumentException("No HUD element " + id);
    }

    private static void checkNew(Identifier id) {
        for (Map.Entry<Identifier, HudElement> layer : LAYERS) {
            if (layer.getKey().equals(id)) throw new IllegalArgumentException("HUD element " + id + " already exists");
        }
    }
}
