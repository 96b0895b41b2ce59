package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import telleria.vineandbarrel.fabric.FabricPlatform;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.Services;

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
        assertEquals(KettleRegistry.kettle(), BuiltInRegistries.BLOCK.getValue(
                Identifier.fromNamespaceAndPath("vineandbarrel", "brew_kettle")));
    }
}
