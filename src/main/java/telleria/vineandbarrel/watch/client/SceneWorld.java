package telleria.vineandbarrel.watch.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/**
 * The stage a scene renders into: a block source built from the frame's own blocks. Empty cells
 * read as air, light is always full, and tints come from the scene's biome, if it has one.
 */
public final class SceneWorld implements BlockAndTintGetter {

    /** Height of the stage in blocks. */
    static final int HEIGHT = 8;

    /**
     * Rule: the map never holds air. Every key in the block entity map is also a key here, because
     * set and clear remove both together.
     */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final @Nullable Holder<Biome> biome;

    SceneWorld(@Nullable Holder<Biome> biome) {
        this.biome = biome;
    }

    /** Back to empty, and the block entities forgotten with the blocks they answered for. */
    void clear() {
        blocks.clear();
        blockEntities.clear();
    }

    /** Sets one cell, keeping its block entity in step with the block's presence there. */
    void set(BlockPos pos, BlockState state) {
        // A mutable position passed in cannot shift a stored key later.
        BlockPos at = pos.immutable();
        if (state.isAir()) {
            blocks.remove(at);
            blockEntities.remove(at);
            return;
        }
        blocks.put(at, state);
        // A block entity that fits the new state is kept and updated; otherwise the block is asked
        // for a new one.
        BlockEntity existing = blockEntities.get(at);
        // The existing block entity is kept only if its type accepts the new state; otherwise a
        // new one is needed.
        if (existing != null && existing.getType().isValid(state)) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(at, state);
            // A block that makes no block entity drops any stale one left in this cell.
            if (created != null) blockEntities.put(at, created);
            else blockEntities.remove(at);
        } else {
            blockEntities.remove(at);
        }
    }

    Map<BlockPos, BlockState> blocks() {
        // Read-only views that follow later calls to set and clear.
        return Collections.unmodifiableMap(blocks);
    }

    Map<BlockPos, BlockEntity> blockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    @Nullable Holder<Biome> biome() {
        return biome;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Any cell not set reads as air, including cells outside the stage.
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public CardinalLighting cardinalLighting() {
        return CardinalLighting.DEFAULT;
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return LevelLightEngine.EMPTY;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return 15;
    }

    @Override
    public int getRawBrightness(BlockPos pos, int darkening) {
        return 15;
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver color) {
        // With no biome, the tint is opaque white, which leaves colours untinted.
        return biome == null ? 0xFFFFFFFF : color.getColor(biome.value(), pos.getX(), pos.getZ());
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getMinY() {
        // Together with a height of 8, the stage covers y 0 to 7.
        return 0;
    }
}
