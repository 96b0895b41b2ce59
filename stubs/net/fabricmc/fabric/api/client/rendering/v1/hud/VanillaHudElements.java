// Stand-in for Fabric API's VanillaHudElements: ids of the vanilla HUD layers this mod places its own around.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    private VanillaHudElements() {
    }

    /**
     * Fabric defines many more vanilla layer ids.
     */
    public static final Identifier MISC_OVERLAYS = Identifier.withDefaultNamespace("misc_overlays");
    public static final Identifier SLEEP = Identifier.withDefaultNamespace("sleep");
}
