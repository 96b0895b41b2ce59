// Stand-in for Minecraft's GameNarrator: screen reader output (none here).
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    /**
     * Does nothing here; Minecraft queues the message for narration.
     */
    public void saySystemQueued(Component message) {
    }
}
