/*
 * Holds three Fabric-only GameTests and hands them out by name, and get returns null for a name
 * not in TESTS. Two of them read the mod's own dependency entries through FabricLoader and check
 * their kind and version ranges against whichever compat mods are installed. The third writes a
 * per-world server config file, reloads through FabricConfig, and checks that TipsyConfig follows
 * the world file and then the global file, putting the global values back at the end.
 */
package telleria.vineandbarrel.fabric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import telleria.vineandbarrel.gametest.ModCompatGameTests;
import telleria.vineandbarrel.platform.ConfigValue;
import telleria.vineandbarrel.tipsy.TipsyConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

/**
 * The Fabric-only GameTests, looked up by name.
 */
final class FabricGameTests {
    private static final Map<String, Consumer<GameTestHelper>> TESTS = Map.of(
            "fd_optional_dependency", FabricGameTests::optionalDependency,
            "compat_optional_dependencies", FabricGameTests::compatOptionalDependencies,
            "tipsy_server_config_per_world", FabricGameTests::serverConfigPerWorld);

    private FabricGameTests() {}

    static @Nullable Consumer<GameTestHelper> get(String name) {
        return TESTS.get(name);
    }

    /** Each optional compat mod is a suggests dependency in fabric.mod.json, and an installed one is
     *  in its range. Nutritional Balance has no Fabric build, so it isn't listed. */
    private static void compatOptionalDependencies(GameTestHelper helper) {
        for (String modId : ModCompatGameTests.OPTIONAL) {
            Optional<ModDependency> element = FabricLoader.getInstance()
                    .getModContainer("vineandbarrel").orElseThrow()
                    .getMetadata().getDependencies().stream()
                    .filter(dep -> dep.getModId().equals(modId)).findFirst();
            // Nutritional Balance must have no entry at all, and nothing more is checked for it.
            if (modId.equals("nutritionalbalance")) {
                helper.assertTrue(element.isEmpty(), "no Fabric build of Nutritional Balance to suggest");
                continue;
            }
            helper.assertTrue(element.isPresent(), "fabric.mod.json suggests " + modId);
            // assertTrue throws on failure, so get here only runs when the entry exists.
            helper.assertValueEqual(element.get().getKind(), ModDependency.Kind.SUGGESTS, modId + " dependency kind");
            // Mods that aren't installed are skipped, and an installed one must have a version
            // inside the suggests range.
            FabricLoader.getInstance().getModContainer(modId).ifPresent(installed ->
                    helper.assertTrue(element.get().matches(installed.getMetadata().getVersion()),
                            "the installed " + modId + " is in range"));
        }
        helper.succeed();
    }

    /** fabric.mod.json suggests farmersdelight and breaks on versions below a lower bound; an
     *  installed Farmer's Delight, if present, is suggested and not broken. */
    private static void optionalDependency(GameTestHelper helper) {
        Collection<ModDependency> dependencies = FabricLoader.getInstance()
                .getModContainer("vineandbarrel").orElseThrow()
                .getMetadata().getDependencies();
        // A missing entry throws IllegalStateException and fails the test before any version is
        // checked.
        ModDependency suggests = dependencies.stream()
                .filter(dep -> dep.getModId().equals("farmersdelight") && dep.getKind() == ModDependency.Kind.SUGGESTS)
                .findFirst().orElseThrow(() -> new IllegalStateException(
                        "fabric.mod.json doesn't suggest farmersdelight"));
        ModDependency breaks = dependencies.stream()
                .filter(dep -> dep.getModId().equals("farmersdelight") && dep.getKind() == ModDependency.Kind.BREAKS)
                .findFirst().orElseThrow(() -> new IllegalStateException(
                        "fabric.mod.json has no lower bound (breaks) for farmersdelight"));
        // The version checks run only when Farmer's Delight is installed, and without it the test
        // passes once both entries are found.
        FabricLoader.getInstance().getModContainer("farmersdelight").ifPresent(fd -> {
            helper.assertTrue(suggests.matches(fd.getMetadata().getVersion()),
                    "the installed FD " + fd.getMetadata().getVersion() + " is suggested");
            // The breaks entry covers the versions below the lower bound, so the installed version
            // must fall outside it.
            helper.assertFalse(breaks.matches(fd.getMetadata().getVersion()),
                    "the installed FD " + fd.getMetadata().getVersion() + " is not in " + breaks.getVersionRequirements());
        });
        helper.succeed();
    }

    /** A world's own server config file is read over the global one, and the global one again once
     *  the world's file is gone. */
    private static void serverConfigPerWorld(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Path worldFile = server.getWorldPath(LevelResource.ROOT).resolve("serverconfig")
                .resolve(FabricConfig.fileName(ConfigValue.Side.SERVER));
        int global = TipsyConfig.SECONDS_PER_LEVEL.get();
        // A global of 123 gives 124, and anything else gives 123. The value must also lie in the
        // setting's range, or FabricConfig.parse reads the default instead.
        int own = global == 123 ? 124 : 123; // a value that differs from the global one
        try {
            Files.createDirectories(worldFile.getParent());
            // Only this one key is written, so the other server values get their defaults when
            // read, and loadServer writes the file back in full.
            Files.writeString(worldFile, "tipsy.secondsPerLevel=" + own + System.lineSeparator());
            helper.assertValueEqual(FabricConfig.serverFile(server), worldFile,
                    "the world's own file is the one read");
            // loadServer reads without touching FROM_FILE, so the global values stay the ones
            // useOwnValues goes back to.
            FabricConfig.loadServer(server);
            helper.assertValueEqual(TipsyConfig.SECONDS_PER_LEVEL.get(), own, "secondsPerLevel from the world's file");
            Files.delete(worldFile);
            // With the world file gone, serverFile falls back to the global file.
            FabricConfig.loadServer(server);
            helper.assertValueEqual(TipsyConfig.SECONDS_PER_LEVEL.get(), global, "secondsPerLevel from the global file again");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            // leave no world file behind, and put the global values back
            try {
                Files.deleteIfExists(worldFile);
            } catch (IOException ignored) {
                // best effort
            }
            // Reloading from the global file here also undoes the world's value when an assertion
            // failed midway.
            FabricConfig.loadServer(server);
        }
        helper.succeed();
    }
}
