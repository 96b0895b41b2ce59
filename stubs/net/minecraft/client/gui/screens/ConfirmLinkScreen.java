// Stand-in for Minecraft's ConfirmLinkScreen: asks before opening a web link (no browser here: nothing opens).
package net.minecraft.client.gui.screens;

import java.net.URI;

public final class ConfirmLinkScreen {
    private ConfirmLinkScreen() {
    }

    public static void confirmLinkNow(Screen lastScreen, URI uri) {
    }

    public static void confirmLinkNow(Screen lastScreen, String url) {
    }
}
