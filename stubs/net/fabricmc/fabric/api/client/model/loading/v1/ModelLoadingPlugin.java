// Stand-in for Fabric API's ModelLoadingPlugin: records the plugins; nothing loads models here.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    /** Stand-in only: the plugins registered so far. */
    List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    /** Called on each model load with what the plugin may add or change. */
    void initialize(Context context);

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    interface Context {
        <T> void addModel(ExtraModelKey<T> key, UnbakedExtraModel<T> model);

        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }
}
