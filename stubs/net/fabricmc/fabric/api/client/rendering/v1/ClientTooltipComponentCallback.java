// Stand-in for Fabric API's ClientTooltipComponentCallback: turns tooltip data into a client tooltip component.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jspecify.annotations.Nullable;

/** The first listener returning a component wins; null passes to the next. */
@FunctionalInterface
public interface ClientTooltipComponentCallback {
    Event<ClientTooltipComponentCallback> EVENT = EventFactory.createArrayBacked(ClientTooltipComponentCallback.class,
            listeners -> data -> {
                for (ClientTooltipComponentCallback listener : listeners) {
                    ClientTooltipComponent component = listener.getComponent(data);
                    if (component != null) return component;
                }
                return null;
            });

    @Nullable ClientTooltipComponent getComponent(TooltipComponent data);
}
