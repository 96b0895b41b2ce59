// Stand-in for Minecraft's MinecraftServer: the three levels, registries, recipes, players, advancements, clocks, rules and ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    private final RegistryAccess.Frozen registryAccess;
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ResourceManager resourceManager = new ResourceManager(PackType.SERVER_DATA);
    private final PlayerList playerList = new PlayerList(this);
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final ServerClockManager clockManager = new ServerClockManager();
    private final GameRules gameRules = new GameRules();
    private final Holder<WorldClock> overworldClock = Holder.direct(WorldClock.OVERWORLD);
    private int tickCount;

    /**
     * A server over the given (frozen) registries, with its world folder. The overworld, the
     * nether and the end are made at once; recipes and advancements are loaded by calling
     * {@code getRecipeManager().loadFromClassPath()} and {@code getAdvancements().load()}.
     */
    public MinecraftServer(RegistryAccess.Frozen registryAccess, Path worldPath, long seed) {
        this.registryAccess = registryAccess;
        this.worldPath = worldPath;
        clockManager.getInstance(overworldClock);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.overworld(overworldClock), seed));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, DimensionType.nether(), seed));
        levels.put(Level.END, new ServerLevel(this, Level.END, DimensionType.end(), seed));
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return structureTemplateManager;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public GameRules getGlobalGameRules() {
        return gameRules;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public boolean isPublished() {
        // Always false in this stub, whereas Minecraft reports whether the world is open to other
        // players, which includes a dedicated server or a world shared over LAN.
        return false;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: the clocks (when time advances) and then every level. */
    public void tickServer() {
        // Only the count, the clocks and the levels advance here, while Minecraft's tick also
        // handles players, connections, autosaves and more.
        tickCount++;
        if (gameRules.get(GameRules.ADVANCE_TIME)) clockManager.tick();
        for (ServerLevel level : levels.values()) level.tick();
    }

}
