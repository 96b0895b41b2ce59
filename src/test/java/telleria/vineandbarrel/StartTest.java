/*
 * Starts the shared run and checks that both of the mod's entrypoints took effect. The platform
 * service must be the Fabric one, and the mod's blocks, items, kettle and other entries must exist
 * in the built-in registries. The client entrypoint must also have reached Fabric's HUD and
 * networking registries. A single test reads everything, so any missing registration fails it.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import telleria.vineandbarrel.fabric.FabricPlatform;
import telleria.vineandbarrel.fabric.ServerConfigPayload;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The mod's start: both entrypoints run and fill the game's registries through the Fabric platform. */
class StartTest {

    @Test
    void bothEntrypointsFillTheRegistries() {
        ModRun.server();
        assertInstanceOf(FabricPlatform.class, Services.PLATFORM);
        assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.fromNamespaceAndPath("vineandbarrel", "trellis")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.fromNamespaceAndPath("vineandbarrel", "red_wine")));
        // The kettle() accessor must return the very block registered under brew_kettle.
        assertEquals(KettleRegistry.kettle(), BuiltInRegistries.BLOCK.getValue(
                Identifier.fromNamespaceAndPath("vineandbarrel", "brew_kettle")));
        // One entry per registry type beyond blocks and items; the failure message names the
        // registry and the expected path.
        Map.of(BuiltInRegistries.BLOCK_ENTITY_TYPE, "vine_support", BuiltInRegistries.CREATIVE_MODE_TAB, "vineandbarrel",
                BuiltInRegistries.MENU, "brew_kettle", BuiltInRegistries.MOB_EFFECT, "tipsy",
                BuiltInRegistries.RECIPE_SERIALIZER, "brewing", BuiltInRegistries.LOOT_FUNCTION_TYPE, "sealed_cask")
                .forEach((registry, path) -> assertTrue(registry.containsKey(VineAndBarrel.id(path)),
                        registry.key().identifier() + " holds " + path));
        // The client entrypoint's registrations reached Fabric's client registries.
        assertTrue(HudElementRegistry.layers().containsKey(TipsyClient.VISION_LAYER), "tipsy vision layer");
        // Global receivers are kept by id, so the check uses the payload type's id.
        assertTrue(ClientPlayNetworking.getGlobalReceivers().contains(ServerConfigPayload.TYPE.id()), "config receiver");
    }
}
