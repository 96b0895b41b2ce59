// Stand-in for Fabric API's ScreenKeyboardEvents: per-screen events on key presses.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    private static final Map<Screen, Event<AllowKeyPress>> ALLOW_KEY_PRESS = Collections.synchronizedMap(new WeakHashMap<>());

    private ScreenKeyboardEvents() {
    }

    /** The screen's own event: the key press reaches the screen only when every listener allows it. */
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowKeyPress.class,
                listeners -> (target, event) -> {
                    for (AllowKeyPress listener : listeners) {
                        if (!listener.allowKeyPress(target, event)) return false;
                    }
                    return true;
                }));
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }
}
