/*
 * Adds a test function to the mod's test-function register and, through the platform's game test
 * hook, a game test that runs it in its own environment. When run, the function reads the output
 * folder from a system property. It writes the same CompatData JSON the data generator produces,
 * pretty-printed: one shared file and one per Quench item. It then marks the test passed.
 */
package telleria.vineandbarrel.gametest;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.compat.CompatData;
import telleria.vineandbarrel.compat.thirst.Quench;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

/**
 * The docs export, run in place of the game tests: one test function that writes the data files
 * the mod builds for other mods ({@link CompatData}) under the folder named by the
 * {@code vineandbarrel.docsExport} property, each at its data path.
 */
public final class VBDocsExport {
    /**
     * Deferred until register() is called; only then does the entry added in the static block
     * actually get registered.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(Registries.TEST_FUNCTION, "vineandbarrel");
    private static final ResourceKey<Consumer<GameTestHelper>> EXPORT =
            ResourceKey.create(Registries.TEST_FUNCTION, VineAndBarrel.id("docs_export"));

    static {
        // The function's registry path is taken from EXPORT, so the registered entry and the key
        // used by the test instance stay in step.
        FUNCTIONS.register(EXPORT.identifier().getPath(), () -> VBDocsExport::export);
    }

    private VBDocsExport() {}

    /** Registers the export function and hooks it into the platform's game test registration. */
    public static void register() {
        // Both steps are needed: the first registers the function entry, and the second adds the
        // test that points at it.
        FUNCTIONS.register();
        Services.PLATFORM.addGameTests(VBDocsExport::registerTests);
    }

    private static void registerTests(GameTestRegistrar event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(VineAndBarrel.id("docs"));
        event.registerTest(EXPORT.identifier(), new FunctionGameTestInstance(EXPORT,
                new TestData(environment, Level.OVERWORLD, VBGameTests.SMALL, 200, 0,
                        true, Rotation.NONE, false, 1, 1, false, 0)));
    }

    private static void export(GameTestHelper helper) {
        // Path.of throws a NullPointerException when the property is unset, which fails the test
        // before anything is written.
        Path folder = Path.of(System.getProperty("vineandbarrel.docsExport"));
        // The same paths the files have under data/vineandbarrel/ in the jar.
        write(folder.resolve(CompatData.TWT_FILE.getPath()), CompatData.thirstWasTakenJson());
        for (Item item : Quench.items()) {
            write(folder.resolve(CompatData.homeostaticFile(item).getPath()),
                    CompatData.homeostaticJson(item, Quench.of(item).orElseThrow()));
        }
        // Reached only when every write returned; a failed write throws, so the test fails
        // instead.
        helper.succeed();
    }

    private static void write(Path file, JsonElement json) {
        try {
            // Creates any missing parent folders, so nested data paths work even in an empty
            // folder.
            Files.createDirectories(file.getParent());
            // writeString truncates an existing file, so rerunning the export overwrites earlier
            // output.
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
