// Stand-in for Minecraft's InBedChatScreen: the screen shown while sleeping.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class InBedChatScreen extends Screen {
    public InBedChatScreen() {
        super(Component.empty());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
