// Stand-in for Fabric API's ClientRecipeSynchronizedEvent: the client received the server's synchronized recipes.
package net.fabricmc.fabric.api.client.recipe.v1.sync;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.recipe.v1.sync.SynchronizedRecipes;
import net.minecraft.client.Minecraft;

public final class ClientRecipeSynchronizedEvent {
    private ClientRecipeSynchronizedEvent() {
    }

    public static final Event<Synchronized> EVENT = EventFactory.createArrayBacked(Synchronized.class,
            listeners -> (client, recipes) -> {
                for (Synchronized listener : listeners) listener.onRecipesSynchronized(client, recipes);
            });

    @FunctionalInterface
    public interface Synchronized {
        void onRecipesSynchronized(Minecraft client, SynchronizedRecipes recipes);
    }
}
