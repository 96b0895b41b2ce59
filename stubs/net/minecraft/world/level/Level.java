// Stand-in for Minecraft's Level: stores block states, block entities (with tickers), scheduled ticks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_end"));
    /** Chance per block and tick, out of 4096, of a random tick (the default random tick speed). */
    private static final int RANDOM_TICK_SPEED = 3;

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final RandomSource random;
    private final WorldBorder worldBorder = new WorldBorder();
    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, TickingBlockEntity> tickers = new LinkedHashMap<>();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>(
            Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
    private long tickOrder;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, DimensionType dimensionType,
                    RegistryAccess registryAccess, long seed) {
        this.clientSide = clientSide;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.random = RandomSource.create(seed);
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    /** The time of the dimension's default clock (here: the server's overworld clock, or game time). */
    public long getDefaultClockTime() {
        return gameTime;
    }

    public boolean isBrightOutside() {
        long day = Math.floorMod(getDefaultClockTime(), 24000L);
        return !dimensionType.hasFixedTime() && (day < 12300L || day > 23850L);
    }

    public float getRainLevel(float partialTick) {
        // Always 0 here, so the level never rains; the game blends the previous and current rain
        // levels by partialTick.
        return 0.0F;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        // Both horizontal limits exclude -30000000 here, while the game lets it through: there x
        // and z must be at least -30000000 and below 30000000.
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    // === Blocks ===

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Positions outside the build height also read as plain air here, while the game gives
        // void air there; every other unset position is air in both.
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Sets the state the way the game does: the old block entity's removal side effects, the old
     * block's removal hooks, the new block's onPlace, the new block entity (and its ticker), then
     * lets the neighbours reshape unless UPDATE_KNOWN_SHAPE is set.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(at);
        else blocks.put(at, state);

        boolean blockChanged = !old.is(state.getBlock());
        boolean movedByPiston = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (blockChanged && old.hasBlockEntity() && !state.shouldChangedStateKeepBlockEntity(old)) {
            BlockEntity be = blockEntities.get(at);
            if (be != null && !clientSide) be.preRemoveSideEffects(at, old);
            removeBlockEntity(at);
        }
        if (blockChanged && this instanceof ServerLevel server && ((flags & Block.UPDATE_NEIGHBORS) != 0 || movedByPiston)) {
            old.affectNeighborsAfterRemoval(server, at, movedByPiston);
        }
        if (getBlockState(at) != state) return true;
        onBlockStateChange(at, old, state);
        if (!clientSide) state.onPlace(this, at, old, movedByPiston);
        if (getBlockState(at) == state && state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(at);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(at);
                be = null;
            }
            if (be == null) {
                be = state.newBlockEntity(at);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
                updateTicker(be);
            }
        }
        // Unlike the game, nothing here sends a client update or tells neighbours that their
        // neighbour changed, even with UPDATE_NEIGHBORS. The shape update is not handed
        // recursionLeft minus one as in the game, and no indirect neighbour shapes are updated.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0 && getBlockState(at) == state) {
            state.updateNeighbourShapes(this, at, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
        }
        return true;
    }

    /** Hook for the server level (points of interest). */
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        updateTicker(blockEntity);
    }

    /** Every block entity in the level. */
    public java.util.Collection<BlockEntity> getAllBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }

    private <T extends BlockEntity> void updateTicker(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntityTicker<T> ticker = null;
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            @SuppressWarnings("unchecked")
            net.minecraft.world.level.block.entity.BlockEntityType<T> type =
                    (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType();
            ticker = entityBlock.getTicker(this, state, type);
        }
        if (ticker == null) tickers.remove(pos);
        else {
            @SuppressWarnings("unchecked")
            BlockEntityTicker<BlockEntity> any = (BlockEntityTicker<BlockEntity>) (BlockEntityTicker<?>) ticker;
            tickers.put(pos, new TickingBlockEntity(blockEntity, any));
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        BlockState legacy = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, legacy, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block, dropping its loot (through the block's loot table) when asked. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, Block.getId(state));
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, ItemStack.EMPTY);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Does nothing here; the game marks the chunk as changed so that it is saved.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    /**
     * Does nothing here; the game updates comparators next to the position.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Each call adds a tick, even when the same block at the same position already has one
        // pending, whereas the game keeps just one; all ticks run at one priority, by due time and
        // then by scheduling order.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay, tickOrder++));
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    // === Sounds, particles, events: accepted and ignored ===

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
    }

    /** Explosions are plain: nothing breaks. */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
    }

    public void explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                        ExplosionInteraction interaction) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // === Entities ===

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        onEntityAdded(entity);
        return true;
    }

    /** Hook for the server level (the Fabric entity load event). */
    protected void onEntityAdded(Entity entity) {
    }

    /** Called by Entity when removed; it leaves the level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public @Nullable Entity getEntity(java.util.UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (e.getType() == type && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    // === Ticking ===

    /**
     * One game tick: game time, due scheduled ticks, random ticks, block entity tickers, then the
     * entities (players are ticked by their connection, as in the game, so not here).
     */
    public void tick() {
        gameTime++;
        if (this instanceof ServerLevel server) {
            while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due() <= gameTime) {
                ScheduledTick t = scheduledTicks.poll();
                BlockState state = getBlockState(t.pos());
                if (state.is(t.block())) state.tick(server, t.pos(), random);
            }
            for (Map.Entry<BlockPos, BlockState> e : List.copyOf(blocks.entrySet())) {
                BlockState state = e.getValue();
                // Only block states tick randomly here; the game also random-ticks the fluid state
                // of each picked block.
                if (state.isRandomlyTicking() && random.nextInt(4096) < RANDOM_TICK_SPEED && getBlockState(e.getKey()) == state) {
                    state.randomTick(server, e.getKey(), random);
                }
            }
        }
        for (TickingBlockEntity t : List.copyOf(tickers.values())) {
            if (!t.blockEntity().isRemoved() && tickers.get(t.blockEntity().getBlockPos()) == t) t.tick(this);
        }
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved() && !(e instanceof Player)) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    private record ScheduledTick(BlockPos pos, Block block, long due, long order) {
    }

    private record TickingBlockEntity(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
        void tick(Level level) {
            ticker.tick(level, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
        }
    }
}
