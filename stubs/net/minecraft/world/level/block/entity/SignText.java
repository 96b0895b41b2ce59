// Stand-in for Minecraft's SignText: the four lines on one face of a sign.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * This stub lacks the game's dye colour and glowing-text flag.
 */
public record SignText(List<Component> messages, List<Component> filteredMessages) {
    public static final SignText EMPTY = new SignText(
            List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()),
            List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()));

    public List<Component> getMessages(boolean filtered) {
        return filtered ? filteredMessages : messages;
    }
}
