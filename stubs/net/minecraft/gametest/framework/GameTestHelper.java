// Stand-in for Minecraft's GameTestHelper: the test's view of its level (plain; running tests is the real game's work).
package net.minecraft.gametest.framework;

import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    /**
     * Never advanced in this stub, so getTick always gives 0; Minecraft's counts the ticks the
     * test has run.
     */
    private long tick;
    private boolean finished;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public long getTick() {
        return tick;
    }

    public Rotation getTestRotation() {
        // Always NONE here, and absolutePos and relativePos below only shift by the origin;
        // Minecraft's helper also applies the test's rotation to both.
        return Rotation.NONE;
    }

    public BlockPos absolutePos(BlockPos pos) {
        return origin.offset(pos);
    }

    public BlockPos relativePos(BlockPos pos) {
        return pos.subtract(origin);
    }

    public Vec3 absoluteVec(Vec3 pos) {
        return pos.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity be = level.getBlockEntity(absolutePos(pos));
        if (!type.isInstance(be)) throw assertionException("Expected " + type.getSimpleName() + " at " + pos + ", got " + be);
        return type.cast(be);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public void setBlock(BlockPos pos, BlockState state, int flags) {
        level.setBlock(absolutePos(pos), state, flags);
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block);
    }

    public void setBlock(int x, int y, int z, BlockState state) {
        setBlock(new BlockPos(x, y, z), state);
    }

    public void destroyBlock(BlockPos pos) {
        level.destroyBlock(absolutePos(pos), true);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos abs = absolutePos(new BlockPos(x, 0, z));
        return level.getHeight(type, abs.getX(), abs.getZ()) - origin.getY();
    }

    // --- not part of the stand-in: entities, players, ticking -------------------------------

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        throw new UnsupportedOperationException("spawning in game tests is not part of the stand-in");
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        throw new UnsupportedOperationException("spawning in game tests is not part of the stand-in");
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) {
        throw new UnsupportedOperationException("spawning in game tests is not part of the stand-in");
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 pos) {
        throw new UnsupportedOperationException("spawning in game tests is not part of the stand-in");
    }

    public <E extends Entity> List<E> getEntities(EntityType<E> type) {
        // Always empty in this stub; Minecraft's returns the matching entities inside the test's
        // bounds.
        return List.of();
    }

    public Player makeMockPlayer(GameType gameType) {
        throw new UnsupportedOperationException("mock players are not part of the stand-in");
    }

    public ServerPlayer makeMockServerPlayer(GameType gameType) {
        throw new UnsupportedOperationException("mock players are not part of the stand-in");
    }

    public ServerPlayer makeMockServerPlayerInLevel() {
        throw new UnsupportedOperationException("mock players are not part of the stand-in");
    }

    /**
     * This and the methods down to succeedWhen do nothing here; in Minecraft they act on the level
     * or schedule the action on test ticks.
     */
    public void useBlock(BlockPos pos, Player player) {
    }

    public void useBlock(BlockPos pos, Player player, BlockHitResult hit) {
    }

    public void placeAt(Player player, ItemStack stack, BlockPos pos, Direction face) {
    }

    public void randomTick(BlockPos pos) {
    }

    public void runAfterDelay(long ticks, Runnable action) {
    }

    public void runAtTickTime(long tick, Runnable action) {
    }

    public void onEachTick(Runnable action) {
    }

    public void succeedWhen(Runnable condition) {
    }

    public GameTestSequence startSequence() {
        return new GameTestSequence();
    }

    // --- outcome and assertions --------------------------------------------------------------

    public void succeed() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void fail(String message) {
        throw assertionException(message);
    }

    public GameTestAssertException assertionException(String message) {
        return new GameTestAssertException(message);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw assertionException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw assertionException(message);
    }

    public <N> void assertValueEqual(N actual, N expected, String message) {
        if (!Objects.equals(actual, expected)) {
            throw assertionException("Expected " + message + " to be " + expected + ", but was " + actual);
        }
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) throw assertionException("Expected " + block + " at " + pos + ", got " + state);
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw assertionException("Did not expect " + block + " at " + pos);
    }

    public void assertBlockState(BlockPos pos, BlockState state) {
        BlockState actual = getBlockState(pos);
        if (!actual.equals(state)) throw assertionException("Expected " + state + " at " + pos + ", got " + actual);
    }

    /**
     * Both item-entity assertions never fail in this stub; Minecraft's search the range around the
     * position and throw.
     */
    public void assertItemEntityNotPresent(Item item, BlockPos pos, double range) {
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double range) {
    }
}
