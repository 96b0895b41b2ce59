// Stand-in for Fabric API's PictureInPictureRendererRegistry: records the factories of GUI picture-in-picture renderers.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

public final class PictureInPictureRendererRegistry {
    private static final List<Factory> FACTORIES = new CopyOnWriteArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static void register(Factory factory) {
        FACTORIES.add(factory);
    }

    /** Stand-in only: the factories registered so far. */
    public static List<Factory> factories() {
        return List.copyOf(FACTORIES);
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    /** What the GUI renderer hands a factory; nothing here. */
    public interface Context {
    }
}
