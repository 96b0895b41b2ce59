/*
 * Checks how the Tipsy settings are read from properties files, how a world's own server file wins
 * over the global one, and how server values reach a client. The tests drive the mod through
 * Fabric event invokers and then read the results back through the TipsyConfig getters.
 * FabricConfig.unloadServer() is the shared reset that forces a fresh read. Every test ends with
 * it so that the next test sees the global file's values again. A test that moves the config
 * directory clears that system property before its last reset, or the reset would read the
 * temporary folder once more.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import telleria.vineandbarrel.fabric.FabricConfig;
import telleria.vineandbarrel.fabric.ServerConfigPayload;
import telleria.vineandbarrel.tipsy.TipsyConfig;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Tipsy config files, the per-world server file and the values a server sends its clients. */
class ConfigTest {

    /**
     * The per-world file sits under the world's root folder in serverconfig. The tests write it
     * themselves and compare this path with what FabricConfig.serverFile picks.
     */
    private static Path perWorld(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("serverconfig/vineandbarrel-tipsy-server.properties");
    }

    /** Loads this world's server file written with the given lines, then removes it and goes back. */
    private static void withWorldFile(String lines, Runnable body) throws IOException {
        MinecraftServer server = ModRun.server();
        Path file = perWorld(server);
        // A new world has no serverconfig folder yet, and writeString fails when the parent
        // directory is missing.
        Files.createDirectories(file.getParent());
        Files.writeString(file, lines);
        try {
            // As after /reload: the mod re-reads the server file and sends it to the clients.
            ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, null, true);
            body.run();
        } finally {
            // The file is deleted before the unload, so the unload falls back to the global file,
            // which is what callers assert right after this method returns (maxLevel back to 5).
            Files.deleteIfExists(file);
            FabricConfig.unloadServer();
        }
    }

    @Test
    void filesAreWrittenWithDefaultsAndReadBack(@TempDir Path dir) throws IOException {
        // The result is unused; the call only comes before the config directory is moved.
        ModRun.server();
        // Sends the config directory to the temporary folder, so the files written here are new
        // ones. The finally block must clear the property, or later loads would keep reading this
        // folder.
        System.setProperty("fabric.configDir", dir.toString());
        try {
            // Unloading with an empty folder makes the mod write a defaults file there, which the
            // next lines read as text.
            FabricConfig.unloadServer();
            String written = Files.readString(dir.resolve("vineandbarrel-tipsy-server.properties"));
            // Each entry comes after a comment line that gives its allowed range.
            assertTrue(written.contains("# Range: 1 ~ 5\ntipsy.maxLevel=5\n"), written);
            assertTrue(written.contains("tipsy.secondsPerLevel=90\n") && written.contains("tipsy.blackout=true\n"));
            // Leaves only one key in the file, so the reload shows both that the value is read and
            // that the missing keys are filled in.
            Files.writeString(dir.resolve("vineandbarrel-tipsy-server.properties"), "tipsy.secondsPerLevel=30\n");
            FabricConfig.unloadServer();
            // 30 seconds at 20 ticks a second gives 600 ticks.
            assertEquals(600, TipsyConfig.ticksPerLevel(), "read back");
            assertTrue(Files.readString(dir.resolve("vineandbarrel-tipsy-server.properties")).contains("tipsy.maxLevel=5"),
                    "missing entries filled in");
        } finally {
            System.clearProperty("fabric.configDir");
            FabricConfig.unloadServer();
        }
        // With the property cleared, the default 90 seconds gives 90 × 20 = 1800 ticks.
        assertEquals(1800, TipsyConfig.ticksPerLevel(), "the global file again");
    }

    @Test
    void aWorldsOwnServerFileOverridesTheGlobalOne() throws IOException {
        withWorldFile("tipsy.maxLevel=3\n", () -> {
            // When the world has its own file, serverFile returns that path instead of the global
            // one.
            assertEquals(perWorld(ModRun.server()), FabricConfig.serverFile(ModRun.server()));
            assertEquals(3, TipsyConfig.maxLevel());
        });
        assertEquals(5, TipsyConfig.maxLevel(), "back to the global file");
    }

    @Test
    void serverValuesAreSentToAJoiningClient() throws IOException {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        // Collects whatever the join handler sends through the connection's sender.
        List<CustomPacketPayload> sent = new ArrayList<>();
        withWorldFile("tipsy.maxLevel=2\ntipsy.hangover=false\n", () -> {
            // Fabric's join event, with this connection's sender.
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, sent::add, ModRun.server());
            // The cast fails if anything other than the config payload was sent first.
            ServerConfigPayload payload = (ServerConfigPayload) sent.getFirst();
            assertEquals("2", payload.values().get("tipsy.maxLevel"));
            // drunkScreen is a client-side value, so the server leaves it out of the payload.
            assertFalse(payload.values().containsKey("tipsy.drunkScreen"), "client values stay home");

            // The client, on its own values, gets the payload over the wire.
            FabricConfig.useOwnValues();
            assertEquals(5, TipsyConfig.maxLevel());
            ByteBuf wire = Unpooled.buffer();
            // Encoding into a buffer and decoding it again checks the codec round trip before the
            // client handler sees the payload. deliver returns true when a handler took it.
            ServerConfigPayload.CODEC.encode(wire, payload);
            assertTrue(ClientPlayNetworking.deliver(ServerConfigPayload.CODEC.decode(wire)));
            assertEquals(2, TipsyConfig.maxLevel());
            assertFalse(TipsyConfig.hangover());

            // The disconnect listener gets a null handler here, so it must drop the server values
            // without using that argument.
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, Minecraft.getInstance());
            assertEquals(5, TipsyConfig.maxLevel(), "own values after leaving");
        });
    }

    @Test
    void badValuesFallBackToTheirDefaults() throws IOException {
        // Each line tests one fallback. 6 lies outside 1 ~ 5, "ninety" is not a number and "yes"
        // is not a boolean. " FALSE " is accepted after trimming and ignoring case.
        withWorldFile("tipsy.maxLevel=6\ntipsy.secondsPerLevel=ninety\ntipsy.slurredChat=yes\n"
                + "tipsy.stumbling= FALSE \ntipsy.blackout=false\n", () -> {
            assertEquals(5, TipsyConfig.maxLevel(), "out of range");
            assertEquals(1800, TipsyConfig.ticksPerLevel(), "not a number");
            assertTrue(TipsyConfig.slurredChat(), "not a boolean");
            assertFalse(TipsyConfig.stumbling(), "case and spaces ignored");
            assertFalse(TipsyConfig.blackout());
            try {
                // Bad values are written back as their defaults, so maxLevel=6 becomes maxLevel=5
                // in the file.
                assertTrue(Files.readString(perWorld(ModRun.server())).contains("tipsy.maxLevel=5\n"), "rewritten");
            } catch (IOException e) {
                // The Runnable body can't throw a checked IOException, so it is wrapped.
                throw new AssertionError(e);
            }
            // A server's text that doesn't parse gives the default, and unknown keys are ignored.
            FabricConfig.useServerValues(Map.of("tipsy.secondsPerLevel", "3600", "tipsy.maxLevel", "0", "other", "x"));
            // 3600 seconds × 20 = 72000 ticks. A maxLevel of 0 is below the range and gives the
            // default 5.
            assertEquals(72000, TipsyConfig.ticksPerLevel());
            assertEquals(5, TipsyConfig.maxLevel());
            FabricConfig.useServerValues(Map.of("tipsy.drunkScreen", "0"));
            assertEquals(100, TipsyConfig.DRUNK_SCREEN.get(), "a server can't set client values");
        });
        // savedText looks entries up by name through the given function. With no drunkScreen
        // entry, the old wobbleIntensity " 0.5 " is trimmed and turned into the percentage 50.
        assertEquals("50", TipsyConfig.DRUNK_SCREEN.savedText(name -> name.equals("wobbleIntensity") ? " 0.5 " : null),
                "the old wobbleIntensity is migrated");
    }
}
