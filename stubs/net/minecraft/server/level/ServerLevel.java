// Stand-in for Minecraft's ServerLevel: the server side of a level (its server, POIs, chunks, game rules, time).
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListenerRegistry;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed) {
        super(false, dimension, dimensionType, server.registryAccess(), seed);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return server.getStructureTemplateManager();
    }

    public GameRules getGameRules() {
        return server.getGlobalGameRules();
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    /** The server's clock for the dimension's default clock; game time where the dimension has none. */
    @Override
    public long getDefaultClockTime() {
        return dimensionType().defaultClock()
                .map(clock -> server.clockManager().getInstance(clock).totalTicks())
                .orElse(getGameTime());
    }

    public LevelChunk getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** A chunk counts as loaded once a block was set, an entity added or the chunk asked for there. */
    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && chunkSource.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        for (int x = Math.min(from.getX(), to.getX()) >> 4; x <= Math.max(from.getX(), to.getX()) >> 4; x++) {
            for (int z = Math.min(from.getZ(), to.getZ()) >> 4; z <= Math.max(from.getZ(), to.getZ()) >> 4; z++) {
                if (!chunkSource.hasChunk(x, z)) return false;
            }
        }
        return true;
    }

    public boolean areEntitiesLoaded(long chunkPos) {
        return chunkSource.hasChunk((int) chunkPos, (int) (chunkPos >> 32));
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos);
        return super.setBlock(pos, state, flags, recursionLeft);
    }

    /** Keeps the POI records in step with the blocks, as the game does. */
    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        var oldType = PoiTypes.forState(oldState);
        var newType = PoiTypes.forState(newState);
        if (oldType.equals(newType)) return;
        if (oldType.isPresent()) poiManager.remove(pos);
        newType.ifPresent(type -> poiManager.add(pos, type));
        getChunkAt(pos).markUnsaved();
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        getChunkAt(entity.blockPosition());
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    /** The level's tick, then Fabric's end-of-tick event for this level. */
    @Override
    public void tick() {
        super.tick();
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    /** Every entity in this level, players included. */
    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        // Only entities inside this fixed box, with y from -2048 to 2048, are found, whereas the
        // game's call goes over every entity of the type with no box.
        return getEntities(type, new net.minecraft.world.phys.AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7), filter);
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /** Delivers the event to the game event listeners registered in the loaded chunks. */
    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        for (LevelChunk chunk : chunkSource.loadedChunks()) {
            for (GameEventListenerRegistry registry : chunk.listenerRegistries()) {
                registry.visitInRangeListeners(event, pos, context,
                        (listener, listenerPos) -> listener.handleGameEvent(this, event, context, pos));
            }
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Always returns 0 and sends nothing, while the game sends the particles to nearby players
        // and returns how many players got them.
        return 0;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x,
                                                         double y, double z, int count, double dx, double dy, double dz,
                                                         double speed) {
        // Also always 0 with nothing sent; the game's version returns the number of players
        // reached.
        return 0;
    }

    /** Advances the whole server by the given number of ticks (every level, clocks, game time). */
    public void tickTime(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }
}
