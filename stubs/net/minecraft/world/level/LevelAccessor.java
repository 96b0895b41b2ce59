// Stand-in for Minecraft's LevelAccessor: read and write access to a level, its ticks, sounds and events.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    RandomSource getRandom();

    @Nullable MinecraftServer getServer();

    long getGameTime();

    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    boolean addFreshEntity(Entity entity);

    /**
     * Sounds, particles, level events and game events are dropped by these empty defaults, while
     * the game sends them to nearby players and listeners.
     */
    default void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    default void playSound(@Nullable Entity except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    default void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source) {
    }

    default void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    default void levelEvent(@Nullable Entity except, int type, BlockPos pos, int data) {
    }

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    default void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    default void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, Vec3.atCenterOf(pos), new GameEvent.Context(entity, null));
    }

    default void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, Vec3 pos) {
        gameEvent(event, pos, new GameEvent.Context(entity, null));
    }

    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
        gameEvent(event, Vec3.atCenterOf(pos), context);
    }

    /**
     * Empty here; the game's level tells the six neighbours of pos that a neighbour changed.
     */
    default void blockUpdated(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }
}
