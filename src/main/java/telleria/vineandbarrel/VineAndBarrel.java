package telleria.vineandbarrel;

import telleria.vineandbarrel.advancement.VBAdvancements;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.block.VBFlammability;
import telleria.vineandbarrel.cauldron.VBCauldrons;
import telleria.vineandbarrel.compat.ModCompat;
import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.gametest.AdvancementGameTests;
import telleria.vineandbarrel.gametest.BarrelGameTests;
import telleria.vineandbarrel.gametest.BlackoutGameTests;
import telleria.vineandbarrel.gametest.CauldronGameTests;
import telleria.vineandbarrel.gametest.FdCompatGameTests;
import telleria.vineandbarrel.gametest.KettleGameTests;
import telleria.vineandbarrel.gametest.ModCompatGameTests;
import telleria.vineandbarrel.gametest.MultiKettleGameTests;
import telleria.vineandbarrel.gametest.TestReports;
import telleria.vineandbarrel.gametest.TipsyGameTests;
import telleria.vineandbarrel.gametest.VBDocsExport;
import telleria.vineandbarrel.gametest.VBGameTests;
import telleria.vineandbarrel.gametest.WorldGameTests;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.registry.VBBlockEntities;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBCreativeTabs;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tipsy.TipsyRegistry;
import telleria.vineandbarrel.world.village.TavernKeeper;
import telleria.vineandbarrel.world.village.VillageStructures;

import net.minecraft.resources.Identifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common-side mod constants and the shared {@link #init()} entry point, so the registries and
 * game tests are wired in exactly one place.
 */
public final class VineAndBarrel {

/** The mod id, used for resource locations and mod metadata. */
public static final String MODID = "vineandbarrel";

/** Mod logger. */
public static final Logger LOGGER = LogManager.getLogger();

/**
 * Holds constants and static entry points only, so it is never instantiated.
 */
private VineAndBarrel() {
}

/** A mod-namespaced {@link Identifier} for {@code path}. */
public static Identifier id(String path) {
    // For example, id("kettle") gives vineandbarrel:kettle.
    return Identifier.fromNamespaceAndPath(MODID, path);
}

/** Loader-setup work (flammability registration). */
public static void setup() {
    VBFlammability.register();
}

/** Shared registration of blocks, items, registries, compat, village content, advancements and game tests. */
public static void init() {
    VBBlocks.register();
    VBItems.register();
    VBBlockEntities.register();
    VBCreativeTabs.register();
    TipsyRegistry.register();
    KettleRegistry.register();
    VBCauldrons.register();
    BarrelRegistry.register();
    FDCompat.register();
    ModCompat.register();
    VillageStructures.register();
    TavernKeeper.register();

    // Registers the custom criterion triggers and the DrankTogether listener that awards CHEERS.
    // This runs after the content registries above.
    VBAdvancements.register();

    // Docs export runs only in a development environment with the `vineandbarrel.docsExport` property set.
    boolean docsExport = Services.PLATFORM.isDevelopment()
            && System.getProperty("vineandbarrel.docsExport") != null;
    // Game tests register in a development environment, or when opted into via `vineandbarrel.gametests`.
    boolean gameTests = Services.PLATFORM.isDevelopment()
            || Boolean.getBoolean("vineandbarrel.gametests");
    // Docs export takes precedence over game tests. It requires a development environment, which
    // also makes gameTests true. So when the property is set, game tests are never registered and
    // TestReports is not enabled.
    if (docsExport) {
        VBDocsExport.register();
    } else if (gameTests) {
        // Reports are enabled before any game test class registers.
        TestReports.enable();
        VBGameTests.register();
        TipsyGameTests.register();
        BlackoutGameTests.register();
        KettleGameTests.register();
        MultiKettleGameTests.register();
        BarrelGameTests.register();
        CauldronGameTests.register();
        FdCompatGameTests.register();
        WorldGameTests.register();
        AdvancementGameTests.register();
        ModCompatGameTests.register();
    }
}
}
